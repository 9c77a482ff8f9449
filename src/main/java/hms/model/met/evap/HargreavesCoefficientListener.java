/*
 * Listener that receives a copy of the Hargreaves coefficient each time HargreavesEtMethod sets
 * it, and does nothing with it.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class HargreavesCoefficientListener extends EvapTask {

	public HargreavesCoefficientListener(HargreavesEtMethod hargreavesET) {
		super(hargreavesET);
	}

	public void onCoefficientChanged(ParameterValue value) {}
	
}
