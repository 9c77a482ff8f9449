package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A non-modal dialog that includes convergence-related summary information of an array of parameters.
 *
 *
 */
public class OptParamSummaryFrame extends JFrame implements GraphOwner, HelpAware {

	/**
	 * A reference to the trial alternative this convergence results window refers to.
	 */
	protected TrialProject alternative;
	
	/**
	 * A content panel that provides the convergence-related summary information.
	 */
	protected ResultsModel panel;

	/**
	 * Constructs a non-modal dialog around the specified trial alternative.
	 * 
	 * @param alternative  the parameter optimization trial alternative to which this frame refers
	 */
	public OptParamSummaryFrame(TrialProject alternative) {

		// icon
		setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
		// allow client frame to be resized
		setResizable(true);
		// Window events are enabled so processWindowEvent receives the close request, because the
		// default close operation does nothing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// disable default close button
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		this.alternative = alternative;
	}
	/**
	 * Close the frame upon receipt of the window event.
	 * 
	 * @param event  the window event, in this case -- closing of the window.
	 */
	@Override
	public void processWindowEvent(WindowEvent event) {
		// Closing goes to closeDialog and is not passed on to super; all other window events are
		// handled normally.
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		} else
			super.processWindowEvent(event);
	}
	/**
	 * Closes the dialog.
	 * 
	 */
	@Override
	public void close() {
		// Closing is queued on the Swing event thread, so close() may be called from any thread.
		SwingUtilities.invokeLater(new CloseFrameDialogTask(this, this));
	}

	/**
	 * Hides the frame, releases the summary panel and removes the frame from the dialog manager.
	 * 
	 */
	public void closeDialog() {
		// The visibility guard makes a repeated close do nothing, so release, removal and dispose
		// happen at most once. panel is set only once the show task has run.
		if (isVisible()) {
			setVisible(false);
			panel.release();
			panel = null;
			Hms.hmsDialogManager().remove((HelpAware) this);
			dispose();
		}
	}
	/**
	 * Returns the context-sensitive help topic ID for this dialog window.
	 * 
	 * @return the help topic ID
	 */
	@Override
	public String getTableId() {
		// context-sensitive help not implemented at this time
		return "";
	}
	/**
	 * Returns the context-sensitive help file for this dialog window.
	 * 
	 * @return the help file
	 */
	@Override
	public String getKeyName() {
		// context-sensitive help not implemented at this time
		return "";
	}
	/**
	 * Returns the context-sensitive help section for this dialog window.
	 * 
	 * @return the help section
	 */
	@Override
	public String getLabel() {
		// context-sensitive help not implemented at this time
		return "";
	}
	/**
	 * Returns the name of the alternative with which the results are associated.
	 * 
	 */
	@Override
	public String getProjectKey() {
		return alternative.getName();
	}
	/**
	 * Returns the project of the alternative with which the results are associated.
	 * 
	 */
	@Override
	public ComputeType getProject() {
		return alternative.getComputeType();
	}
	
	/**
	 * Shows the summary frame.
	 * 
	 */
	public void showSummary() {
		// Showing is deferred to the event thread; panel stays unset until the queued task runs.
		SwingUtilities.invokeLater(new ShowDialogTask(this, this));
	}

	@Override
	public String getModelName() {
		return getProjectKey();
	}
}
