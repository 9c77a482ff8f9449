/*
 * Hosts a convergence graph for a trial project in an internal frame. refreshGraph queues a
 * GraphInitializer that builds the panel, while closing goes through FrameClosingAdapter to
 * dismiss or through close to a queued FrameDisposer; both hide, unregister from the dialog
 * manager and dispose, and only while visible. The frame answers its interface queries with the
 * model's name and compute type and empty labels.
 */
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
 * A frame containing a TrialProject graph.
 */
public class GraphInternalFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {
	protected TrialProject model;
	/** the custom graph panel */
	protected ConvergenceGraph graphPanel;

	public GraphInternalFrame(TrialProject model) {
		super();
		setFrameIcon(IconStore.getIcon("EX_Graph"));
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		addInternalFrameListener(new FrameClosingAdapter(this));
		// Closing is left to the listener added above, so dismiss does the teardown rather than
		// the frame's default close action.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		this.model = model;
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		SwingUtilities.invokeLater(new FrameDisposer(this, this));
	}

	/**
	 * Hides the frame, destroying its contents. Objects cannot be reused.
	 */
	public void dismiss() {

		if (this.isVisible()) {
			this.setVisible(false);
			// graphPanel is set by the initializer that refreshGraph queues, so this expects
			// refreshGraph to have run.
			graphPanel.closeWindow();
			graphPanel = null;
			Hms.hmsDialogManager().remove(this);
			this.dispose();
		}
	}

	/**
	 * Prints the graph.
	 */
	@Override
	public void printContent() {
		PrintManager.print(this.graphPanel, true);
	}

	@Override
	public String getTableId() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public String getProjectKey() {
		return model.getName();
	}

	public String getModelName() {
		return model.getName();
	}

	@Override
	public ComputeType getProject() {
		return model.getComputeType();
	}

	public void refreshGraph() {// rebuild the contents later on the event dispatch thread
		SwingUtilities.invokeLater(new GraphInitializer(this, this));
	}

	@Override
	public String getKeyName() {
		return getSubtitle();
	}
}
