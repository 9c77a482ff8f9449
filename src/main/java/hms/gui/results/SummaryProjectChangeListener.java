package hms.gui.results;

import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;

/** Refreshes the panel when the model is modified */
class SummaryProjectChangeListener extends ProjectListenerBase {

	/**
	 * Set to null by detach. summaryPanel stays set, so matching still runs, but the render call
	 * throws and the exception is swallowed.
	 */
	private SummaryPanel render;
	final SummaryPanel summaryPanel;

	/** Associate with the SummaryPanel and the Results Model */
	public SummaryProjectChangeListener(SummaryPanel summaryPanel, ProjectCache theModel,
			SummaryPanel p_render) {
		super(theModel);
		this.summaryPanel = summaryPanel;
		render = p_render;
	}

	/** Detaches the listener and releases the renderer */
	@Override
	public void unregister() {
		super.unregister();
		render = null;
	}

	/** Closes the panel when its project changes */
	@Override
	public void onElementUpdate(hms.model.project.ComputeBase theProject) {
		try {
			// Only a change to this panel's project, matched by type and by key through
			// nameComparator, closes the panel.
			if ((summaryPanel.project.getType()).equals(theProject.getType())
					&& DataUtil.nameComparator().equals(summaryPanel.project.getName(),
							theProject.getName())) {
				render.closeDialog();
			}
		} catch (NullPointerException e) {
		}
	}

	/** Listen for a compute of the panel's project */
	@Override
	public void onElementNotify(hms.model.project.ComputeBase theProject,
			boolean recompute) {
		try {
			if ((summaryPanel.project.getType()).equals(theProject.getType())
					&& DataUtil.nameComparator().equals(summaryPanel.project.getName(),
							theProject.getName())) {
				// A recompute redraws the whole view; otherwise only the execution time is
				// updated.
				if (recompute) {
					render.refreshView();
				} else {
					render.updateExecutionTime();
				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Listen for a compute of the panel's project, variant and scenario
	 */
	@Override
	public void onElementChange(hms.model.project.ComputeBase theProject,
			String theVariant, String theScenario, boolean recompute) {
		try {
			// The event must match the project, the variant and the scenario; a null summary
			// project is swallowed by the catch.
			if ((summaryPanel.project.getType()).equals(theProject.getType())
					&& DataUtil.nameComparator().equals(summaryPanel.project.getName(),
							theProject.getName())
					&& DataUtil.nameComparator().equals(summaryPanel.variant, theVariant)
					&& DataUtil.nameComparator().equals(summaryPanel.scenario,
							theScenario)) {
				if (recompute) {
					render.refreshView();
				} else {
					render.updateExecutionTime();
				}
			}
		} catch (NullPointerException e) {
		}
	}
}
