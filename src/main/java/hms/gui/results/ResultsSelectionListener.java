/*
 * Schedules a refresh of an EnsembleGraphPanel whenever the program settings report a changed data
 * index, logging a NullPointerException rather than throwing it.
 */
package hms.gui.results;

import java.util.logging.Level;

class ResultsSelectionListener extends hms.model.DisplayListener {
	final EnsembleGraphPanel owner;

	ResultsSelectionListener(EnsembleGraphPanel panel, hms.model.ProgramSettings manager) {
		super(manager);
		owner = panel;
	}

	@Override
	public void onIndexChanged(int dataIndex) {
		try {
			owner.scheduleRefresh();
		} catch (NullPointerException e) {
			EnsembleGraphPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}
}
