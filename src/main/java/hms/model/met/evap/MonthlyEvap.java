/*
 * Tags a basin component as monthly evaporation; update does nothing, so the value changes only
 * through setValue.
 */
package hms.model.met.evap;

import hms.model.basin.BasinBase;

public class MonthlyEvap extends EvapComponent
{
	public MonthlyEvap(BasinBase basin)
	{
		super(basin);
	}

	/**
	 * Returns the method type.
	 * 
	 * @return Monthly
	 */
	public EtType getMethod()
	{
		return EtType.MONTHLY_EVAP;
	}

	public void update(EtMethod et)
	{
	}
}
