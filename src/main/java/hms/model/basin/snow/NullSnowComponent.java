package hms.model.basin.snow;

import hms.model.basin.BasinQuantities;

/**
 * Every lifecycle step is an empty method, so running with snow disabled leaves basin quantities
 * untouched.
 */
public class NullSnowComponent extends SnowComponentBase {
	
	protected NullSnowComponent() {
		
	}
	
	@Override
	void initialize(BasinQuantities basinQuantities) {
		
	}
	
	@Override
	void compute(hms.model.TimeStep timeStep) {
		
	}
	
	@Override
	void reset() {
		
	}
	
	@Override
	void finish(BasinQuantities basinQuantities) {
		
	}
	
	@Override
	void saveState(hms.model.TimeStep timeStep) {
		
	}

}
