package hms.gui.basin2;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Keeps the diameter table choices and table names of the Fischer reach table in step with the
 * paired data container.
 */
class GradationEditor extends PairedDataListener {
	protected FischerReachPanel panel;
	final FischerReachPanel ownerPanel;

	public GradationEditor(FischerReachPanel ownerPanel, FischerReachPanel panel, PairedDataContainer2 container) {
		super(container);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	public void release() {
		detach();
		this.panel = null;
	}

	@Override
	public void onPairedDataAdded(PairedData data) {
		try {
			// Paired data of other types are ignored.
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshDiameterChoices();
			}
		}
		// the panel is null once released
		catch (NullPointerException e) {}
	}

	@Override
	public void onPairedDataRemoved(PairedData data) {
		try {
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				// Cells naming the removed table are set to the no-name text.
				panel.refreshDiameterChoices();
				panel.replaceDiameterChoice(data.getPatternName(), Messages.get("Global_SedimentFischersReach_TableNoName"));
			}
		}
		catch (NullPointerException e) {}
	}

	@Override
	public void onPairedDataRenamed(String oldName, PairedData data) {
		try {
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshDiameterChoices();
				panel.replaceDiameterChoice(oldName, data.getPatternName());
			}
		}
		catch (NullPointerException e) {}
	}
}
