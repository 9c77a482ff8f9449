/*
 * Reuses the gridded Penman-Monteith computation unchanged for the non-gridded type, overriding
 * only the reported type.
 */
package hms.model.met.evap;

import hms.model.basin.BasinBase;

public class PenmanMonteithEvap extends GriddedPenmanMonteithEvap {

	public PenmanMonteithEvap(BasinBase basin) {
		super(basin);
	}

	public EtType getMethod()
	{
		return EtType.PENMAN_MONTEITH;
	}
}
