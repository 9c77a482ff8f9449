/*
 * Computes overflow across a level dam top for a reservoir from three per-structure parameters:
 * the overflow coefficient (held in the inherited model field), the top length and the top
 * elevation. Values enter through the setters, readDetails, copyFrom or validateDouble, and
 * getParameterCount checks them. onPrepare caches their SI values and pushes them into the
 * inherited data object. getFlowForStage and getBottomElevation read only those cached fields, so
 * onPrepare must run after any edit and before computing. Edits reach observers through applyTo,
 * which forwards each change to every LevelTopControl listener.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This element models the flow over the top of a level dam.
 *
 */
public class DamTopElement extends DamTopOutletBase
{
	/**
	 * Logs the cast failure in getParameterCount when the basin element is not a Reservoir.
	 */
	private static final Logger logger =
		Logger.getLogger(DamTopElement.class.getName());

	/**
	 * Template for the overflow coefficient, labelled M^0.5/S or FT^0.5/S. The constructor copies
	 * it into the inherited model field for the reservoir's unit system.
	 */
	private static final ModelParameter overflowCoefficientTemplate =
		new ModelParameter(
			LevelTopParameter.OVERFLOW_COEFFICIENT,
			new ParameterValue(
				0.0,
				100.0,
				4,
				UnitDimension.OTHER_DIMENSION,
				"M^0.5/S",
				"FT^0.5/S"));

	/**
	 * Template for the dam top elevation. Each instance copies it, and createParameter returns a
	 * copy of it when the type name matches.
	 */
	private static final ModelParameter topElevationTemplate =
		new ModelParameter(
			LevelTopParameter.TOP_ELEVATION,
			new ParameterValue(
				-100.0,
				10000.0,
				4,
				UnitDimension.LENGTH_MEDIUM,
				"M",
				"FT"));

	/**
	 * Template for the dam top length, copied into topLengthParameter by the constructor.
	 */
	private static final ModelParameter topLengthTemplate =
		new ModelParameter(
			LevelTopParameter.TOP_LENGTH,
			new ParameterValue(
				0.0,
				30000.0,
				4,
				UnitDimension.LENGTH_MEDIUM,
				"M",
				"FT"));

	/**
	 * Templates that createParameter searches by type name, in the order the static block adds
	 * them.
	 */
	private static List<Parameter<?>> parameterTemplates =
		new ArrayList<>();

	static
	{
		parameterTemplates.add(overflowCoefficientTemplate);
		parameterTemplates.add(topElevationTemplate);
		parameterTemplates.add(topLengthTemplate);
	}

	/**
	 * The length of the dam top.
	 */
	private ModelParameter topLengthParameter;

	/**
	 * The elevation of the dam top.
	 */
	private ModelParameter topElevationParameter;

	/**
	 * SI values cached by onPrepare for the flow routines. They stay 0.0 until onPrepare first
	 * runs.
	 */
	private double topLengthValue;
	private double topElevationValue;

	/**
	 * Builds fresh parameters from the templates in the reservoir's unit system. It then calls
	 * onStatusChange so the parameters and data use that same unit system.
	 */
	public DamTopElement(Reservoir reservoir)
	{
		super(reservoir);

		int unitSystem = reservoir.getUnitSystem();

		model =
			new ModelParameter(
				overflowCoefficientTemplate,
				unitSystem);
		
		topLengthParameter =
			new ModelParameter(topLengthTemplate, unitSystem);
		topElevationParameter =
			new ModelParameter(topElevationTemplate, unitSystem);
		onStatusChange(unitSystem);
	}

	/**
	 * Rebuilds the length and elevation parameters from the source structure. This constructor
	 * neither sets the coefficient nor calls onStatusChange.
	 */
	public DamTopElement(DamTopElement structure, Reservoir reservoir)
	{
		super(structure, reservoir);

		topLengthParameter =
			new ModelParameter(structure.getTopLengthParameter());
		topElevationParameter =
			new ModelParameter(structure.getTopElevationParameter());
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	@Override
	public void setStructureNumber(int index)
	{
		// Keeps all three parameter indexes equal to the structure number. createValue and
		// validateDouble act only when a parameter's index matches getStructureNumber().
		super.setStructureNumber(index);

		getModel().setIndex(index);
		getTopLengthParameter().setIndex(index);
		getTopElevationParameter().setIndex(index);
	}

	public int setTopLengthExpression(String expression)
	{
		// Parses the text as an expression into the top length parameter through the inherited
		// assignString, and returns its result.
		return assignString(getTopLengthParameter(), expression);
	}

	public int setTopLength(HecDouble value)
	{
		return assignValue(getTopLengthParameter(), value);
	}

	public int setTopElevationExpression(String expression)
	{
		return assignString(getTopElevationParameter(), expression);
	}

	public int setTopElevation(HecDouble value)
	{
		return assignValue(getTopElevationParameter(), value);
	}

	public int setTopElevationName(String text)
	{
		// Alias that treats the name text as a top elevation expression.
		return setTopElevationExpression(text);
	}

	public int setTopLengthName(String text)
	{
		return setTopLengthExpression(text);
	}

	@Override
	public synchronized void onStatusChange(int oldPrecision)
	{
		// The argument is used as the unit system of both top parameters and is also passed to
		// data.setDecimals. The constructor calls this with the reservoir's unit system.
		super.onStatusChange(oldPrecision);

		getTopLengthParameter().setUnitSystem(oldPrecision);
		getTopElevationParameter().setUnitSystem(oldPrecision);

		data.setDecimals(oldPrecision);
	}

	public ParameterValue getTopLength()
	{
		// Builds a new ParameterValue from the parameter while holding the inherited lock, so
		// callers receive a separate object rather than the parameter itself.
		lock.lock();
		try
		{
			return new ParameterValue(getTopLengthParameter().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getTopLengthParameter()
	{
		return topLengthParameter;
	}

	public ParameterValue getTopElevation()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getTopElevationParameter().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getTopElevationParameter()
	{
		return topElevationParameter;
	}

	@Override
	public StructureType getStructureType()
	{
		return StructureType.LEVEL_DAM_TOP;
	}

	@Override
	public int getParameterCount()
	{
		// Despite its name, validates the dam top and returns the error count, added to the base
		// count. Each failure is sent to the basin element's display list, with the structure
		// number and element name as message arguments.
		int errorCount = 0 + super.getParameterCount();

		Object[] parameters = new Object[2];

		parameters[0] = Integer.toString(getStructureNumber());
		parameters[1] = getBasinElement().getName();

		ParameterValue value0 = getTopLengthParameter().getParams();

		// An undefined length and a length with expression errors are reported under different
		// codes. At most one error is counted per parameter.
		if (!value0.isDefined())
		{
			getBasinElement().notifyError(
				40840,
				parameters,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (value0.getErrorCount() != 0)
		{
			getBasinElement()
				.notifyError(
					40841,
					parameters,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		ParameterValue value = getTopElevationParameter().getParams();

		if (!value.isDefined())
		{
			getBasinElement().notifyError(
				40842,
				parameters,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (value.getErrorCount() != 0)
		{
			getBasinElement()
				.notifyError(
					40843,
					parameters,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else
		{
			// The range check runs only when the elevation itself is valid. If the basin element
			// is not a Reservoir, the cast throws, a warning is logged and both range checks are
			// skipped.
			try
			{
				ReservoirEvent rb =
					((Reservoir) getBasinElement()).getRouteElement();
				double minElevation = rb.getMinElevation(2);
				// Skips this bound when getMinElevation returns the undefined marker. Otherwise,
				// for example, a minimum of 100 and a top of 95 in SI adds one error.
				if (minElevation != -3.4028234663852886E38)
				{
					double dTop = value.getSiValue().value();
					if (dTop < minElevation)
					{
						getBasinElement().notifyError(
							40845,
							parameters,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}

				// get the maximum elevation
				double maxElevation = rb.getMaxElevation(2);
				// compare this value with the maximum elevation
				if (maxElevation != -3.4028234663852886E38)
				{
					double dTop = value.getSiValue().value();
					if (maxElevation < dTop)
					{
						getBasinElement().notifyError(
							40844,
							parameters,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}
			}
			catch (ClassCastException cce)
			{
				logger.log(Level.WARNING, cce, cce::getMessage);
			}
		}
		return errorCount;
	}

	@Override
	public void onPrepare()
	{
		// Caches the SI values, then pushes the coefficient, elevation and length into data before
		// data.prepare(), so prepare sees all three.
		super.onPrepare();

		topLengthValue = getTopLengthParameter().getParams().getSiValue().value();
		topElevationValue = getTopElevationParameter().getParams().getSiValue().value();

		data.setCoefficient(getModel().getParams());
		data.setTopElevation(getTopElevationParameter().getParams());
		data.setTopLength(getTopLengthParameter().getParams());

		data.prepare();
	}

	/**
	 * Compute the flow and return it (Q)
	 * 		Q = CL*(Pool.stage-ModelTop)^1.5
	 * where:
	 * 		Q = flow
	 * 		C = dam top coefficient
	 * 		L = dam top length
	 * 		Pool.stage = water surface elevation
	 * 		ModelTop = dam top elevation
	 */
	@Override
	public double getFlowForStage(double h)
	{
		// if the stage is undefined then return
		if (h == -3.4028234663852886E38)
		{
			return -3.4028234663852886E38;
		}

		// instantaneous
		double dFlowRate = 0.0;

		// initialize safely, set flow = 0
		setFlowRate(0.0);
		// get the weir elevation
		double crest = topElevationValue;

		// determine the overflow height H
		double head = h - crest;
		// if the stage is below the weir elevation then flow is zero
		if (head > 0)
		{
			// compute the flow
			double b = topLengthValue;

			// When an outlet type is set, its width at the crest elevation is taken out of the
			// overflow length, floored at zero, and the reduced length is written into data. For
			// example, a length of 50 with a width of 5 gives b = 45.
			if (outletType != null)
			{
				b -= outletType.getWidth(crest);
				if (b < 0)
				{
					b = 0;
				}

				// store the reduced top length
				ParameterValue length2store =
					new ParameterValue(
						hms.ParameterType.TOP_LENGTH,
						2);
				length2store.set(b, 2);

				data.setTopLength(length2store);
			}

			// Example: a crest of 10 and a stage of 12 give a head of 2. With b = 45 the flow is
			// damTopElevation × 45 × 2^1.5 ≈ damTopElevation × 127.3, before computeValue adjusts
			// it.
			dFlowRate =
				damTopElevation * b * Math.pow(head, 1.5);
			// Q = Cw2 * topLength * h^(3/2)
			setFlowRate(dFlowRate);

			// let the base structure adjust the flow
			doubleContainer q = new doubleContainer();
			q.value = dFlowRate;
			computeValue(h, q);
			setFlowRate(q.value);
		}

		// A head at or below zero leaves the 0.0 set above, so this never returns a rate left over
		// from an earlier stage.
		return getFlowRate();
	}

	@Override
	public synchronized void copyFrom(BasinElement value)
	{
		// Copies only from another DamTopElement; for any other element the call does nothing, not
		// even the base copy. The elevation and length go through their setters.
		if (value instanceof DamTopElement)
		{
			super.copyFrom(value);

			DamTopElement other = (DamTopElement) value;
			setTopElevation(other.getTopElevation().toHecDouble());
			setTopLength(other.getTopLength().toHecDouble());
		}
	}

	@Override
	public synchronized void writeDetails(PrintWriter out)
	{
		// Writes the base details, then the length and elevation summaries, then the closing dam
		// top line.
		super.writeDetails(out);

		getTopLengthParameter().writeSummary(out);
		getTopElevationParameter().writeSummary(out);

		out.println(
			"     End Dam Top:");
	}

	@Override
	public void readDetails(List<ParsedLine> details)
	{
		// Looks only at lines still unused after the base reader runs. Recognised keys are applied
		// and marked used; the coefficient goes through the inherited findIndex rather than a
		// setter.
		super.readDetails(details);

		for (int i = 0, size = details.size(); i < size; ++i)
		{
			ParsedLine parsedLine = details.get(i);

			if (!parsedLine.used)
			{
				switch (LevelTopParameter.parse(parsedLine.key))
				{
					case OVERFLOW_COEFFICIENT:
					{
						findIndex(ModelParameter.parseHecDouble(parsedLine.value));
						parsedLine.used = true;
						break;
					}

					case TOP_ELEVATION:
					{
						setTopElevation(ModelParameter.parseHecDouble(parsedLine.value));
						parsedLine.used = true;
						break;
					}

					case TOP_LENGTH:
					{
						setTopLength(ModelParameter.parseHecDouble(parsedLine.value));
						parsedLine.used = true;
						break;
					}

					default:
						break;
				}

				if (parsedLine.used)
				{
					continue;
				}

				// An endDamTop key stops the scan, leaving later lines unused for the next reader.
				// A plain end key is marked used and scanning continues.
				if (parsedLine.key.compareToIgnoreCase("endDamTop") == 0)
				{
					parsedLine.used = true;
					break;
				} else if (parsedLine.key.compareToIgnoreCase("end") == 0)
				{
					parsedLine.used = true;
				}
			}
		}

	}

	@Override
	protected double getStageForFlow(double dStage)
	{
		// Despite its name, returns a flow: data.computeDischarge from the current stage, the
		// cached top elevation and the argument, scaled by getMinimumValue(). An undefined
		// argument yields -1.0 rather than the undefined marker.
		if (dStage == -3.4028234663852886E38)
		{
			return -1.0;
		}

		double dFlow = 0.0;

		dFlow = data.computeDischarge(getStage(), topElevationValue, dStage);

		dFlow = getMinimumValue() * dFlow;

		return dFlow;
	}

	@Override
	public double getBottomElevation()
	{
		return topElevationValue;
	}

	private List<LevelTopControl> getDamTopElements()
	{
		// Takes a snapshot of the LevelTopControl observers under the listeners lock, so the
		// callbacks in applyTo run without holding it.
		List<LevelTopControl> copy = new ArrayList<>();

		synchronized (listeners)
		{
			for (StructureObserver observer : listeners)
			{
				if (observer instanceof LevelTopControl)
				{
					copy.add((LevelTopControl) observer);
				}
			}
		}

		return copy;
	}

	@Override
	protected void applyTo(Parameter<?> parameter)
	{
		// Marks the structure changed, then sends one new ParameterValue built from the edited
		// parameter to every LevelTopControl. The callback is chosen by descriptor, and the cast
		// assumes the descriptor is a LevelTopParameter.
		notifyChanged();

		List<LevelTopControl> copiedObservers = getDamTopElements();

		ParameterValue value =
			new ParameterValue((ParameterValue) parameter.getValue());

		LevelTopParameter parameterType =
			(LevelTopParameter) parameter.getDescriptor();

		for (LevelTopControl c : copiedObservers)
		{
			switch (parameterType)
			{
				case OVERFLOW_COEFFICIENT:
				{
					c.onCoefficientChanged(value);
					break;
				}

				case TOP_ELEVATION:
				{
					c.onTopElevationChanged(value);
					break;
				}

				case TOP_LENGTH:
				{
					c.onTopLengthChanged(value);
					break;
				}

				default:
					break;
			}
		}
	}

	@Override
	public List<Parameter<?>> getDataItems()
	{
		// Lists only the coefficient parameter; the length and elevation are not included.
		List<Parameter<?>> parameters = new ArrayList<>();
		parameters.add(getModel());
		return parameters;
	}

	@Override
	public ParameterOwner transform(ModelParameter value)
	{
		// Claims ownership of any LevelTopParameter and returns null for other descriptors.
		ParameterOwner owner = null;

		if (value.getDescriptor() instanceof LevelTopParameter)
		{
			owner = this;
		}

		return owner;
	}

	@Override
	public ParameterValue createValue(Parameter<?> parameter)
	{
		// Returns an empty ParameterValue unless the descriptor is a LevelTopParameter and the
		// index matches this structure. A LevelTopParameter constant not handled below throws.
		ParameterValue value = new ParameterValue();

		if (parameter.getDescriptor() instanceof LevelTopParameter)
		{
			LevelTopParameter parameterType =
				(LevelTopParameter) parameter.getDescriptor();

			if (parameter.getIndex() == getStructureNumber())
			{
				switch (parameterType)
				{
					case OVERFLOW_COEFFICIENT:
					{
						value = copyOverflowCoefficient();
						break;
					}

					case TOP_ELEVATION:
					{
						value = getTopElevation();
						break;
					}

					case TOP_LENGTH:
					{
						value = getTopLength();
						break;
					}

					default:
						throw new IllegalArgumentException(
							"parameter type = " + parameterType);
				}
			}
		}

		return value;
	}

	@Override
	public int validateDouble(Parameter<?> parameter, HecDouble value)
	{
		// Despite its name, applies the value rather than only checking it. Returns 1 when the
		// value was applied to this structure, or 0 when the descriptor or index does not match.
		int currentCount = 0;

		if (parameter.getDescriptor() instanceof LevelTopParameter)
		{
			LevelTopParameter parameterType =
				(LevelTopParameter) parameter.getDescriptor();

			if (parameter.getIndex() == getStructureNumber())
			{
				switch (parameterType)
				{
					case OVERFLOW_COEFFICIENT:
					{
						findIndex(value);
						++currentCount;
						break;
					}

					case TOP_ELEVATION:
					{
						setTopElevation(value);
						++currentCount;
						break;
					}

					case TOP_LENGTH:
					{
						setTopLength(value);
						++currentCount;
						break;
					}

					default:
						throw new IllegalArgumentException(
							"parameter type = " + parameterType);
				}
			}
		}

		return currentCount;
	}

	public static Parameter<?> createParameter(String name, int structure)
	{
		// Matches a template by case-insensitive type name and returns a new ModelParameter built
		// from it with the structure argument. An unknown name throws IllegalArgumentException.
		for (Parameter<?> parameterType : parameterTemplates)
		{
			if (parameterType.getTypeName().equalsIgnoreCase(name)
				&& parameterType instanceof ModelParameter)
			{
				return 
					new ModelParameter(
						(ModelParameter) parameterType,
						structure);
			}
		}
		
		throw new IllegalArgumentException(
			name + " is not a valid LevelDamTop parameter");
	}
}
