/*
 * Listener handed a copy of the Hamon coefficient whenever HamonEtMethod's coefficient is set; it
 * takes no action on it.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class HamonCoefficientListener extends EvapTask {

	public HamonCoefficientListener(HamonEtMethod hamonET) {
		super(hamonET);
	}

	public void onCoefficientChanged(ParameterValue value) {}
	
}
