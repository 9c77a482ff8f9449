package hms.model.basin.routing;

/**
 * Holds bounds, mean and spread for one section; only the lower bound is set by shown code.
 */
public class SectionStats
{
	private double lowerBound;
	private double upperBound;
	private double meanValue;
	private double spread;

	/**
	 * Section these statistics belong to.
	 */
	final HydraulicSection owner;

	/**
	 * Sole constructor.
	 * 
	 * @param owner
	 *           The section to which the methods of this object can be applied.
	 */
	public SectionStats(final HydraulicSection owner)
	{
		this.owner = owner;
	}

	/**
	 * Returns the lower bound.
	 * 
	 * @return lowerBound
	 *
	 */
	public double getLowerBound()
	{
		return this.lowerBound;
	}

	/**
	 * Sets the lower bound.
	 * 
	 * @param x
	 *			The lower bound value.
	 *
	 */
	public void setLowerBound(final double x)
	{
		this.lowerBound = x;
	}

	/**
	 * Returns the upper bound.
	 * 
	 * @return upperBound
	 *
	 */
	public double getUpperBound()
	{
		return this.upperBound;
	}

	/**
	 * Sets the upper bound.
	 * 
	 * @param x
	 *			The upper bound value.
	 *
	 */
	public void setUpperBound(final double x)
	{
		this.upperBound = x;
	}

	/**
	 * Returns the mean value.
	 * 
	 * @return The mean value as a double.
	 *
	 */
	public double getMeanValue()
	{
		return this.meanValue;
	}

	/**
	 * Sets the mean value.
	 * 
	 * @param x
	 *			The mean value.
	 *
	 */
	public void setMeanValue(final double x)
	{
		this.meanValue = x;
	}

	/**
	 * Returns the spread.
	 * 
	 * @return spread
	 *
	 */
	public double getSpread()
	{
		return this.spread;
	}

	/**
	 * Sets the spread.
	 * 
	 * @param x
	 *			The spread value.
	 *
	 */
	public void setSpread(final double x)
	{
		this.spread = x;
	}
}
