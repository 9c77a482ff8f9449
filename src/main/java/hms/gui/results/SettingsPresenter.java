package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Refreshes the optimization summary table when the program's unit system changes.
 */
class SettingsPresenter extends DisplayListener {
	private SummaryTable owner;
	final SummaryTable table;

	SettingsPresenter(SummaryTable table, ProgramSettings settings, SummaryTable owner) {
		super(settings);
		this.table = table;
		this.owner = owner;
	}

	void dispose() {
		detach();
		owner = null;
	}

	@Override
	public void onIndexChanged(int value) {
		try {
			owner.refreshTable();
		} catch (NullPointerException ignored) {
			// disposed
		}
	}
}
