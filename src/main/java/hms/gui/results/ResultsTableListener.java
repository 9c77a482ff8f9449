package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;

class ResultsTableListener extends DisplayListener {

	private ElementSummaryPanel panel;

	public ResultsTableListener(ProgramSettings settings, ElementSummaryPanel panel) {
		super(settings);
		this.panel = panel;
	}

	/**
	 * After detach the panel is null, so a late precision event raises a NullPointerException
	 * that is only logged.
	 */
	@Override
	public void detach() {
		super.detach();
		this.panel = null;
	}

	@Override
	public void precisionChanged(int precision) {
		try {
			panel.table.refreshValues();
		} catch (NullPointerException npe) {
			ElementSummaryPanel.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
		}
	}

}
