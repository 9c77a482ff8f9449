package hms.model.met.evap;

import hms.model.basin.BasinBase;

/**
 * Base for one basin's evapotranspiration method. Subclasses store their computed rate through
 * setValue; getValue returns 0 until then.
 */
public abstract class EvapComponent
{
	private double value;

	private final BasinBase basin;

	/**
	 * Constructor requires a basin object, so methods can access and retrieve values.
	 * 
	 * @param basin
	 */
	public EvapComponent(BasinBase basin)
	{
		this.basin = basin;
	}

	/**
	 * Releases resources held by the component.
	 */
	public void reset()
	{
	}

	/**
	 * @return EtType
	 */
	abstract public EtType getMethod();

	/**
	 * updates any needed parameters
	 * 
	 * @param met
	 *            The evapotranspiration record.
	 */
	abstract public void update(EtMethod met);

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	protected BasinBase getBasin()
	{
		return basin;
	}
}
