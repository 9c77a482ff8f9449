package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.RouteMethod;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent circular channel cross sections in a stream/reach.
 */
public class CircularSection extends BasinElement
{
	/**
	 * Reach length is bounded to 10 through 200000 in medium length units (metres or feet),
	 * carried with 4 significant places.
	 */
	private static final ModelParameter lengthParam = new ModelParameter(ChannelParameter.LENGTH,
			new ParameterValue(10.0, 200000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	
	/**
	 * Energy slope is dimensionless and bounded to 1.0e-5 through 0.8; a zero slope would lie
	 * outside the range.
	 */
	private static final ModelParameter energySlopeParam = new ModelParameter(ChannelParameter.ENERGY_SLOPE,
			new ParameterValue(1.0e-5, 0.8, 4, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));
	
	/**
	 * The lower bound of zero admits a zero diameter, which validate does not reject when it lies
	 * in range; areas and flows then come out zero.
	 */
	private static final ModelParameter diameterParam = new ModelParameter(ChannelParameter.DIAMETER,
			new ParameterValue(0.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

	private static final ModelParameter manningsParam = new ModelParameter(ChannelParameter.MANNINGS_N,
			new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * Specifies the different model parameters for circular channels.
	 */
	private static List<Parameter<?>> paramList = new ArrayList<Parameter<?>>();

	/**
	 * The order here sets the order of paramList: diameter, energy slope, length, Manning's n.
	 */
	static
	{
		paramList.add(diameterParam);
		paramList.add(energySlopeParam);
		paramList.add(lengthParam);
		paramList.add(manningsParam);
	}

	/** Diameter */
	private ModelParameter diameter;
	/** Number of flows that exceeded the full-section limit since the last check */
	private int overflowCount;
	/** Diameter value used in the section computations */
	private double topWidth;

	/**
	 * @param parent
	 * @param other
	 */
	public CircularSection(Route parent, CircularSection other)
	{
		super(parent, other);
		// Copies the other section's diameter parameter rather than sharing it, so edits to one do
		// not reach the other.
		this.diameter = new ModelParameter(other.getDiameter());
		// A copied section starts with no pending overflows, whatever the source had counted.
		this.overflowCount = 0;
	}

	/**
	 * Constructor for circularChannel.
	 * 
	 * @param parent Route
	 * @param other BasinElement
	 */
	public CircularSection(Route parent, final BasinElement other)
	{
		super(parent, other);

		// Every parameter is sized to the parent route's step count so it can hold one value per
		// step.
		int size = parent.getStepCount();

		initParams(size);

		// A null source leaves length, slope and roughness at their new defaults; the diameter is
		// never taken from the source, since it may not be circular.
		if (other != null)
		{
			this.primaryParameter.setValue(other.getLengthValue());

			this.tertiaryParameter.setValue(other.getEnergySlopeValue());

			this.secondaryParameter.setValue(other.getRoughnessValue());
		}

		this.overflowCount = 0;
	}

	/**
	 * Creates a CircularChannel with the specified size.
	 * 
	 * @param size
	 */
	public CircularSection(int size)
	{
		super(size);

		initParams(size);

		this.overflowCount = 0;
	}

	/**
	 * Initializes parameters.
	 * 
	 * @param size Size passed to the parameters.
	 */
	private void initParams(int size)
	{
		this.primaryParameter = new ModelParameter(lengthParam, size);
		this.tertiaryParameter = new ModelParameter(energySlopeParam, size);
		this.diameter = new ModelParameter(diameterParam, size);
		this.secondaryParameter = new ModelParameter(manningsParam, size);
	}

	/**
	 * @see hms.model.basin.routing.BasinElement#getShape()
	 */
	@Override
	public ChannelShape getShape()
	{
		return ChannelShape.CIRCULAR;
	}

	/**
	 * Returns diameter parameter.
	 * 
	 * @return diameter
	 */
	private ModelParameter getDiameter()
	{
		return this.diameter;
	}

	/**
	 * Return value of diameter field.
	 * 
	 * @return value of diameter field
	 */
	public ParameterValue getDiameterValue()
	{
		this.lock.lock();
		
		try
		{
			// Returns a new ParameterValue, so callers cannot change the stored diameter through
			// the result.
			return new ParameterValue(this.getDiameter().getValue());
		}
		finally
		{
			this.lock.unlock();
		}
	}

	/**
	 * Sets the diameter from a string under the element lock; the int result is whatever
	 * applyString reports.
	 */
	public int setDiameterByName(String valueName)
	{
		this.lock.lock();
		
		try
		{
			return setParameterFromString(this.getDiameter(), valueName);
		}
		finally
		{
			this.lock.unlock();
		}

	}

	/**
	 * Sets diameter to the specified double.
	 * 
	 * @param hd Value to set.
	 * @return result of the update
	 */
	public int setDiameter(final HecDouble hd)
	{
		this.lock.lock();
		
		try
		{
			return setParameterValue(this.getDiameter(), hd);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	/**
	 * @see hms.model.basin.routing.BasinElement#setCoefficientIndex(int)
	 */
	@Override
	public synchronized void resize(int step)
	{
		// The diameter index is set before the base class indexes its own parameters for the same
		// step.
		this.getDiameter().setIndex(step);

		super.resize(step);
	}

	/**
	 * Copies specified channel's values to this one.
	 * 
	 * @param source Channel whose values to copy.
	 */
	@Override
	public synchronized void copyFrom(final BasinElement source)
	{
		// A source of any other shape is ignored and nothing is copied, including the base fields.
		if (source.getShape() == ChannelShape.CIRCULAR)
		{
			super.copyFrom(source);

			CircularSection cheatSource = (CircularSection)source;

			// The diameter and Manning's n are set again after super.copyFrom, so these two always
			// come from the circular source.
			this.setDiameter(cheatSource.getDiameterValue().toHecDouble());
			this.setMannings(cheatSource.getManningsValue().toHecDouble());
		}
	}

	/**
	 * Writes channel.
	 * 
	 * @param out Print writer to write to.
	 * @see hms.model.basin.routing.BasinElement#printSummary(java.io.PrintWriter)
	 */
	@Override
	public synchronized void printSummary(final PrintWriter out)
	{
		super.printSummary(out);
		this.getDiameter().write(out);
	}

	/**
	 * Reads channel.
	 * 
	 * @param lines Parsed lines.
	 * @see hms.model.basin.routing.BasinElement#applyParameterRecords(java.util.List)
	 */
	@Override
	public void applyParameterRecords(final List<ParsedLine> lines)
	{
		// A single holder is reused for every "width" line; each such line overwrites the
		// diameter.
		ParameterValue wParam = new ParameterValue();

		int nLines = lines.size();

		for (int i = 0; i < nLines; i++)
		{
			ParsedLine line = lines.get(i);

			// Lines already used by other readers are skipped, and every line handled here is
			// marked used so later readers skip it.
			if (!line.used)
			{
				ChannelParameter channelParam = ChannelParameter.parse(line.key);

				switch (channelParam)
				{
					case DIAMETER:
						this.setDiameter(new HecDouble(line.value));
						line.used = true;

						break;

					case LENGTH:
						this.setLength(new HecDouble(line.value));
						line.used = true;

						break;

					case ENERGY_SLOPE:
						this.setEnergySlope(new HecDouble(line.value));
						line.used = true;

						break;

					case MANNINGS_N:
						this.setMannings(new HecDouble(line.value));
						line.used = true;

						break;
					

					default:
						break;
				}

				if (!line.used)
				{
					// A "width" key is accepted as the diameter, read with 2 as the setFromString
					// argument; it applies only when no channel parameter matched.
					if (line.key.equalsIgnoreCase("width"))
					{
						line.used = true;
						wParam.setFromString(line.value, 2);
						this.setDiameter(wParam.toHecDouble());
					}
				}
			}
		}
	}

	/**
	 * Validates the channel.
	 * 
	 * @return Number of errors.
	 * @see hms.model.basin.routing.BasinElement#validate()
	 */
	@Override
	public int validate()
	{
		// Diameter errors are added to the base class count; the basin name is the single argument
		// for both messages.
		int errors = super.validate();

		Object[] args = new Object[1];
		args[0] = this.getContext().getBasin().getName();

		ParameterValue d = this.getDiameter().getValue();

		if (!d.isDefined())
		{
			this.getContext().reportError(41063, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errors++;
		}
		else if (d.getRangeStatus() != 0)
		{
			this.getContext().reportError(41064, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errors++;
		}
		else
		{
			// topWidth is refreshed only when the diameter is defined and in range, so a failed
			// validation keeps the previous value.
			this.topWidth = d.getSiValue().value();
		}
		
		return errors;
	}

	/** The length and the diameter are typed in the reach's units. */
	@Override
	public void setUnitSystem(final int unitSystem)
	{
		super.setUnitSystem(unitSystem);
		this.getDiameter().setUnitSystem(unitSystem);
	}

	/**
	 * 
	 * @see hms.model.basin.routing.BasinElement#refresh()
	 */
	@Override
	public void refresh()
	{
		super.refresh();

		// Copies the current diameter into topWidth without range checks; the geometry methods
		// read only topWidth.
		this.topWidth = this.getDiameter().getValue().getSiValue().value();
	}

	/** 
	 * @see hms.model.basin.routing.BasinElement#consumeOverflow()
	 */
	@Override
	public boolean isAvailable()
	{
		boolean overflow = false;

		// Reports whether depthFromFlow hit the full-section limit since the last call, and always
		// resets the count.
		if (this.overflowCount > 0)
		{
			overflow = true;
		}

		this.overflowCount = 0;

		return overflow;
	}

	/**
	 * Function for computing area from depth.
	 * 
	 * This method receives a value representing the depth and computes the area.
	 * 
	 * @param depth
	 *			The value of the depth being passed.
	 * @return
	 *			Returns the calculated area from depth.
	 */
	@Override
	public double getFlowArea(final double depth)
	{
		// Zero and negative depths give zero area.
		if (depth <= 0.0)
		{
			return 0.0;
		}

		double r = this.topWidth / 2.0;

		double area;

		// Below full depth this is the circular segment area r^2 (theta - sin theta) / 2; e.g. D =
		// 2, depth = 1 gives theta = pi and area = pi/2, half the circle.
		if (depth < this.topWidth)
		{
			final double theta = 2.0 * Math.acos((r - depth) / r);

			area = r * r * (theta - Math.sin(theta)) / 2.0;
		}
		else
		{
			// A depth at or above the diameter gives the full circle area pi r^2.
			area = Math.PI * r * r;
		}
		
		return area;
	}

	/**
	 * 
	 * @see hms.model.basin.routing.BasinElement#getTopWidth(double)
	 */
	@Override
	public double getTopWidth(final double depth)
	{
		// The chord 2 sqrt(D y - y^2) applies only for 0 < y < D; dry and full sections both give
		// zero width.
		return (depth > 0.0 && depth < this.topWidth) ? 
			2.0 * Math.sqrt(this.topWidth * depth - depth * depth) : 0.0;
	}

	/**
	 * Determines the wetted perimeter from the depth of the water.  Returns the value as a double.
	 * 
	 * @param depth
	 * 			The depth of the water used to compute wet perimeter.
	 * @return
	 * 			The value for the wet perimeter returned from this computation.
	 */
	@Override
	public double getWettedPerimeter(final double depth)
	{
		double perimeter = 0.0;
		
		if (depth > 0.0)
		{
			if (depth < this.topWidth)
			{
				final double r = this.topWidth / 2.0;

				// Arc length r * theta; e.g. D = 2, depth = 1 gives r = 1, theta = pi, perimeter
				// pi.
				perimeter = r * 2.0 * Math.acos((r - depth) / r);
			}
			else
			{
				// At or above full depth the perimeter is the whole circumference pi D.
				perimeter = Math.PI * this.topWidth;
			}
		}
		
		return perimeter;
	}

	/**
	 * Manning's equation coefficient for the circular section.
	 */
	private double flowCoefficient()
	{
		// Divides by Manning's n, so a zero roughness gives infinity; the 0.25 power of area in
		// flowFromDepth uses this coefficient.
		final double c = 0.541079;

		return c / getManningsNValue() * Math.sqrt(getTertiaryValue()) * Math.pow(this.topWidth, 1.0 / 6.0);
	}

	/**
	 * Function for the computation of flow based on depth.
	 * 
	 * @param depth
	 * 			Depth to use in the flow calculations in double format.
	 * @return
	 * 			The calculated flow is returned as a double.
	 */
	@Override
	public double getCelerity(final double depth)
	{
		if (depth <= 0.0)
		{
			return 0.0;
		}

		final double a = getFlowArea(depth);

		// Flow is the coefficient times area to the 0.25 power; depthFromFlow inverts this with
		// the 0.8 power.
		return flowCoefficient() * Math.pow(a, 0.25);
	}

	/**
	 * Returns scaled Manning's equation flow value for specified depth.
	 * 
	 * @param depth Depth to use to compute a flow.
	 * @return Scaled flow value.
	 *
	 */
	@Override
	public double getStorageWidth(final double depth)
	{
		if (depth <= 0.0)
		{
			return 0.0;
		}

		final double a = getFlowArea(depth);

		// The same flow expression scaled by a constant factor of 1.25.
		return flowCoefficient() * 1.25 * Math.pow(a, 0.25);
	}

	/**
	 * Returns depth for the specified flow.
	 * 
	 * Beginning depth is 30% of the top width.
	 * 
	 * @param flow Flow value to determine a depth for.
	 * @return Computed depth.
	 *
	 */
	@Override
	public double getDepthFromStorage(final double flow)
	{
		double d = 0.0;
		final double k = flowCoefficient();
		// Target area from the flow: (flow / k)^0.8.
		final double a = Math.pow(flow / k, 0.8);
		// critArea is 0.65 D^2; e.g. D = 2 gives 2.6. Above it no iteration is done.
		final double critArea = 0.65 * this.topWidth * this.topWidth;

		int iterations = 0;
		double resid = 0.0;

		if (a > critArea)
		{
			// The depth is clamped to 0.771 D and counted as an overflow, which consumeOverflow
			// then reports once.
			d = 0.771 * this.topWidth;

			this.overflowCount++;
		}
		else
		{
			double radius = .5 * this.topWidth;
			
			// initial guess
			double guess = .3 * this.topWidth;

			// Newton iteration on the depth
			for (; iterations < maxIterations; iterations++)
			{
				// Segment area for depth guess: half circle minus the part set by the distance (r
				// - guess) from the centre.
				final double area = 0.5 * (Math.PI * radius * radius)
					- ((radius - guess) * Math.sqrt(radius * radius - Math.pow(radius - guess, 2.0))
					+ radius * radius * Math.asin((radius - guess) / radius));
				// The derivative of area with depth is the top width 2 sqrt(2 r y - y^2); a zero
				// guess makes it zero.
				d = guess - (area - a) / (2. * Math.sqrt(2.0 * radius * guess - guess * guess));

				resid = Math.abs(d - guess);

				// Stops once the depth changes by less than 0.001 in length units.
				if (resid < 0.001)
				{
					break;
				}

				guess = d;
			}

			// Running out of iterations is only counted; the last depth is still returned and the
			// largest residual kept.
			if (iterations == maxIterations)
			{
				dirtyCount++;

				if (resid > elapsedTime)
				{
					elapsedTime = resid;
				}
			}
		}

		// Newton steps can go below zero; the result is clamped so the depth is never negative.
		if (d < 0.0)
		{
			d = 0.0;
		}

		return d;
	}

	/**
	 * @see hms.model.basin.routing.BasinElement#onParameterChanged(hms.model.Parameter)
	 */
	@Override
	protected void onParameterChanged(final Parameter<?> param)
	{
		Route route = this.getContext();

		// An element with no route ignores parameter changes.
		if (route == null)
		{
			return;
		}

		if (param.getDescriptor() instanceof ChannelParameter)
		{
			ChannelParameter channelParam = (ChannelParameter)param.getDescriptor();

			switch (channelParam)
			{
				// Each parameter type is sent to a different route notification.
				case DIAMETER:
					route.applyAndNotifyStorage(param);
					break;

				case LENGTH:
					route.applyAndNotifyInflow(param);
					break;

				case ENERGY_SLOPE:
					route.applyAndNotifyOutflow(param);
					break;

				case MANNINGS_N:
					route.applyAndNotifyStage(param);
					break;

				default:
					// Only the four circular parameters are valid here; any other ChannelParameter
					// throws.
					throw new IllegalArgumentException("parameter type = " + channelParam);
			}
		}
	}

	/**
	 * @see hms.model.basin.routing.BasinElement#applyParameterValue(hms.model.Parameter, hec.heclib.util.HecDouble)
	 */
	@Override
	public int applyParameterValue(final Parameter<?> param, final HecDouble val)
	{
		int modified = 0;

		if (param.getDescriptor() instanceof ChannelParameter)
		{
			ChannelParameter channelParam = (ChannelParameter)param.getDescriptor();

			switch (channelParam)
			{
				case DIAMETER:
					this.setDiameter(val);
					modified++;
					break;

				case LENGTH:
					this.setLength(val);
					modified++;
					break;

				case ENERGY_SLOPE:
					this.setEnergySlope(val);
					modified++;
					break;

				case MANNINGS_N:
					this.setMannings(val);
					modified++;
					break;

				// Left and right roughness do not exist for a circular section; they are accepted
				// and ignored, and count as unmodified.
				case LEFT_MANNINGS_N:
					break;

				case RIGHT_MANNINGS_N:
					break;

				default:
					throw new IllegalArgumentException("parameter type = " + channelParam);
			}
		}

		return modified;
	}

	/**
	 * Applies the route method to the parameters.
	 * 
	 * @see hms.model.basin.routing.BasinElement#applyDepthMode(hms.model.basin.RouteMethod)
	 */
	@Override
	protected void applyDepthMode(final RouteMethod routeType)
	{
		this.lock.lock();
		
		try
		{
			super.applyDepthMode(routeType);
			
			((ChannelParameter)this.diameter.getDescriptor()).setRouteMethod(routeType);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	/**
	 * Returns parameter value.
	 * 
	 * @param param Parameter to get value of.
	 * @return Value of parameter in channel.
	 * @see hms.model.basin.routing.BasinElement#getParamValue
	 */
	@Override
	public ParameterValue getParameterValue(final Parameter<?> param)
	{
		ParameterValue pVal = new ParameterValue();

		if (param.getDescriptor() instanceof ChannelParameter)
		{
			ChannelParameter channelParam = (ChannelParameter)param.getDescriptor();

			switch (channelParam)
			{
				case DIAMETER:
					pVal = this.getDiameterValue();
					break;

				case ENERGY_SLOPE:
					pVal = this.getEnergySlopeValue();
					break;

				case LENGTH:
					pVal = this.getLengthValue();
					break;

				case MANNINGS_N:
					pVal = this.getManningsValue();
					break;

				// Left and right roughness return an empty ParameterValue rather than throwing.
				case LEFT_MANNINGS_N:
					break;

				case RIGHT_MANNINGS_N:
					break;

				default:
					throw new IllegalArgumentException("parameter type = " + channelParam);
			}
		}

		return pVal;
	}

	/**
	 * Returns list of fixed parameters in channel.
	 * 
	 * @return model parameters in this object
	 * @see hms.model.basin.routing.BasinElement#getFixedParams()
	 */
	@Override
	public List<ModelParameter> getOutputParameters()
	{
		return super.getOutputParameters();
	}

	/**
	 * Returns list of changeable parameters in channel, including the diameter.
	 * 
	 * @return the changing parameters in this class
	 * @see hms.model.basin.routing.BasinElement#getVariableParams()
	 */
	@Override
	public List<Parameter<?>> getParameterList()
	{
		List<Parameter<?>> list = super.getParameterList();
		// The diameter is appended to the list returned by the base class.
		list.add(this.getDiameter());

		return list;
	}

	/**
	 * Returns list of parameters present in channel.
	 * 
	 * @return parameter
	 * @see hms.model.basin.routing.BasinElement#getParams()
	 */
	@Override
	public List<ModelParameter> getDefaultParameters()
	{
		return super.getDefaultParameters();
	}
}
