/*
 * A SnowComponentBase whose add, remove and clear hooks all do nothing;
 * NullHybridSnowModel.refresh installs it.
 */
package hms.model.basin.snow;

import hms.model.basin.BasinQuantities;

public class NullSnowComponent extends SnowComponentBase {
	
	/**
	 * Protected, so only this package or subclasses create it.
	 */
	protected NullSnowComponent() {
		
	}
	
	@Override
	void addItem(BasinQuantities basinQuantities) {
		
	}
	
	@Override
	void addChange(hms.model.TimeStep timeStep) {
		
	}
	
	@Override
	void clearAll() {
		
	}
	
	@Override
	void removeItem(BasinQuantities basinQuantities) {
		
	}
	
	@Override
	void removeChange(hms.model.TimeStep timeStep) {
		
	}

}
