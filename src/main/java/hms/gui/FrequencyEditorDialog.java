/*
 * Shows a resizable window that edits one frequency analysis through a FrequencyAnalysisPanel,
 * with Apply and Close buttons under it. The constructor registers three listeners: two close the
 * dialog when the project closes or a compute specification change no longer matches, and one
 * refreshes the title on name changes; releaseListeners detaches all three. showWindow builds the
 * panel on the event thread, so editor stays null until that task runs, and applyEdits,
 * closeDialog and releaseListeners all rely on it. Closing hides the window, tells the dialog
 * manager, releases the listeners and then disposes.
 */
package hms.gui;

import hms.Hms;
import hms.gui.basin.FrequencyAnalysisPanel;
import hms.model.ProjectManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class FrequencyEditorDialog extends BusyOverlay {

	/**
	 * Shared with the three listener classes, which log any NullPointerException they catch here.
	 */
	final static Logger LOG = Logger.getLogger(FrequencyEditorDialog.class.getName());

	hms.model.frequency.FrequencyAnalysis analysis;

	private FrequencySpecListener specListener;
	private FrequencyProjectListener projectListener;
	private EditorErrorListener editorListener;

	private FrequencyAnalysisPanel editor;

	public FrequencyEditorDialog(final hms.model.frequency.FrequencyAnalysis frequency,
	                             final Point position) {

		this.analysis = frequency;

		// The spec listener receives this dialog twice, once as the dialog whose analysis name it
		// compares and once as the owner it closes.
		final ProjectManager m = Hms.hmsEngine();
		this.projectListener = new FrequencyProjectListener(this, m);
		this.specListener = new FrequencySpecListener(this, this);
		this.editorListener = new EditorErrorListener(this, frequency);

		// Enabling window events lets the processWindowEvent override below see the close request
		// even with no WindowListener registered.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.setTitle(buildTitle());
		this.setIconImage(hms.IconStore.getIcon("PROG_16").getImage());

		// Size is the padding 28 by 53 plus the main frame's split pane width and lower component
		// height; with no main frame the NullPointerException branch adds 315 by 340, giving 343
		// by 393.
		int width = 28, height = 53;
		try {
			width += Hms.hmsFrame().getSplitPane().getWidth();
			height += Hms.hmsFrame().getSplitPane().getBottomComponent().getHeight();
		} catch(final NullPointerException npe) {
			width += 315;
			height += 340;
		}
		this.setSize(new Dimension(width, height));
		this.setResizable(true);

		if(position != null)
			this.setLocation(position);
		else {
			final hms.gui.actions2.MainFrame frame = Hms.hmsFrame();
			if(frame == null) {
				this.setLocationRelativeTo(null);
				// Centers on the screen: a 343 by 393 window with center point (960, 540) is
				// placed at (960 - 171, 540 - 196) = (789, 344).
				final Point center = GraphicsEnvironment.getLocalGraphicsEnvironment()
				                                        .getCenterPoint();
				this.setLocation(new Point(center.x - this.getSize().width / 2,
				                           center.y - this.getSize().height / 2));
			} else {
				// Places the window 310 right of and 150 below the main frame's top-left corner.
				this.setLocationRelativeTo(frame);
				final Point anchor = Hms.hmsFrame().getLocation();
				this.setLocation(new Point(anchor.x + 310, anchor.y + 150));
			}
		}
	}

	public void releaseListeners() {
		if(this.specListener != null) {
			this.specListener.unregister();
			this.specListener = null;
		}
		if(this.projectListener != null) {
			this.projectListener.detach();
			this.projectListener = null;
		}
		if(this.editorListener != null) {
			this.editorListener.detach();
			this.editorListener = null;
		}
		// Needs the panel created by showWindow's deferred task; analysis is cleared after it so
		// the dialog holds no model reference.
		this.editor.release();
		this.analysis = null;
	}

	public void showWindow() {
		// All panel and button setup runs later on the event thread, and the window becomes
		// visible only at the end of that task.
		SwingUtilities.invokeLater(() -> {

			FrequencyEditorDialog.this.editor = new FrequencyAnalysisPanel(analysis,
			                                                               hms.model.data.ProjectDataRegistry.getProject());

			final JScrollPane viewPort = new JScrollPane(editor);
			viewPort.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

			final JPanel btns = new JPanel();
			final JButton apply = new JButton(hms.Messages.getText("FrequencyEditor_Apply_L"));
			apply.setToolTipText(hms.Messages.getText("FrequencyEditor_Apply_TT"));
			apply.addActionListener(e -> FrequencyEditorDialog.this.applyEdits());

			btns.setLayout(new FlowLayout(FlowLayout.TRAILING));
			btns.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
			btns.add(apply);

			final JButton close = new JButton(hms.Messages.getText("FrequencyEditor_Close_L"));
			close.setToolTipText(hms.Messages.getText("FrequencyEditor_Close_TT"));
			close.addActionListener(e -> FrequencyEditorDialog.this.closeDialog(true));
			btns.add(close);

			// Inside the lambda this is still the dialog, so this is the dialog's own content
			// pane.
			final Container content = this.getContentPane();
			content.setLayout(new BorderLayout());
			content.add(viewPort, BorderLayout.CENTER);
			content.add(btns, BorderLayout.SOUTH);

			setVisible(true);
		});
	}

	public void applyEdits() {
		// Reloading right after saving makes the panel show the model state as it stands after the
		// save.
		editor.save();
		editor.loadFromModel();
	}

	public void closeDialog(final boolean prompt) {
		// Asks only when prompt is true and the panel reports changes; Yes saves first, and any
		// other answer drops the edits, but the dialog closes either way.
		if(prompt && editor.isModified(hms.NodeType.FREQUENCY_ANALYSIS) &&
		   JOptionPane.showConfirmDialog(this,
		                                 hms.Messages.getText("FrequencyEditor_Close_Warning"),
		                                 analysis.getName(),
		                                 JOptionPane.YES_NO_OPTION,
		                                 JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			applyEdits();

		this.setVisible(false);
		// The manager is told before the listeners are released and the window is disposed.
		Hms.hmsDialogManager().dialogClosed();
		this.releaseListeners();
		this.dispose();
	}

	protected void updateTitle() {
		final String title = buildTitle();
		// The title text is built on the calling thread; only setTitle is handed to the event
		// thread.
		SwingUtilities.invokeLater(() -> FrequencyEditorDialog.this.setTitle(title));
	}

	private String buildTitle() {
		// Gives the localized title followed by the analysis name in brackets, for example "Title
		// [Analysis 1]".
		return hms.Messages.getText("FrequencyEditor_Title").concat(" [" + analysis.getName() + "]");
	}

	@Override
	public void processWindowEvent(final WindowEvent wevt) {
		// The window's close button closes without prompting, so unsaved edits are not applied;
		// other window events go to the default handling.
		if(wevt.getID() == WindowEvent.WINDOW_CLOSING) this.closeDialog(false);
		else super.processWindowEvent(wevt);
	}
}
