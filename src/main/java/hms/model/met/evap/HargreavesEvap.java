/*
 * Tags a basin component as Hargreaves; update ignores the record, so only setValue changes the
 * value.
 */
package hms.model.met.evap;

import hms.model.basin.BasinBase;

public class HargreavesEvap extends EvapComponent {

	public HargreavesEvap(BasinBase basin2) {
		super(basin2);
			
	}
	
	public EtType getMethod() {
		return EtType.HARGREAVES;
	}

	@Override
	public void update(EtMethod et) {
		//no-op
	}

}
