/*
 * Relays change notifications from an ensemble analysis to an EnsembleGraphPanel.
 * Modification-time and input changes only refresh the legend title. A compute flag schedules a
 * full refresh when computed is true and otherwise retitles the legend. A null or undefined last
 * execution closes the graph. Each handler catches and logs a NullPointerException from the panel
 * instead of letting it reach the notifier.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import java.util.logging.Level;

class ResultsModelListener2 extends hms.model.ensemble.EnsembleListener {
	final EnsembleGraphPanel owner;

	ResultsModelListener2(EnsembleGraphPanel panel, hms.model.ensemble.EnsembleAnalysis newLM) {
		super(newLM);
		owner = panel;			
	}

	@Override
	public void onLastModifiedChanged(HecTime lastModified) {
		try {
			owner.updateLegendTitle();
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onInputChanged() {
		try {
			owner.updateLegendTitle();
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onLastExecutionChanged(HecTime lastExec) {
		//  close the graph when there is no defined last execution
		try {
			if (lastExec == null  ||  !lastExec.isDefined()) {
				owner.closeWindow();
			}
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onComputeEventFlag(hms.model.project.Project2 theComputeEvent, boolean computed) {
		try {
			if (computed) {
				owner.scheduleRefresh();
			} else {
				owner.updateLegendTitle();
			}
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}
}
