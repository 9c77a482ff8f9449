package hms.model.basin.routing;

import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;
import hms.model.basin.ChannelShape;

/**
 * Class used to represent shaped channel cross sections in a reach.
 *
 */
public class ShapedChannel extends HydraulicSection
{
	private ChannelShape shape;
	private double sideSlope;
	private double bottomWidth;
	private double exponent;
	private boolean computed;

	/**
	 * Computes coefficients for specified shape.
	 */
	@Override
	protected void computeCoefficients()
	{
		double a = 0.0;
		double b = 0.0;

		// The coefficients fit flow = a * area^b; b depends on the shape and the last branch fits
		// it.
		final ChannelShape shape = getShapeType();

		final double length = getBottomWidth();

		final double slope =  getSlope();

		if (shape.equals(ChannelShape.CIRCULAR))
		{
			final double exponent = getExponentValue();

			b = 1.25;
			// The circular branch uses getExponentValue, which returns the bottom width field, as
			// the diameter.
			a = 0.503 / length * Math.pow(exponent, 1.0 / 6.0) * Math.sqrt(slope);
		}
		else if (shape.equals(ChannelShape.TRIANGLE))
		{
			b = 4.0 / 3.0;
			final double d = 1.0 / 3.0;
			final double s = getSideSlope();
			a = 0.63 / length * Math.pow(s / (1.0 + s * s), d) * Math.sqrt(slope);

		}
		else if (shape.equals(ChannelShape.DEEP))
		{
			b = 4.0 / 3.0;
			a = 0.48 / length * Math.sqrt(slope);

		}
		else if (shape.equals(ChannelShape.RECTANGLE))
		{
			b = 5.0 / 3.0;
			// The rectangle uses getBottomWidth2 for its width, while length comes from
			// getBottomWidth.
			a = 1.0 / length * Math.pow(getBottomWidth2(), -2.0 / 3.0) * Math.sqrt(slope);

		}
		else
		{
			final double s = getSideSlope();
			final double area = 2.0 * Math.sqrt(1.0 + s * s);
			final double bottom = getBottomWidth2();

			// Two sample depths, 0.15 and 1.5, fit the exponent; the answer depends on these
			// values.
			final double d1 = 0.15;
			final double d2 = 1.5;

			final double x1 = (bottom + s * d1) * d1;
			final double x2 = (bottom + s * d2) * d2;

			b = 5.0 / 3.0;

			final double p1 = Math.pow(1.0 / (bottom + d1 * area), b - 1.0);
			final double p2 = Math.pow(1.0 / (bottom + d2 * area), b - 1.0);

			final double f1 = Math.pow(x1, b) * p1;

			final double f2 = Math.pow(x2, b) * p2;

			final double logf = Math.log10(f2) - Math.log10(f1);

			final double logx = Math.log10(x2) - Math.log10(x1);

			// exponent fitted between two sample depths
			b = logf / logx;

			// k makes the fitted law pass exactly through the second sample.
			final double k = f2 / Math.pow(x2, b);

			a = 1.0 / length * k * Math.sqrt(slope);
		}

		setCoeffA(a);
		setCoeffB(b);
		// Clearing dirty here stops getCoeffA and getCoeffB from computing again until a setter
		// marks it.
		setDirty(false);
	}

	/**
	 * Returns side slope.
	 * 
	 * @return side slope
	 *
	 */
	public double getSideSlope()
	{
		return this.sideSlope;
	}

	/**
	 * Sets side slope.
	 * 
	 * @param slope
	 *			Side slope value.
	 * 
	 *
	 */
	public void setSideSlope(final double slope)
	{
		this.sideSlope = slope;
		setDirty(true);
	}

	/**
	 * Sets bottom width.
	 * 
	 * @param value Bottom width
	 *
	 */
	public void setBottomWidth2(final double value)
	{
		this.bottomWidth = value;
		setDirty(true);
	}

	/**
	 * Return bottom width field.
	 * 
	 * @return bottom width
	 *
	 */
	public double getBottomWidth2()
	{
		return this.bottomWidth;
	}

	/**
	 * Returns the bottom width field; used as the diameter for circular shapes.
	 * 
	 * @return bottom width
	 *
	 */
	public double getExponentValue()
	{
		return this.bottomWidth;
	}

	/**
	 * returns the channel shape
	 * 
	 * @return
	 *
	 */
	public ChannelShape getShapeType()
	{
		return this.shape;
	}

	/**
	 * sets the channel shape
	 * 
	 * @param shape
	 *
	 */
	public void setShapeType(final ChannelShape shape)
	{
		this.shape = shape;
		setDirty(true);
	}

	/**
	 * Retrieves the value of the exponent
	 * 
	 * @return
	 *
	 */
	public double getExponent()
	{
		return this.exponent;
	}

	/**
	 * Sets exponent.
	 * 
	 * @param value Exponent
	 *
	 */
	public void setExponent(final double value)
	{
		// Unlike the other setters this does not mark the coefficients dirty.
		this.exponent = value;
	}

	/**
	 * determines if the channel has been computed
	 * 
	 * @return
	 *
	 */
	public boolean isComputed()
	{
		return this.computed;
	}

	/**
	 * sets the computed state
	 * 
	 * @param state values for setCompute are true or false
	 *
	 */
	public void setComputed(final boolean state)
	{
		this.computed = state;
	}

	/**
	 * Fits the channel coefficients to the given target flow.
	 * 
	 * @param stepSize
	 * 			Time step in minutes.
	 * @param targetFlow
	 * 			Target flow.
	 *
	 */
	public void fitToTarget(final int stepSize, final double targetFlow)
	{
		final RouteState owner = getOwner();

		if (owner instanceof ReachRouter)
		{
			// Use U panel to fit the channel

			final ReachRouter u = (ReachRouter)owner;

			final BasinElement me = u.getRoutingMethod();

			// Depth is computed for half the target flow.
			double depth = me.getDepthFromStorage(targetFlow / 2.0);

			if (depth < 0.0)
			{
				// no usable depth for this flow
				return;
			}

			double p = me.getStorageWidth(depth);

			final intContainer theCount = new intContainer();

			final doubleContainer theScale = new doubleContainer();

			// estimateSteps fills theCount and theScale; only the count is used after.
			ExplorerTreeModel.estimateSteps(p, me, stepSize, theCount, theScale);

			p = ExplorerTreeModel.computeFactor(p, me, stepSize, theCount.value);

			final int stepCount = theCount.value;

			allocateSamples(stepCount);

			u.initialize(me.getLengthValue().getSiValue().value(), stepCount);

			u.setMaxStep(p);
		}

		else
		{
			// Fit from the power-law coefficients

			final double k = getCoeffA();

			final double n = getCoeffB();

			// The wave speed is dQ/dA = k n A^(n-1) at the area A = (Q / k)^(1/n) that carries the
			// target flow.
			this.splitIntoSegments(stepSize, k * n * Math.pow(Math.pow(targetFlow / k, 1.0 / n), n - 1.0));
		}
	}

	/**
	 * Splits the reach into segments and allocates the samples.
	 * 
	 * @param totalFlow
	 * 			Time step in minutes.
	 * @param nSegments
	 * 			Wave speed used to size the segments.
	 *
	 */
	protected void splitIntoSegments(final int totalFlow, final double nSegments)
	{
		// The step is in minutes; times 60 gives seconds.
		final double timeStep = totalFlow * 60;

		final double length = getReachLength();

		// segments = L / (c * min(dt, L / (3c))) rounded; e.g. L = 1000, c = 2, dt = 600 gives
		// min(600, 166.5) and 3 segments.
		int segments = (int)(length / (nSegments * Math.min(timeStep, 0.333 * (length / nSegments)))
				+ 0.5);

		// The point count sets the least number of segments.
		if (segments < getPointCount())
		{
			segments = getPointCount();
		}


		// One sample per segment boundary, so segments + 1.
		this.allocateSamples(segments + 1);

		final double deltaX = length / segments;

		this.setIterations(segments);

		this.setStep(deltaX);
		
		// The scale is the segment length over the wave speed, a travel time per segment.
		this.setScale(this.getStep() / nSegments);

	}
}
