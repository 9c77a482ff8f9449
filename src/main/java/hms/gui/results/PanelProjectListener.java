/*
 * Forwards analysis events to the graph panel: input or modification-time changes refresh the
 * legend title, a compute start replots, a compute end refreshes the legend, and an undefined last
 * execution closes the panel's frame.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

/** listener to the analysis */
class PanelProjectListener extends ComputeListener {
	
	private UncertaintyGraphPanel panel;
	
	public PanelProjectListener (UncertaintyGraphPanel outerPanel, ComputeBase model, UncertaintyGraphPanel panel) {
		super(model);
		this.panel = panel;
	}
	
	@Override
    public void detach() {
		super.detach();
		panel = null;
	}

	@Override
    public void onLastModifiedChanged(HecTime lastModified) { 
		try {
			panel.updateLegendTitle();
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onInputChanged() {
		try {
			panel.updateLegendTitle();
		} catch (NullPointerException npe) {}
	}

	@Override
	public void onLastExecutionChanged(HecTime lastExecution) {
		try {
			// A null or undefined execution time closes the frame, and a defined one leaves it
			// open; after detach, the null panel's NullPointerException is swallowed.
			if (lastExecution == null || !lastExecution.isDefined()) {
				panel.closeFrame();
			}
		} catch (NullPointerException npe) {}
	}

	@Override
	public void onComputeEventFlag(Project2 model, boolean running) {
		try {
			if (running) {
				panel.replot();
			} else {
				panel.updateLegendTitle();
			}
		} catch (NullPointerException npe) {}
	}
}
