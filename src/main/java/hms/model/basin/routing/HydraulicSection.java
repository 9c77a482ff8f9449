package hms.model.basin.routing;

import hms.model.basin.channelloss.ReachFlowEvent;

/**
 * Base class for routing cross sections whose flow follows a power law
 * of the cross-sectional area.
 */
public abstract class HydraulicSection
{
	/** Reach length */
	private double reachLength;
	/**
	 * Only getBottomWidth reads this field.
	 */
	private double bottomWidth;
	/** Slope */
	private double slope;
	private int pointCount;
	private int iterations;
	private double depthStep;
	private double scaleFactor;
	/** Flow profile */
	private double[] profileDepths;
	private double coeffA;
	private double coeffB;
	/** Dirty flag; coefficients are recomputed when set */
	private boolean dirty;

	/**
	 * Owner of this section.
	 */
	private RouteState owner = null;

	/**
	 * Samples of cross-sectional areas.
	 */
	private double samples[];

	/**
	 * Statistics for storage. 
	 */
	private SectionStats stats = new SectionStats(this);

	/**
	 * Returns owner.
	 * 
	 * @return owner
	 *
	 */
	public RouteState getOwner()
	{
		return this.owner;
	}

	/**
	 * Sets owner.
	 * 
	 * @param owner Owner.
	 *
	 */
	public void setOwner(final RouteState owner)
	{
		this.owner = owner;
	}

	/**
	 * Computes routing coefficients for hydraulic cross-section.
	 *
	 */
	protected abstract void computeCoefficients();

	/**
	 * Return coefficient A.
	 * 
	 * @return coefficient A.
	 *
	 */
	public double getCoeffA()
	{
		// Coefficients are computed lazily when dirty.
		if (isDirty())
		{
			computeCoefficients();
		}

		return this.coeffA;
	}

	/**
	 * Sets coefficient A.
	 * 
	 * @param value Coefficient value.
	 *
	 */
	protected void setCoeffA(final double value)
	{
		this.coeffA = value;
	}

	/**
	 * Returns coefficient B.
	 * 
	 * @return coefficient B
	 *
	 */
	public double getCoeffB()
	{
		if (isDirty())
		{
			computeCoefficients();
		}

		return this.coeffB;
	}

	/**
	 * Sets coefficient B.
	 * 
	 * @param value Coefficient value.
	 * 
	 *
	 */
	protected void setCoeffB(final double value)
	{
		this.coeffB = value;
	}

	/**
	 * Determines if the cross-section is in a dirty state.
	 * 
	 * @return 
	 * 			true or false value.
	 *
	 */
	private boolean isDirty()
	{
		return this.dirty;
	}

	/**
	 * Sets dirty;
	 * 
	 * @param flag 
	 * 			Dirty flag.
	 *
	 */
	protected void setDirty(final boolean flag)
	{
		this.dirty = flag;
	}

	/**
	 * Returns reach length.
	 * 
	 * @return reach length
	 *
	 */
	public double getReachLength()
	{
		return this.reachLength;
	}

	/**
	 * Sets reach length.
	 * 
	 * @param reachLength 
	 * 			Reach length.
	 *
	 */
	public void setReachLength(final double reachLength)
	{
		this.reachLength = reachLength;
	}

	/**
	 * Returns slope.
	 * 
	 * @return slope
	 *
	 */
	public double getSlope()
	{
		return this.slope;
	}

	/**
	 * Sets slope.
	 * 
	 * @param slope 
	 * 			Slope value.
	 *
	 */
	public void setSlope(final double slope)
	{
		this.slope = slope;
		setDirty(true);
	}

	/**
	 * Returns bottom width.
	 * 
	 * @return bottom.
	 *
	 */
	public double getBottomWidth()
	{
		return this.bottomWidth;
	}

	/**
	 * Sets bottom.
	 * 
	 * @param x bottom value
	 *
	 */
	public void setBottomWidth(final double x)
	{
		this.bottomWidth = x;
		setDirty(true);
	}

	/**
	 * Returns point count.
	 * 
	 * @return point count.
	 *
	 */
	public int getPointCount()
	{
		return this.pointCount;
	}

	/**
	 * Sets point count.
	 * 
	 * @param pointCount Point count value.
	 *
	 */
	public void setPointCount(final int pointCount)
	{
		this.pointCount = pointCount;
	}

	/**
	 * Returns iterations.
	 * 
	 * @return iteration.
	 *
	 */
	public int getIterations()
	{
		return this.iterations;
	}

	/**
	 * Sets iterations.
	 * 
	 * @param iterations Iterations
	 *
	 */
	public void setIterations(final int iterations)
	{
		this.iterations = iterations;
	}

	/**
	 * Returns step.
	 * 
	 * @return step
	 *
	 */
	public double getStep()
	{
		return this.depthStep;
	}

	/**
	 * Set step.
	 * 
	 * @param step 
	 * 			Step value.
	 *
	 */
	public void setStep(final double step)
	{
		this.depthStep = step;
	}

	/**
	 * Sets scale.
	 * 
	 * @param scale 
	 * 			Scale value.
	 *
	 */
	public void setScale(final double scale)
	{
		this.scaleFactor = scale;
	}

	/**
	 * Allocates samples.
	 * 
	 * @param n number of samples
	 *
	 */		
	protected void allocateSamples(final int n)
	{
		this.samples = new double[n];
	}

	/**
	 * Return samples
	 * 	
	 * @return samples.	
	 *
	 */	
	protected double[] getSamples()
	{
		return this.samples;
	}


	/**
	 * Fits hydraulic section to a profile of flows.
	 * 
	 * @param crossSectionAreas
	 * 			Array of flow values.
	 *
	 */
	public void setProfile(final double[] crossSectionAreas)
	{
		// The array passed in is kept as the profile, not copied; fillProfile later writes into
		// it.
		this.profileDepths = crossSectionAreas;
		final int inCount = crossSectionAreas.length;
		final double areas[] = new double[inCount];
		final double samples[] = getSamples();
		// allocateSamples must have been called first; samples come from it.
		final int sampleCount = samples.length;
		final int endIndex = sampleCount - 1;
		final double[] inFlow = new double[sampleCount];
		int i1, i2;
		double p, s;
		final RouteState owner = getOwner();

		if (owner instanceof ReachRouter)
		{
			final BasinElement channel = ((ReachRouter)owner).getRoutingMethod();

			for (i1 = 0; i1 < inCount; i1++)
			{
				s = crossSectionAreas[i1];
				p = channel.getDepthFromStorage(s);
				areas[i1] = channel.getFlowArea(p);
			}

			s = areas[0];

			p = crossSectionAreas[0];
			inFlow[0] = crossSectionAreas[0];
			samples[0] = areas[0];

			// Interior samples interpolate linearly between input areas; with one input all values
			// are the same.
			for (i1 = 1; i1 < endIndex; i1++)
			{
				if (inCount > 1)
				{
					i2 = (int)(i1 * (double)(inCount - 1) / endIndex);

					samples[i1] = areas[i2] + (i1 * (inCount - 1) / (double)endIndex - i2)
							* (areas[i2 + 1] - areas[i2]);
					inFlow[i1] = crossSectionAreas[i2] + (i1 * (inCount - 1) / (double)endIndex - i2)
							* (crossSectionAreas[i2 + 1] - crossSectionAreas[i2]);
				}
				else
				{
					samples[i1] = s + (i1 - 1) / (double)endIndex * (areas[0] - s);
					inFlow[i1] = p + (i1 - 1) / (double)endIndex * (crossSectionAreas[0] - p);
				}
			}

			// The last sample is set to the last input, overwriting nothing else.
			inFlow[sampleCount - 1] = crossSectionAreas[inCount - 1];
			samples[sampleCount - 1] = areas[inCount - 1];
		}
		else
		{
			final double k = getCoeffA();

			final double n = getCoeffB();

			for (i1 = 0; i1 < inCount; i1++)
			{
				// Inverts flow = k A^n to get A = (Q / k)^(1/n).
				areas[i1] = Math.pow(crossSectionAreas[i1] / k, 1.0 / n);
			}

			s = areas[0];
			inFlow[0] = crossSectionAreas[0];
			samples[0] = areas[0];

			for (i1 = 1; i1 < endIndex; i1++)
			{
				double area;

				if (inCount > 1)
				{
					final int j = (int)(i1 * (double)(inCount - 1) / endIndex);

					area = areas[j]
							+ (i1 * (double)(inCount - 1) / endIndex - j) * (areas[j + 1] - areas[j]);
				}
				else
				{
					area = s + (i1 - 1) / (double)endIndex * (areas[0] - s);
				}

				// Interior flows are rebuilt from interpolated areas instead of interpolated
				// flows.
				inFlow[i1] = k * Math.pow(area, n);
				samples[i1] = area;
			}

			inFlow[sampleCount - 1] = crossSectionAreas[inCount - 1];
			samples[sampleCount - 1] = areas[inCount - 1];
		}

		// The owner must be set, or this throws.
		final ReachFlowEvent reachEvent = this.owner.getStorageMethod();

		if (reachEvent != null)
		{
			reachEvent.setTimeStepFactor(endIndex);
		}

		double avgArea = 0.0;

		double a1 = areas[0];

		for (i1 = 1; i1 < inCount; i1++)
		{
			final double a2 = areas[i1];

			avgArea += 0.5 * (a1 + a2);

			a1 = a2;
		}

		// Trapezoid mean area times reach length; a single input uses its own area.
		avgArea = this.getReachLength() * (inCount > 1 ? avgArea / (inCount - 1) : areas[0]);

		getStats().setLowerBound(avgArea);

		if (owner instanceof ReachRouter)
		{
			final double[] outFlow = new double[endIndex];

			((ReachRouter)owner).setInitialArrays(inFlow, outFlow);
		}
	}

	/**
	 * Returns area stats.
	 * 
	 * @return Stats for storage estimate.
	 *
	 */	
	public SectionStats getStats()
	{
		return this.stats;
	}

	/**
	 * Returns the reach length times the mean of the sampled areas.
	 * 
	 * @return Reach length times mean area.
	 *
	 */
	public double computeMeanArea()
	{
		final double[] areas = this.samples;

		final int n = areas.length;

		double avgArea = 0;

		for (int i = 1; i < n; i++)
		{
			avgArea += 0.5 * (areas[i] + areas[i - 1]);
		}

		// Fewer than two samples divides by zero.
		return this.getReachLength() * avgArea / (n - 1);
	}

	/**
	 * Compute flows for the given areas.
	 * 
	 * @param depths
	 * 			Area values in array of double.
	 *
	 */
	protected void fillProfile(final double[] depths)
	{
		final double[] outFlows = this.profileDepths;

		final double a = getCoeffA();

		final double b = getCoeffB();

		final int numberOfFlows = outFlows.length;
		final int numberOfDepths = depths.length;

		final int maxDepth = numberOfDepths - 1;

		// The first entry is written again by the loop at i = 0.
		outFlows[0] = a * Math.pow(depths[0], b);

		if (numberOfFlows > 1)
		{
			for (int i = 0; i < numberOfFlows - 1; i++)
			{
				final double step = (double)(i * maxDepth) / (numberOfFlows - 1);

				final int index = (int)step;

				outFlows[i] = a * Math.pow(depths[index] + (((i * maxDepth)
						/ (double)(numberOfFlows - 1)) - index) * (depths[index + 1] - depths[index]), b);
			}
		}

		// The last flow uses the last depth exactly.
		outFlows[numberOfFlows - 1] = a * Math.pow(depths[numberOfDepths - 1], b);
	}

	/**
	 * Returns flows.
	 * 
	 * @return flows
	 *
	 */
	protected double[] getProfile()
	{
		return this.profileDepths;
	}
}
