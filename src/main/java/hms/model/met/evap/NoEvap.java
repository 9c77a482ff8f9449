/*
 * Component for the no-evapotranspiration method; its value starts at zero and update never
 * changes it.
 */
package hms.model.met.evap;

import hms.model.basin.BasinBase;

public class NoEvap extends EvapComponent
{
	public NoEvap(BasinBase basin)
	{
		super(basin);

		setValue(0);
	}

	public EtType getMethod()
	{
		return EtType.NONE_EVAPOTRANS;
	}

	public void update(EtMethod et)
	{
		// no-op
	}
}
