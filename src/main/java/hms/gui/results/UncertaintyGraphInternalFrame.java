package hms.gui.results;

import hms.Hms;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;
import hms.IconStore;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Internal-frame version of UncertaintyGraphFrame, sized from its desktop parent.
 */
public class UncertaintyGraphInternalFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {
	
	protected MonteCarloAnalysis model;
	
	protected int index;
	
	protected UncertParamResultsPanel contentPanel;
	
	public UncertaintyGraphInternalFrame(MonteCarloAnalysis model, int index) {
		super();
		
		this.setFrameIcon(IconStore.getIcon("EX_SummaryTable"));
		
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		// Also registers with the main frame's internal frame listener.
		this.addInternalFrameListener(Hms.hmsFrame());
		// With default closing disabled, this listener's call to closeDialog is the only close
		// path for the close button.
		this.addInternalFrameListener(new InternalFrameCloseListener(this));
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		this.model = model;
		this.index = index;
	}

	/**
	 * Shuts down the dialog, and causes the dispose() method to be executed
	 * to release system resources used.
	 */
	@Override
	public void close() {
		SwingUtilities.invokeLater(new InternalFrameCloseTask(this, this));
	}

	/**
	 * Shuts down the dialog, and causes the dispose() method to be executed
	 * to release system resources used.
	 */
	public void closeDialog() {
		// Makes repeated calls do nothing once the frame is hidden.
		if (this.isVisible()) {

			this.setVisible(false);
			
			// Throws if populate() has not run yet.
			contentPanel.dispose();
			contentPanel = null;
			
			Hms.hmsDialogManager().removeDialog(this);
			this.dispose();
		}
	}
	
	@Override
	public void printContent() {
		// prints the content panel
		PrintManager.print(contentPanel, true);
	}
	
	/** 
	 * Returns the Help topic for dialog.
	 * @return the String value of the dialog's help topic.
	 */
	@Override
	public String getTableId() {
		return "";
	}

	/** 
	 * Returns the HTML file's path to use for Help.
	 */
	@Override
	public String getKeyName() {
		return "";
	}
	
	/** 
	 * Returns dialog description used to label the dialog in the item on the
	 * "Windows" menu that is used to bring the dialog to the forefront.
	 */
	@Override
	public String getLabel() {
		return "";
	}
	
	@Override
	public String getProjectKey() {
		return model.getName();
	}
	
	@Override
	public ComputeType getProject() {
		return model.getComputeType();
	}

	public int getIndex() {
		return index;
	}
	
	public void populate() {
		// Deferred to the event thread; model and index must still be set when it runs.
		SwingUtilities.invokeLater(new InternalFrameInitTask(this, this));
	}
	

	@Override
	public String getModelName() {
		return getProjectKey();
	}
}
