package hms.gui.outflow.editors;

import hms.model.basin.hydraulics.DischargeObserver;
import hms.model.basin.hydraulics.DischargeStructure;

/**
 * Reloads one limit table when the model reports that bound changed; the other table is left as it
 * is.
 */
class StageFlowListener extends DischargeObserver {
	final DischargeLimitsEditor owner;

	StageFlowListener(DischargeLimitsEditor self, DischargeStructure key) {
		super(key);
		owner = self;
	}

	@Override
	public void onMinChanged() {
		owner.loadMinDischarge();
	}

	@Override
	public void onMaxChanged() {
		owner.loadMaxDischarge();
	}
}
