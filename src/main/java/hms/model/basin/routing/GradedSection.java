package hms.model.basin.routing;

/**
 * Class used to represent graded cross sections in a reach.
 *
 */
public class GradedSection extends HydraulicSection
{
	private double exponentValue;
	private double coefficientValue;

	/**
	 * Computes coefficients.
	 * 
	 **/
	@Override
	protected void computeCoefficients()
	{
		double a = 0.0, b = 0.0;

		final double bottom = getBottomWidth();

		final double slope = getSlope();

		b = 5.0 / 3.0;

		// Bottom width is a divisor, so zero gives infinity.
		a = 1.0 / bottom * Math.sqrt(slope);

		setCoeffB(b);

		setCoeffA(a);

		setDirty(false);
	}

	/**
	 * 
	 * @return exponent value
	 *
	 */
	public double getExponentValue()
	{
		return this.exponentValue;
	}

	/**
	 * Sets exponent value.
	 * 
	 * @param value 
	 * 			Exponent value.
	 *
	 */
	public void setExponentValue(final double value)
	{
		this.exponentValue = value;
	}

	/**
	 * 
	 * @return coefficient value
	 *
	 */
	public double getCoefficientValue()
	{
		return this.coefficientValue;
	}

	/**
	 * Sets coefficient value.
	 * 
	 * @param width 
	 * 			Coefficient value.
	 *
	 */
	public void setCoefficientValue(final double width)
	{
		this.coefficientValue = width;
	}

	/**
	 * Sizes the segments for the given depth and flow.
	 * 
	 * @param depth
	 * @param flow
	 *
	 */
	public void fitToFlow(final double depth, final double flow)
	{
		double lengthOfSegments;

		int nSegments;

		double deltaX;

		if (flow > 0.0)
		{
			final double k = getCoeffA();

			final double n = getCoeffB();

			final double l = getReachLength();

			// Scales flow by 0.001 before use.
			double q = flow * 0.001;

			final double r = q / depth;

			// The depth range is capped by the given depth.
			final double xmax = Math.min(depth, Math.pow(l * Math.pow(r, 1.0 - n) / k, 1.0 / n) / 3.0);

			final double x = Math.pow(0.5 * r * l, 1.0 / n);

			nSegments = (int)(l / (k / r * (Math.pow(x + r * xmax, n) - Math.pow(x, n))) + 0.5);

			// The point count sets the least number of segments.
			if (nSegments < getPointCount())
			{
				nSegments = getPointCount();
			}

			lengthOfSegments = l / nSegments;

			deltaX = k * n * Math.pow(q, n - 1.0);

			q = lengthOfSegments / deltaX;

			this.setScale(q);

			this.setIterations(nSegments);

			this.setStep(lengthOfSegments);

			this.allocateSamples(nSegments + 1);
		}
		else
		{
			// With no positive flow the whole reach is one step and the depth becomes the scale.
			this.setScale(depth);

			this.setIterations(1);

			this.setStep(this.getReachLength());

			this.allocateSamples(2);
		}
	}
}
