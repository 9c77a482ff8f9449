package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * A non-modal dialog that includes convergence-related summary information.
 *
 *
 */
public class OptParamSummaryFrameInternal extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {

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
	public OptParamSummaryFrameInternal(TrialProject alternative) {
		
		// title is set in showSummary()
		
		// icon
		setFrameIcon(IconStore.getIcon("EX_SummaryTable"));		
		// frame behavior
		setClosable(true);
		// The frame's own close button does nothing by default; InternalFrameCloseListener3 routes
		// closing to closeFrame.
		setMaximizable(true);
		setIconifiable(true);			
		// allow client frame to be resized
		setResizable(true);

		// listen to active frame
		addInternalFrameListener(Hms.hmsFrame());

		// allow this frame to perform its own additional frame cleanup activities.
		addInternalFrameListener(new InternalFrameCloseListener3(this));		
		// disable default close button -- handled in the close listener
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// The alternative is kept until a close task clears it, because the show task reads its
		// name and the getters delegate to it.
		this.alternative = alternative;
	}
	
	/**
	 * Closes the dialog.
	 * 
	 */
	@Override
	public void close() {
		// Closing is queued on the Swing event thread, so close() may be called from any thread.
		SwingUtilities.invokeLater(new CloseInternalFrameTask(this, this));
	}

	/**
	 * Hides the frame, releases the summary panel and removes the frame from the dialog manager.
	 * 
	 */
	public void closeFrame() {
		// The visibility guard makes a repeated close do nothing, so release, removal and dispose
		// happen at most once. panel is set only once the show task has run.
		if (isVisible()) {
			setVisible(false);
			panel.release();
			panel = null;
			// The frame is removed from the dialog manager after it is hidden and before it is
			// disposed.
			Hms.hmsDialogManager().remove(this);
			dispose();
		}
	}
	/**
	 * Prints the summary panel.
	 * 
	 */
	@Override
	public void printContent() {
		// use print manager to print the panel
		PrintManager.print(panel, true);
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
		// Showing is deferred to the event thread; panel stays unset until the queued task runs,
		// so printContent has nothing to print before then.
		SwingUtilities.invokeLater(new ShowInternalFrameTask(this, this));
	}

	@Override
	public String getModelName() {
		return getProjectKey();
	}
}
