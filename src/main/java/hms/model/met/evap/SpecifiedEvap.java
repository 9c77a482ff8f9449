/*
 * Tags a basin component as specified ET; update does nothing, so the value comes only from
 * setValue.
 */
package hms.model.met.evap;

import hms.model.basin.BasinBase;

public class SpecifiedEvap extends EvapComponent{

	public SpecifiedEvap(BasinBase basin) {
		super(basin);
	}

	@Override
	public EtType getMethod() {
		return EtType.SPECIFIED_ET;
	}

	@Override
	public void update(EtMethod et) {
		//no-op
	}

}
