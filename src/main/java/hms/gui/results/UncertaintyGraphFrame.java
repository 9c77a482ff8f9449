package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Top-level window that holds the uncertainty results panel for one analysis and index.
 */
public class UncertaintyGraphFrame extends JFrame implements GraphOwner, HelpAware {
	
	protected MonteCarloAnalysis model;
	
	/**
	 * Passed to UncertParamResultsPanel at populate().
	 */
	protected int index;
	
	protected UncertParamResultsPanel contentPanel;
	
	public UncertaintyGraphFrame(MonteCarloAnalysis model, int index) {
		super();
		
		this.setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
		
		this.setResizable(true);
		
		// Window events are enabled and default closing is disabled, so processWindowEvent alone
		// decides how closing happens.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        
		this.model = model;
		this.index = index;
	}

	@Override
	public void processWindowEvent(WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			// Closing is handled here and not passed to the superclass, so the frame is disposed
			// only through closeDialog.
			this.closeDialog();
		} 
		else {
            super.processWindowEvent(event);
        }
    }
	
	/**
	 * Shuts down the dialog, and causes the dispose() method to be executed
	 * to release system resources used.
	 */
	@Override
	public void close() {
		// Deferred so that a panel or listener can call this off the event thread. Unlike
		// closeDialog, the close task does not call contentPanel.dispose().
		SwingUtilities.invokeLater(new FrameCloseTask(this, this));
	}

	/**
	 * Shuts down the dialog, and causes the dispose() method to be executed
	 * to release system resources used.
	 */
	public void closeDialog() {
		// The visibility check makes repeated calls do nothing, since the first call hides the
		// frame.
		if (this.isVisible()) {
			this.setVisible(false);
			
			// Throws if populate() has not run yet, because contentPanel is still null.
			contentPanel.dispose();
			contentPanel = null;
			
			Hms.hmsDialogManager().removeDialog((HelpAware) this);
			this.dispose();
		}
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
		// Fills the frame later on the event thread; model and index must stay set until then.
		SwingUtilities.invokeLater(new FrameInitTask(this, this));
	}
	

	@Override
	public String getModelName() {
		return getProjectKey();
	}
}
