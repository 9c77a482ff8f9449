package hms.gui.basin2;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Keeps the temperature gage choices and gage names of the Fischer reach table in step with the
 * data source.
 */
class TemperatureEditor extends GageChangeEvent {
	protected FischerReachPanel panel;
	final FischerReachPanel ownerPanel;

	public TemperatureEditor(FischerReachPanel ownerPanel, FischerReachPanel panel, DataSource2 dataSource) {
		super(dataSource);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	public void release() {
		detach();
		this.panel = null;
	}

	@Override
	public void onAdded(DataEntry entry) {
		try {
			// Only temperature gages matter.
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
				panel.refreshTemperatureChoices();
			}
		}
		// the panel is null once released
		catch (NullPointerException e) {}
	}

	@Override
	public void onRemoved(DataEntry entry) {
		try {
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
				// Cells naming the removed gage are set to the no-name text.
				panel.refreshTemperatureChoices();
				panel.replaceTemperatureChoice(entry.getName(), Messages.get("Global_SedimentFischersReach_TableNoName"));
			}
		}
		catch (NullPointerException e) {}
	}

	@Override
	public void onRenamed(String oldName, DataEntry entry) {
		try {
			if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
				panel.refreshTemperatureChoices();
				panel.replaceTemperatureChoice(oldName, entry.getName());
			}
		}
		catch (NullPointerException e) {}
	}
}
