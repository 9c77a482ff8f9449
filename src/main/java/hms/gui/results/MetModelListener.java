/*
 * Listens to an analysis point for met model, basin model and run name changes, marks the affected
 * model or analysis modified, then refreshes the view's execution time.
 */
package hms.gui.results;

import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.AnalysisPointListener;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;

import java.util.logging.Level;

class MetModelListener extends AnalysisPointListener {

	final ElementSummaryPanel panel;
	private final ElementSummaryPanel view;

	public MetModelListener(ElementSummaryPanel panel, AnalysisPoint ap, ElementSummaryPanel view) {
		super(ap);

		this.panel = panel;
		this.view = view;
	}

	@Override
	public void metModelModified(String name) {
		// The proxy is released in finally so a failing modelModified cannot leave it acquired; a
		// missing project or proxy ends in the logged NullPointerException.
		try {
			MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(name);
			try {
				proxy.acquire().modelModified();
			} finally {
				proxy.release();
			}
			view.updateExecutionTime();
		} catch (NullPointerException npe) {
			ElementSummaryPanel.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
		}
	}

	@Override
	public void basinModelModified(String name) {
		try {
			panel.getBasin().modelModified();
			view.updateExecutionTime();
		} catch (NullPointerException npe) {
			ElementSummaryPanel.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
		}
	}

	@Override
	public void runNameChanged(String name) {
		// Marks the frequency analysis named by the view's project name as modified now, then
		// stores the new run name on the panel before refreshing.
		ProjectDataRegistry.getProject().getFrequencyAnalysisManager().getAnalysis(view.getProjectName()).setModifiedNow();
		panel.runName = name;
		view.updateExecutionTime();
	}

}
