/*
 * Reloads DischargeLimitsEditor's minimum table on onStart and its maximum table on onEnd; no
 * other notifications are handled.
 */
package hms.gui.outflow.editors;

import hms.model.basin.hydraulics.GeneralOutletListener;
import hms.model.basin.hydraulics.GeneralOutlet;

class StageFlowListener extends GeneralOutletListener {
	final DischargeLimitsEditor owner;

	StageFlowListener(DischargeLimitsEditor self, GeneralOutlet key) {
		super(key);
		owner = self;
	}

	@Override
	public void onStart() {
		owner.loadMinDischarge();
	}

	@Override
	public void onEnd() {
		owner.loadMaxDischarge();
	}
}
