package hms.model.met.evap;

import hms.model.basin.BasinBase;

/**
 * Class which provides a basin ET component for assigned annual amounts of evaporation.
 */
public class AnnualEvap extends EvapComponent
{

	public AnnualEvap(BasinBase basin)
	{
		super(basin);	
	}

	/**
	 * Returns the method type.
	 * 
	 * @return Annual
	 */
	public EtType getMethod()
	{
		return EtType.ANNUAL_EVAP;
	}

	/**
	 * Makes no change; the stored value stays as last set through setValue.
	 */
	@Override
	public void update(EtMethod et)
	{
		//no-op
	}
}
