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
 * Internal frame showing three result views for a TrialProject. Closing goes through release() or
 * the queued ResultsFrameCloser, not through Swing's default close.
 */
public class OptResultGraphFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {
	protected TrialProject releaseFrame;
	protected OptResultGraphView tablePanel;
	protected OptResultGraphView graphPanel;
	protected OptResultGraphView chartPanel;

	/**Constructor to initialize the internal frame object.
	 * @param releaseFrame the project owning the results shown by this frame
	 */
	public OptResultGraphFrame(TrialProject releaseFrame)
	{
		this.setFrameIcon(IconStore.getIcon("EX_Graph"));
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new ResultsFrameCloseListener(this));
		// The close button only fires internalFrameClosing; ResultsFrameCloseListener then calls
		// release(), which hides and disposes the frame.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		// save reference to the owning project
		this.releaseFrame = releaseFrame;
	}

	/**Queue a task for closing this graph dialog frame.
	 */
	@Override
	public void close()
	{
		SwingUtilities.invokeLater(new ResultsFrameCloser(this, this));
	}

	/**Release the memory used by this graph frame.
	 */
	public void release()
	{
		// The visibility check turns a second call into a no-op, so the views nulled by the first
		// call are never touched again.
		if(isVisible())
		{
			setVisible(false);
            // close all results views
			tablePanel.release(); tablePanel = null;
			graphPanel.release(); graphPanel = null;
			chartPanel.release(); chartPanel = null;
            // remove this dialog's help menu options
            Hms.hmsDialogManager().removeDialog(this);
			dispose();
        }// if(isVisible()
	}

	/**Send each results view to the PrintManager.
	 */
	@Override
	public void printContent()
	{
		// All three views must have been built before this is called.
		PrintManager.print(tablePanel, true);
		PrintManager.print(graphPanel, true);
		PrintManager.print(chartPanel, true);
	}

	// help ID interface methods
	@Override
	public String getTableId() {return "";}
	@Override
	public String getSubtitle() {return "";}
	@Override
	public String getLabel() {return "";}
	// end help ID interface methods

	// graph owner interface methods
	@Override
	public String getProjectKey() {return releaseFrame.getName();}
	/**Get the RunType of the graph depicted by this panel.
	 * @return the RunType
	 */
	@Override
	public ComputeType getProject() {return releaseFrame.getComputeType();}
	// end graph owner interface methods

	/**Queue the building of the results views on the event dispatch thread.
	 */
	public void buildGraph()
	{
		// The views are built later on the event dispatch thread, so they are not ready when this
		// returns.
		SwingUtilities.invokeLater(new OptResultGraphBuilder(this, this));
	}

	@Override
	public String getKeyName() {
		return getSubtitle();
	}

	@Override
	public String getModelName() {
		return getProjectKey();
	}

	/** Queues the building of the results views. */
	public void buildContent()
	{
		buildGraph();
	}
}
