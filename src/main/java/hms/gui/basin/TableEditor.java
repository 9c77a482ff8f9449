/*
 * Listens to a paired data container and passes each add, removal or rename of a stage-flow table
 * to the head discharge pump panel's onTableChanged; other table types are ignored.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Tells the head discharge pump panel when the project's stage-flow tables change.
 */
class TableEditor extends PairedDataListener
{
	final HeadDischargePumpPanel owner;
	private HeadDischargePumpPanel panel;

	TableEditor(HeadDischargePumpPanel owner, HeadDischargePumpPanel panel, PairedDataContainer2 container) {
		super(container);
		this.owner = owner;
		this.panel = panel;
	}

	public void dispose() {
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		// Once this is cleared, later callbacks reach a null panel, and the exception caught in
		// tableChanged drops them.
		panel = null;
	}

	@Override
	public void onPairedDataAdded(PairedData data) {
		tableChanged(data);
	}

	@Override
	public void onPairedDataRemoved(PairedData data) {
		tableChanged(data);
	}

	@Override
	public void onPairedDataRenamed(String name, PairedData data) {
		tableChanged(data);
	}

	private void tableChanged(PairedData data) {
		try {
			if (data.getType().equals(PairedDataType.STAGE_FLOW_TABLE))
				panel.onTableChanged();
		} catch (NullPointerException e) {
		}
	}
}
