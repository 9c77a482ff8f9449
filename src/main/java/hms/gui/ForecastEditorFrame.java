package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.actions2.MainFrame;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.ForecastAltPanel;
import hms.model.ProjectManager;
import hms.model.blend.Forecast;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/***
 * Editor window for a forecast alternative.
 */
public class ForecastEditorFrame extends BusyOverlay {

	/*
	 * ========== Variables ==========
	 */
	private BaseGraphDialog panelController;
	private EnginePresenter engineController;
	private SettingsPresenter projectController;
	/**
	 * The forecast this editor holds
	 */
	Forecast forecast;
	/**
	 * The tabbed pane
	 */
	JTabbedPane tabbedPane;
	/**
	 * Forecast panel
	 */
	ForecastAltPanel forecastPanel;
	/**
	 * Compute forecast panel
	 */
	ComputeStatesPanel alternativePanel;
	
	/*
	 * ========== Constructors ==========
	 */
	/**
	 * Creates the editor for a forecast.
	 *
	 * @param fcast the forecast to edit
	 * @param startPoint location to create with respect to the starting point
	 */
	public ForecastEditorFrame(Forecast fcast, Point startPoint) {
		super();
		forecast = fcast;

		// Engine panel controller
		ProjectManager engine = Hms.hmsEngine();
		engineController = new EnginePresenter(this, this, engine);
		// Panel controller
		panelController = new BaseGraphDialog(this, this);
		// Settings panel controller
		projectController = new SettingsPresenter(this, this, forecast);

		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		this.setTitle(buildTitle());
		this.setIconImage(IconStore.getIcon("PROG_16").getImage());
		// Size is the tree split pane's width plus 28 by its bottom component's height plus 53.
		// With no tree frame it is 343 by 393.
		int width = 28, height = 53; // offsets added to getwidth/getheight
		try {
			width  += Hms.hmsFrame().getTreeSplitPane().getWidth();
			height += Hms.hmsFrame().getTreeSplitPane().getBottomComponent().getHeight();
		}
		catch (NullPointerException ne) {
			// when no tree frame is available
			width  += 315;
			height += 340;
		}

		this.setSize(new Dimension(width, height));
		this.setResizable(true);
		if( startPoint != null ) {
			this.setLocation(startPoint);
		} else {
			MainFrame mainFrame = Hms.hmsFrame();
			if (mainFrame == null) {
				super.setLocationRelativeTo(null);
				Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				// Centres on screen, e.g. a centre of (960, 540) and a size of 343 by 393 give
				// (789, 344).
				this.setLocation(new Point(centerPoint.x - this.getSize().width/2, centerPoint.y - this.getSize().height/2));
			} else {
				super.setLocationRelativeTo(mainFrame);
				Point p = Hms.hmsFrame().getLocation();
				// With a main frame, the editor opens offset by (310, 150) from the frame's
				// corner.
				this.setLocation(new Point(p.x + 310, p.y + 150));
			}
		}
	}

	/*
	 * ========== Public Methods ==========
	 */
	/***
	 * Releases the resources held by this editor.
	 * @pre none
	 * @post none
	 */
	public void releaseResources() {
		// Each controller is nulled after release, so a second call skips the controllers.
		if (panelController != null) {
			panelController.stopWatching();
			panelController = null;
		}
		if (engineController != null) {
			engineController.stopWatching();
			engineController = null;
		}
		if (projectController != null) {
			projectController.stopWatching();
			projectController = null;
		}
		forecastPanel.dispose();
		alternativePanel.dispose();
		forecast = null;
	}

	/***
	 * Queues a UI refresh.
	 */
	public void refreshLater() {
		SwingUtilities.invokeLater(new ErrorPanelUpdater(this));
	}

	/***
	 * Execute all methods to save changes to the tree model.
	 */
	public void saveEdits() {
		// Save changes in each panel
		forecastPanel.apply();
		// Each panel applies its edits and then reloads.
		forecastPanel.reload();
		alternativePanel.apply();
		alternativePanel.reload();
	}
	
	/***
	 * Closes the editor, optionally prompting to save pending changes first.
	 * @param checkProject Whether to check for pending changes
	 */
	public void closeEditor(boolean checkProject) {
		// Only check if being user requested to close
		if(checkProject) {
			// Check if anything has disrupted the pending changes flag
			if(forecastPanel.needsSave(NodeType.FORECAST_ALTERNATIVE) || alternativePanel.needsSave(NodeType.FORECAST_ALTERNATIVE)) {
					// The prompt appears only when requested and a panel reports pending changes.
					// Answering No closes without saving.
					if(JOptionPane.showConfirmDialog(this, Messages.getText("ForecastEditor_Close_Warning"),
							forecast.getRunName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
							saveEdits();
				}
			}
		}
		// Begin to close down
		setVisible(false);
		Hms.hmsDialogManager().forecastEditorClosed();
		releaseResources();
		this.dispose();
	}

	/***
	 * Queues an update of the editor title.
	 */
	protected void updateTitle() {
		// Here this method only refreshes the title. The title is built now and applied later on
		// the event thread.
		String title = buildTitle();
		SwingUtilities.invokeLater(new StatisticsUpdater(this, title));
	}
	
	/**
	 * Builds the editor title
	 * @return Editor title
	 */
	private String buildTitle() {
		String title = Messages.getText("ForecastEditor_Title").concat(" [" + forecast.getRunName() + "]");
		return title;
	}

	/**
	 * Closes the editor when the window is closing.
	 */
	@Override
	public void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The window's close control calls closeEditor(false), so no save prompt is shown and
			// pending edits are dropped.
			closeEditor(false);
		} else {
			super.processWindowEvent(e);
		}
	}
}
