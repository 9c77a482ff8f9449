package hms.gui.actions2;

import hms.ErrorLevel;
import hms.HmsModelData;
import hms.map.MapFrame;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Desktop of map frames on top, message log below. At most one MapFrame is tracked as active, and
 * the observers wired here keep that frame and the log in step with the project.
 */
public class ProjectSplitPane extends JSplitPane {
	private static final Color TEXT_FOREGROUND = UIManager.getColor("TextPane.foreground");

	// fields
	protected JDesktopPane desktop;
	protected JScrollPane messageScroll;
	protected MapFrame activeFrame; // the currently active map frame

	protected JTextPane messagePane;
	protected Document messageDocument;

	protected SimpleAttributeSet normalStyle;
	protected SimpleAttributeSet warningStyle;
	protected SimpleAttributeSet errorStyle;

	protected ProjectManager projectManager;
	/**
	 * Project-level observers exist only while a project is set.
	 */
	protected Project project; // might be null

	// observers of model changes
	BasinFrameObserver basinObserver;
	private ProjectManagerPaneObserver projectManagerObserver;
	private MatchingNameListener projectObserver;
	private BasinChangeListener projectStateObserver;
	private PaneErrorObserver errorObserver;
	private DisplayListErrorHandler simulationObserver;

	protected MainFrame mainWindow;

	// set while the user closes the map frame: the basin record it clears then closes the frame at
	// once (the user's close is already on the EDT) rather than through the queue
	private boolean closing;

	ProjectSplitPane(final ProjectManager projectManager, final MainFrame mainWindow) {
		super();

		// set models
		this.projectManager = projectManager;
		// With no manager, no observers are created, but the message pane is still built.
		if (this.projectManager != null) {
			this.projectManagerObserver = new ProjectManagerPaneObserver(this.projectManager, this);
			this.errorObserver = new PaneErrorObserver(this);
			this.simulationObserver = null;
			this.project = this.projectManager.project();
			if (this.project != null) {
				projectObserver = new MatchingNameListener(this.project, this);
				projectStateObserver = new BasinChangeListener(this);
			}
		} else {
			this.projectManagerObserver = null;
			this.errorObserver = null;
			this.project = null;
			this.projectObserver = null;
			this.projectStateObserver = null;
			this.basinObserver = null;
		}

		this.mainWindow = mainWindow;

		// initialize the GUI
		setOrientation(JSplitPane.VERTICAL_SPLIT);
		desktop = new JDesktopPane();

		messagePane = new JTextPane();
		messagePane.setMinimumSize(new Dimension(100, 50));
		messagePane.setMaximumSize(new Dimension(800, 300));
		messagePane.setPreferredSize(new Dimension(450, 100));
		// Must run after project is assigned, because updateStyles picks its colours by whether a
		// project is set.
		setupMessagePane();

		messageScroll = new JScrollPane(messagePane);
		messageScroll.setBorder(null);

		setTopComponent(desktop);
		setBottomComponent(messageScroll);

		activeFrame = null;
	}

	// close the split pane, perform clean-up steps
	void close() {
		// close the frame
		closeActiveFrame(true);

		// detach all observers to avoid further updates from the model
		releaseProjectObservers();

		if (this.errorObserver != null) {
			this.errorObserver.releaseReferences();
			this.errorObserver = null;
		}

		if (this.simulationObserver != null) {
			this.simulationObserver.detach();
			this.simulationObserver = null;
		}

		if (this.projectManagerObserver != null) {
			this.projectManagerObserver.detach();
			this.projectManagerObserver = null;
		}

		// de-reference GUI fields

		this.desktop = null;
		// The desktop is cleared only after closeActiveFrame(true) has removed the frame from it.
		// After this, getSelectedFrame2 returns null and getAllFrames2 returns an empty array.
		this.messageScroll = null;
	}

	void release() {
		close();
	}

	// release observers created by the listening to the current project
	void releaseProjectObservers() {
		// Each observer is released at most once, because its field is nulled straight after
		// release.
		if (projectStateObserver != null) {
			projectStateObserver.unregister();
			projectStateObserver = null;
		}

		if (projectObserver != null) {
			projectObserver.detach();
			projectObserver = null;
		}

	}

	/**
	 * At most one simulation observer is kept; passing null only drops the current one.
	 */
	void trackSimulation(final HmsModelData simulation) {
		// release the current observer (if any)
		if (this.simulationObserver != null) {
			simulationObserver.detach();
			this.simulationObserver = null;
		}

		// create a new observer for this model
		if (simulation != null)
			this.simulationObserver = new DisplayListErrorHandler(simulation, this);
	}

	// update the GUI based on the change to a basin model <br>
	// - will inspect the current map frame to determine if the wrong basin is
	// being display <br>
	// - if so, then the current frame will be closed, a map panel for the new
	// basin will be opened, and the reference to the map panel will be updated
	// <br>
	// - a new observer will be attached to basin currently open in the map frame
	// <br>
	void showBasin(final BasinModel3 basinModel) {

		// basinModel might be null

		if (this.activeFrame != null) { // perhaps the frame is showing the wrong
																		// basin
			if (basinModel == null) {
				// A null basin closes the frame through the EDT queue.
				closeActiveFrame(closing);
			} else {
				// the current window already shows this basin
				if (DataUtil.getCollator().compare(basinModel.getNameSync(),
						this.activeFrame.getBasinName()) == 0) {
					// Names are compared with the shared collator, not String.equals.
					if (!this.activeFrame.isSelected())
						SwingUtilities.invokeLater(new RaiseMapFrameTask(this));
				} else {
					// the basin model was switched and we need to close the current
					// map frame before opening a new one
					closeActiveFrame(true);
					// The old frame is closed at once, and the new one opens later on the EDT, so
					// the two frames never overlap.
					SwingUtilities.invokeLater(new SwitchBasinTask(this, basinModel, this));
				}
			}
		} else if (basinModel != null) { // no frame is open, open the appropriate
																			// one
			SwingUtilities.invokeLater(new OpenBasinTask(this, basinModel, this));
		}
	}

	// close the active map frame <br>
	// with safe == true the frame is closed right away, otherwise the close is
	// queued on the EDT <br>
	public void closeActiveFrame(boolean safe) {
		// The safe path runs only on the EDT (a listener on another thread is queued like the
		// unsafe path). The queued path reads activeFrame only when the task runs.
		if (safe && SwingUtilities.isEventDispatchThread()) {
			MapFrame frame = this.activeFrame;

			// With no active frame, the NullPointerException is swallowed and only the fields
			// below are cleared.
			try {
				// get the basin name
				String basinName = frame.getBasinName();

				// dispose of the frame
				frame.setVisible(false);
				frame.releaseResources();
				frame.dispose();

				// remove the frame
				this.desktop.remove(frame);

				// unregister any observers
				if (this.basinObserver != null) this.basinObserver.unregister();

				// tell main window the frame is closed
				this.mainWindow.mapFrameClosed(basinName, true);
			} catch (NullPointerException ex) {
				// ignore
			} finally {
				// Always cleared, even if disposal failed partway, so a later open starts from a
				// clean state.
				this.activeFrame = null;
				this.basinObserver = null;
				this.closing = false;
			}
		} else { // wrap up close in a task
			SwingUtilities.invokeLater(new CloseMapFrameTask(this));
		}
	}

	// update the GUI after a change to the project<br>
	// - basically, this method detaches any observers that are listening on a
	// project
	// and it creates new observers for the newly set project
	void setProject(final Project project) {
		// close any basin frame before making this swap
		closeActiveFrame(false);

		// Observers are rebuilt only when the project really changes, and styles are refreshed
		// after the swap.
		if (this.project == null || !this.project.equals(project)) {
			if (this.projectObserver != null) {
				projectObserver.detach();
				projectObserver = null;
			}

			if (this.projectStateObserver != null) {
				projectStateObserver.unregister();
				projectStateObserver = null;
			}

			// change the project
			this.project = project;

			// create new observers
			projectObserver = new MatchingNameListener(this.project, this);
			projectStateObserver = new BasinChangeListener(this);

			// set the styles
			updateStyles();
		}
	}

	/** Marks the map frame as being closed by the user (MapFrameListener). */
	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	MapPanel getMapModel() {
		if (this.activeFrame != null) return this.activeFrame.getMapPanel();

		return null;
	}

	// get the desktop pane
	public JDesktopPane getDesktop() {
		return desktop;
	}

	public JDesktopPane getDesktopPane() {
		return desktop;
	}

	// returns the active {@link MapFrame}, can return null if no frame open
	MapFrame getActiveFrame() {
		return activeFrame;
	}

	/**
	 * Logging is queued on the EDT, so these methods may be called from any thread.
	 */
	void logNote(final String message) {
		SwingUtilities.invokeLater(new LogMessageTask(this, ErrorLevel.NOTE, message));
	}

	void logWarning(final String message) {
		SwingUtilities.invokeLater(new LogMessageTask(this, ErrorLevel.WARNING, message));
	}

	void logError(final String message) {
		SwingUtilities.invokeLater(new LogMessageTask(this, ErrorLevel.ERROR, message));
	}

	// force the viewport to the last line
	final void scrollToBottom() {
		// Moves the view so the last line sits at the bottom. For example, with a view 900 high
		// and a viewport 300 high, the position becomes y = 600.
		Dimension viewSize = this.messageScroll.getViewport().getViewSize();
		Dimension viewportSize = this.messageScroll.getViewport().getSize();

		int pos = viewSize.height - viewportSize.height;
		Point toPoint = new Point(0, pos);
		this.messageScroll.getViewport().setViewPosition(toPoint);
	}

	void clearMessages() {
		SwingUtilities.invokeLater(new ClearMessagesTask(this));
	}

	void updateStyles() {
		// get the default family and size
		String family = UIManager.getFont("TextField.font").getFamily();
		// Font family comes from the look and feel and size from program settings. Colours come
		// from program settings only when a project is set.
		int size = ProjectDataRegistry.getSettings().getFontSize();

		// default font attributes on the pane
		if (this.project != null) {
			normalStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(normalStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(normalStyle, family);
			StyleConstants.setFontSize(normalStyle, size);
			StyleConstants.setForeground(
					normalStyle,
					this.projectManager.programSettings().getTextColorForNote());

			warningStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(warningStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(warningStyle, family);
			StyleConstants.setFontSize(warningStyle, size);
			StyleConstants.setForeground(
					warningStyle,
					this.projectManager.programSettings().getTextColorForWarning());

			errorStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(errorStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(errorStyle, family);
			StyleConstants.setFontSize(errorStyle, size);
			StyleConstants.setForeground(errorStyle,
					this.projectManager.programSettings().getTextColorForError());
		} else {
			normalStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(normalStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(normalStyle, family);
			StyleConstants.setFontSize(normalStyle, size);
			StyleConstants.setForeground(normalStyle, TEXT_FOREGROUND);

			warningStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(warningStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(warningStyle, family);
			StyleConstants.setFontSize(warningStyle, size);
			StyleConstants.setForeground(warningStyle, TEXT_FOREGROUND);

			errorStyle = new SimpleAttributeSet();
			StyleConstants.setAlignment(errorStyle, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontFamily(errorStyle, family);
			StyleConstants.setFontSize(errorStyle, size);
			StyleConstants.setForeground(errorStyle, Color.RED);
		}
	}

	private void setupMessagePane() {
		// Read-only, so the log changes only through LogMessageTask and ClearMessagesTask.
		this.messagePane.setEditable(false); // don't allow user to change
		messageDocument = messagePane.getDocument();
		updateStyles();

		messagePane.setComponentPopupMenu(new MessagePopupMenu(this));
	}

	/**
	 * Returns null instead of throwing once close() has cleared the desktop.
	 */
	JInternalFrame getSelectedFrame2() {
		JInternalFrame frame = null;
		try {
			frame = getDesktop().getSelectedFrame();
		} catch (NullPointerException exception) {
		}

		return frame;
	}

	/**
	 * Returns an empty array instead of throwing once close() has cleared the desktop.
	 */
	JInternalFrame[] getAllFrames2() {
		JInternalFrame[] frames = new JInternalFrame[0];
		try {
			frames = getDesktop().getAllFrames();
		} catch (NullPointerException exception) {
		}

		return frames;
	}

	protected void beep4() {
		getToolkit().beep();
	}
}
