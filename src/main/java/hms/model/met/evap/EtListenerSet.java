/*
 * Hooks an EtMethod calls when basins or time steps are added or removed, or on reset; every hook
 * here is empty.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

public class EtListenerSet {

	protected EtListenerSet() {}

	void onBasinAdded(BasinQuantities basinQuantities) {
	}

	void onUnitAdded(TimeStep runTime) {
	}

	void fireReset() {
	}

	void onBasinRemoved(BasinQuantities basinQuantities) {
	}

	void onUnitRemoved(TimeStep runTime) {
	}

}
