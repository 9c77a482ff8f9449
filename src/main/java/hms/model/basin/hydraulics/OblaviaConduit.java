package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import oblavia.model.data.Arrays2;
import oblavia.model.profile.OblaviaCalculator;
import oblavia.model.profile.ProfileGenerator;
import oblavia.model.profile.ProfileParameters;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.ParameterOwner;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.data.DataUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conduit that computes the flow through a oblavia.
 */
public class OblaviaConduit
	extends Conduit
{
	private static final Logger logger = Logger.getLogger(OblaviaConduit.class.getName());

	private OblaviaControlType solutionControl;
	private OblaviaShape oblaviaShape;

	private ProfileParameters oblaviaCalc;

	private Arrays2 oblaviaFunction;

	private double topElevation;
	private double outletInvertElev;

	/**
	 * Parameter definitions shared by every instance. Each instance copies them in its
	 * constructors, so the limits and units here bound every oblavia. The chart number is held to
	 * 1 through 61 and the scale number to 1 through 5.
	 */
	private static final ModelParameter chartNumberDef = new ModelParameter(
		OblaviaParameter.CHART_NUMBER,
		new ParameterValue(1., 61., 0, UnitDimension.NON_DIMENSIONAL, "", ""), true);
	private static final ModelParameter scaleNumberDef = new ModelParameter(
		OblaviaParameter.SCALE_NUMBER,
		new ParameterValue(1., 5., 0, UnitDimension.NON_DIMENSIONAL, "", ""), true);
	private static final ModelParameter numberBarrelsDef = new ModelParameter(
		OblaviaParameter.NUMBER_BARRELS,
		new ParameterValue(0., 25., 0, UnitDimension.NON_DIMENSIONAL, "", ""), true);
	private static final ModelParameter riseDef = new ModelParameter(
		OblaviaParameter.RISE,
		new ParameterValue(
			0., 100., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter spanDef = new ModelParameter(
		OblaviaParameter.SPAN,
		new ParameterValue(
			0., 100., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter diameterDef = new ModelParameter(
		OblaviaParameter.DIAMETER,
		new ParameterValue(
			0., 100., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter lengthDef = new ModelParameter(
		OblaviaParameter.LENGTH,
		new ParameterValue(
			0., 1000., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter inletInvertElevDef = new ModelParameter(
		OblaviaParameter.INLET_INVERT_ELEV,
		new ParameterValue(-500., 10000., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter outletInvertElevDef = new ModelParameter(
		OblaviaParameter.OUTLET_INVERT_ELEV,
		new ParameterValue(-500., 10000., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter entranceLossCoeffDef = new ModelParameter(
		OblaviaParameter.ENTRANCE_LOSS_COEFF,
		new ParameterValue(0., 1., 3, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter exitLossCoeffDef = new ModelParameter(
		OblaviaParameter.EXIT_LOSS_COEFF,
		new ParameterValue(0., 1., 3, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter manningsNDef = new ModelParameter(
		OblaviaParameter.MANNINGS_N,
		new ParameterValue(0.001, 1., 3, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter bottomManningsNDef = new ModelParameter(
		OblaviaParameter.BOTTOM_MANNINGS_N,
		new ParameterValue(0.001, 1., 3, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter bottomDepthDef = new ModelParameter(
		OblaviaParameter.BOTTOM_DEPTH,
		new ParameterValue(
			0., 100., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter fillDepthDef = new ModelParameter(
		OblaviaParameter.FILL_DEPTH,
		new ParameterValue(
			0., 100., 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

	/**
	 * Definitions searched by findParameter by name. Names are compared ignoring case and the
	 * first match wins, so two definitions must not share a name.
	 */
	private static List<Parameter<?>> parameterDefs = new ArrayList<>();

	static
	{
		parameterDefs.add(chartNumberDef);
		parameterDefs.add(scaleNumberDef);
		parameterDefs.add(numberBarrelsDef);

		parameterDefs.add(riseDef);
		parameterDefs.add(spanDef);
		parameterDefs.add(diameterDef);

		parameterDefs.add(lengthDef);
		parameterDefs.add(inletInvertElevDef);
		parameterDefs.add(outletInvertElevDef);

		parameterDefs.add(entranceLossCoeffDef);
		parameterDefs.add(exitLossCoeffDef);

		parameterDefs.add(manningsNDef);
		parameterDefs.add(bottomManningsNDef);
		parameterDefs.add(bottomDepthDef);

		parameterDefs.add(fillDepthDef);
	}

	private ModelParameter chartNumberParam;
	private ModelParameter scaleNumberParam;
	private ModelParameter spanParam;
	private ModelParameter riseParam;
	private ModelParameter diameterParam;
	private ModelParameter lengthParam;
	private ModelParameter inletInvertParam;
	private ModelParameter outletInvertParam;
	private ModelParameter entranceLossParam;
	private ModelParameter exitLossParam;
	private ModelParameter manningsNParam;
	private ModelParameter bottomManningsNParam;
	private ModelParameter bottomDepthParam;
	private ModelParameter fillDepthParam;

	private ModelParameter numberBarrelsParam;

	/**
	 * Cached by update(). Diameter and rise are in SI units, while the outlet invert and the span
	 * are in English units, because the profile calculation works in feet.
	 */
	private double diameterValue;
	private double riseValue;
	private double outletInvertValue;
	private double spanValue;

	/**
	 * Constructor.
	 * @param parentReservoir reservoir that this is a part of.
	 */
	public OblaviaConduit(Reservoir parentReservoir)
	{
		super(parentReservoir);

		solutionControl = OblaviaControlType.UNKNOWN;
		oblaviaShape = OblaviaShape.UNKNOWN;

		// The parent's index is passed to every parameter as its initial index.
		int howInitialized = parentReservoir.getIndex();

		oblaviaCalc = new ProfileParameters();

		chartNumberParam = new ModelParameter(
			chartNumberDef, howInitialized);
		scaleNumberParam = new ModelParameter(
			scaleNumberDef, howInitialized);
		numberBarrelsParam = new ModelParameter(
			numberBarrelsDef, howInitialized);
		// A new oblavia starts with one barrel. All other parameters start unset, so getParameterCount()
		// reports them until they are given values.
		numberBarrelsParam.setValue("1");
		spanParam = new ModelParameter(spanDef, howInitialized);
		riseParam = new ModelParameter(riseDef, howInitialized);
		diameterParam = new ModelParameter(diameterDef,
			howInitialized);
		lengthParam = new ModelParameter(lengthDef, howInitialized);
		inletInvertParam = new ModelParameter(inletInvertElevDef, howInitialized);
		outletInvertParam = new ModelParameter(outletInvertElevDef, howInitialized);
		entranceLossParam = new ModelParameter(entranceLossCoeffDef,
			howInitialized);
		exitLossParam = new ModelParameter(exitLossCoeffDef, howInitialized);
		manningsNParam = new ModelParameter(manningsNDef, howInitialized);
		bottomManningsNParam = new ModelParameter(bottomManningsNDef,
			howInitialized);
		bottomDepthParam = new ModelParameter(bottomDepthDef, howInitialized);
		fillDepthParam = new ModelParameter(fillDepthDef, howInitialized);
		// The lengths are in the reservoir's unit system (configureOblavia reads them in feet and
		// update in metres), as an ogee spillway's are.
		for (ModelParameter length : List.of(spanParam, riseParam, diameterParam, lengthParam,
				inletInvertParam, outletInvertParam, bottomDepthParam, fillDepthParam))
		{
			length.getParameterValue().setUnitSystem(parentReservoir.getUnitSystem(), false);
		}
	}

	/**
	 * Copy constructor.
	 * @param that oblavia conduit to copy.
	 * @param parent new parent reservoir.
	 */
	public OblaviaConduit(OblaviaConduit that, Reservoir parent)
	{
		super(that, parent);
		solutionControl = that.solutionControl;
		oblaviaShape = that.oblaviaShape;

		// The calculation object is not shared with the source and is built empty. It, the cached
		// elevations and the profile table stay unset until update() runs on this copy.
		oblaviaCalc = new ProfileParameters();

		chartNumberParam = new ModelParameter(
			that.getChartNumberParam());
		scaleNumberParam = new ModelParameter(
			that.getScaleNumberParam());
		numberBarrelsParam = new ModelParameter(
			that.getNumberBarrelsParam());
		spanParam = new ModelParameter(that.getSpanParam());
		riseParam = new ModelParameter(that.getRiseParam());
		diameterParam = new ModelParameter(that.getDiameterParam());
		lengthParam = new ModelParameter(that.getLengthParam());
		inletInvertParam = new ModelParameter(that.getInletInvertParam());
		outletInvertParam = new ModelParameter(that.getOutletInvertParam());
		entranceLossParam = new ModelParameter(that.getEntranceLossParam());
		exitLossParam = new ModelParameter(that.getExitLossParam());
		manningsNParam = new ModelParameter(that.getManningsNParam());
		bottomManningsNParam = new ModelParameter(that.getBottomManningsNParam());
		bottomDepthParam = new ModelParameter(that.getBottomDepthParam());
		fillDepthParam = new ModelParameter(that.getFillDepthParam());
	}

	/**
	 * Update the structure number for ModelParameters. This updates this object and
	 * does not "notifyChanged".
	 * @param number new structure number.
	 */
	@Override
	public void setStructureNumber(int number)
	{
		// Every parameter must carry the structure number, or changes made through one of them
		// would be tied to the wrong structure.
		super.setStructureNumber(number);
		getChartNumberParam().setStructureNumber(number);
		getScaleNumberParam().setStructureNumber(number);
		getRiseParam().setStructureNumber(number);
		getSpanParam().setStructureNumber(number);
		getDiameterParam().setStructureNumber(number);
		getLengthParam().setStructureNumber(number);
		getInletInvertParam().setStructureNumber(number);
		getOutletInvertParam().setStructureNumber(number);
		getEntranceLossParam().setStructureNumber(number);
		getExitLossParam().setStructureNumber(number);
		getManningsNParam().setStructureNumber(number);
		getBottomManningsNParam().setStructureNumber(number);
		getBottomDepthParam().setStructureNumber(number);
		getFillDepthParam().setStructureNumber(number);
		getNumberBarrelsParam().setStructureNumber(number);
	}

	/**
	 * What kind of Conduit is this?
	 * @return Type of conduit.
	 */
	@Override
	public StructureType getStructureType()
	{
		return StructureType.OBLAVIA;
	}

	/**
	 * Check validity.
	 * Checks validity of all critical ModelParameter fields returning the number of problems
	 * encountered.
	 * @return number of problems.
	 */
	@Override
	public int getParameterCount()
	{
		int errorCount = 0;

		// Shared message arguments for every check below: the conduit index and the reservoir
		// name. The range messages build their own four-element arrays instead.
		Object []errorArgs = new Object[2];
		errorArgs[0] = Integer.toString(getIndex());
		errorArgs[1] = getReservoirElement().getName();

		if (getOblaviaShape().equals(OblaviaShape.UNKNOWN))
		{
			getReservoirElement().addMessage(42620,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		ParameterValue inletValue = getChartNumberParam().getParameterValue();
		if (!inletValue.isSet())
		{
			getReservoirElement().addMessage(42621,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			// Which chart numbers are allowed depends on the shape, so a shape change can make a
			// chart number that was accepted before invalid.
			if (!OblaviaChartRegistry.isChartInShape(getOblaviaShape(),
				inletValue.intValue()))
			{
				getReservoirElement().addMessage(42622,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue outletValue = getScaleNumberParam().getParameterValue();
		if (!outletValue.isSet())
		{
			getReservoirElement().addMessage(42623,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			// A scale number is only valid within a chart, so it is checked as a pair with the
			// chart number.
			if (!OblaviaChartRegistry.isScaleInChart(inletValue.intValue(),
				outletValue.intValue()))
			{
				getReservoirElement().addMessage(42624,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue val = getNumberBarrelsParam().getParameterValue();
		if (!val.isSet())
		{
			getReservoirElement().addMessage(42625,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			// A nonzero status marks a value that failed when it was set, for example by falling
			// outside the definition's range. The same test is used for every parameter below.
			if (val.getStatus() != 0)
			{
				getReservoirElement().addMessage(42626,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		// Used only to format the limit shown in range messages, with the data locale and at most
		// four decimals.
		NumberFormat dispNumForm = NumberFormat.getNumberInstance(DataUtil.getLocale());
		dispNumForm.setMaximumFractionDigits(4);

		// Rise is required only for these shapes. Circular uses diameter, and the two arch
		// families that are not listed take their rise from the span.
		if (getOblaviaShape().equals(OblaviaShape.ELLIPTICAL)
			|| getOblaviaShape().equals(OblaviaShape.BOX)
			|| getOblaviaShape().equals(OblaviaShape.CON_SPAN)
			|| getOblaviaShape().equals(OblaviaShape.ARCH)
			|| getOblaviaShape().equals(OblaviaShape.PIPE_ARCH)
			|| getOblaviaShape().equals(OblaviaShape.SEMI_CIRCULAR))
		{
			ParameterValue pv = getRiseParam().getParameterValue();
			if (!pv.isSet())
			{
				getReservoirElement().addMessage(42627,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else
			{
				if (pv.getStatus() != 0)
				{
					getReservoirElement().addMessage(42628,
						errorArgs,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else if (getOblaviaShape().equals(OblaviaShape.PIPE_ARCH))
				{
					// check against the maximum rise, which depends on the chart number
					double maxRise = 10.083;		// Ft
					if (inletValue.getValue().value() == 36.0)
					{
						maxRise = 13.167;			// Ft
					}
					if (pv.getEnglishValue().value() > maxRise)
					{
						Object []args = new Object[4];
						// Unit system 2 is reported in metres. For example, the 10.083 ft limit is
						// shown as 10.083 × 0.3048 = 3.0733 m.
						if (pv.getUnitSystem() == 2)
						{
							args[0] = pv.toString() + " m";
							args[1] = dispNumForm.format(maxRise * 0.3048) + " m";
						}
						else
						{
							args[0] = pv.toString() + " ft";
							args[1] = dispNumForm.format(maxRise) + " ft";
						}
						args[2] = Integer.toString(getIndex());
						args[3] = getReservoirElement().getName();
						getReservoirElement().addMessage(42654,
							args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}
			}
		}

		// Span is required for these shapes. Pipe-arch and semi-circular are sized by rise alone,
		// and circular by diameter.
		if (getOblaviaShape().equals(OblaviaShape.ELLIPTICAL)
			|| getOblaviaShape().equals(OblaviaShape.BOX)
			|| getOblaviaShape().equals(OblaviaShape.CON_SPAN)
			|| getOblaviaShape().equals(OblaviaShape.ARCH)
			|| getOblaviaShape().equals(OblaviaShape.HIGH_PROFILE_ARCH)
			|| getOblaviaShape().equals(OblaviaShape.LOW_PROFILE_ARCH))
		{
			ParameterValue pv = getSpanParam().getParameterValue();
			if (!pv.isSet())
			{
				getReservoirElement().addMessage(42629,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else
			{
				if (pv.getStatus() != 0)
				{
					getReservoirElement().addMessage(42630,
						errorArgs,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else if (getOblaviaShape().equals(OblaviaShape.LOW_PROFILE_ARCH))
				{
					// check against the maximum span
					double maxSpan = 38.667;		// Ft
					if (pv.getEnglishValue().value() > maxSpan)
					{
						Object []args = new Object[4];
						if (pv.getUnitSystem() == 2)
						{
							args[0] = pv.toString() + " m";
							args[1] = dispNumForm.format(maxSpan * 0.3048) + " m";
						}
						else
						{
							args[0] = pv.toString() + " ft";
							args[1] = dispNumForm.format(maxSpan) + " ft";
						}
						args[2] = Integer.toString(getIndex());
						args[3] = getReservoirElement().getName();
						getReservoirElement().addMessage(42652,
							args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}
				else if (getOblaviaShape().equals(OblaviaShape.HIGH_PROFILE_ARCH))
				{
					// check against the minimum and maximum span
					double minSpan = 20.083;		// Ft
					double maxSpan = 35.333;		// Ft
					if (pv.getEnglishValue().value() < minSpan)
					{
						Object []args = new Object[4];
						if (pv.getUnitSystem() == 2)
						{
							args[0] = pv.toString() + " m";
							args[1] = dispNumForm.format(minSpan * 0.3048) + " m";
						}
						else
						{
							args[0] = pv.toString() + " ft";
							args[1] = dispNumForm.format(minSpan) + " ft";
						}
						args[2] = Integer.toString(getIndex());
						args[3] = getReservoirElement().getName();
						getReservoirElement().addMessage(42653,
							args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
					else if (pv.getEnglishValue().value() > maxSpan)
					{
						Object []args = new Object[4];
						if (pv.getUnitSystem() == 2)
						{
							args[0] = pv.toString() + " m";
							args[1] = dispNumForm.format(maxSpan * 0.3048) + " m";
						}
						else
						{
							args[0] = pv.toString() + " ft";
							args[1] = dispNumForm.format(maxSpan) + " ft";
						}
						args[2] = Integer.toString(getIndex());
						args[3] = getReservoirElement().getName();
						getReservoirElement().addMessage(42652,
							args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}
			}
		}

		if (getOblaviaShape().equals(OblaviaShape.CIRCULAR))
		{
			ParameterValue pv = getDiameterParam().getParameterValue();
			if (!pv.isSet())
			{
				getReservoirElement().addMessage(42631,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else
			{
				if (pv.getStatus() != 0)
				{
					getReservoirElement().addMessage(42632,
						errorArgs,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
			}
		}

		ParameterValue val2 = getLengthParam().getParameterValue();
		if (!val2.isSet())
		{
			getReservoirElement().addMessage(42633,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val2.getStatus() != 0)
			{
				getReservoirElement().addMessage(42634,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue val3 = getManningsNParam().getParameterValue();
		if (!val3.isSet())
		{
			getReservoirElement().addMessage(42635,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val3.getStatus() != 0)
			{
				getReservoirElement().addMessage(42636,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue val4 = getInletInvertParam().getParameterValue();
		if (!val4.isSet())
		{
			getReservoirElement().addMessage(42643,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val4.getStatus() != 0)
			{
				getReservoirElement().addMessage(42644,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else
			{
				// check against the reservoir's elevation limits
				try
				{
					ReservoirEvent be = getReservoirElement().getStorageMethod();
					// The negative of the largest float value is treated as "no limit", and the
					// comparison against it is skipped.
					double minE = be.getMinElevation(2);
					if (minE != -3.4028234663852886E38)
					{
						if (val4.getSiValue().value() < minE)
						{
							// Oblavia inlet invert elevation is below the lowest
							// reservoir elevation
							getReservoirElement().addMessage(42655,
								errorArgs,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
					}
					minE = be.getMaxElevation(2);
					if (minE != -3.4028234663852886E38)
					{
						// The oblavia top, meaning the invert plus the shape's height, must not
						// rise above the reservoir's highest elevation. It uses the cached values
						// from update(), so it reflects the state as of the last update.
						if (computeTopElevation(2) > minE)
						{
							// Oblavia top elevation is higher than the highest reservoir elevation
							getReservoirElement().addMessage(42656,
								errorArgs,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
					}
				}
				catch (ClassCastException e)
				{
					logger.log(Level.WARNING, e, e::getMessage);
				}
			}
		}

		ParameterValue val5 = getOutletInvertParam().getParameterValue();
		if (!val5.isSet())
		{
			getReservoirElement().addMessage(42645,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val5.getStatus() != 0)
			{
				getReservoirElement().addMessage(42646,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue val6 = getEntranceLossParam().getParameterValue();
		if (!val6.isSet())
		{
			getReservoirElement().addMessage(42647,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val6.getStatus() != 0)
			{
				getReservoirElement().addMessage(42648,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		ParameterValue val7 = getExitLossParam().getParameterValue();
		if (!val7.isSet())
		{
			getReservoirElement().addMessage(42649,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		else
		{
			if (val7.getStatus() != 0)
			{
				getReservoirElement().addMessage(42650,
					errorArgs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}

		// A solution control that is still UNKNOWN is an error, the same as an unknown shape.
		if (getSolutionControl().equals(OblaviaControlType.UNKNOWN))
		{
			getReservoirElement().addMessage(42651,
				errorArgs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		return errorCount;
	}

	/**
	 * Copies the current parameters into the profile calculation in English units. It must run
	 * again after any parameter change, which update() does, before flows are computed.
	 */
	private void configureOblavia()
	{
		int inletValue = getChartNumberParam().getParameterValue().intValue();
		int outletValue = getScaleNumberParam().getParameterValue().intValue();
		int wgnwVal = getNumberBarrelsParam().getParameterValue().intValue();

		oblaviaCalc.setInletType(oblaviaShape.getIndex());
		oblaviaCalc.setOutletType(inletValue);
		oblaviaCalc.setBarrelCount(outletValue);
		oblaviaCalc.setWingCount(wgnwVal);

		double diaParm = getDiameterParam().getParameterValue().getEnglishValue().value();
		double riseParm = getRiseParam().getParameterValue().getEnglishValue().value();
		double spanParam = getSpanParam().getParameterValue().getEnglishValue().value();
		if (oblaviaShape.equals(OblaviaShape.CIRCULAR))
		{
			oblaviaCalc.setDiameter(diaParm);
		}
		else if (oblaviaShape.equals(OblaviaShape.LOW_PROFILE_ARCH))
		{
			// The two arch families that are sized by span derive their height from the span
			// instead of reading the rise parameter.
			double dia = LevelTopCurves.lookup(spanParam);
			oblaviaCalc.setDiameter(dia);
		}
		else if (oblaviaShape.equals(OblaviaShape.HIGH_PROFILE_ARCH))
		{
			double dia = LookupTable.interpolate(spanParam);
			oblaviaCalc.setDiameter(dia);
		}
		else
		{
			oblaviaCalc.setDiameter(riseParm);
		}

		if (oblaviaShape.equals(OblaviaShape.PIPE_ARCH))
		{
			double len = GateOpeningCurves.lookup(riseParm, inletValue);
			oblaviaCalc.setLength(len);
		}
		else if (oblaviaShape.equals(OblaviaShape.SEMI_CIRCULAR))
		{
			// The width of a semi-circular oblavia is taken as twice its rise.
			double len = 2. * riseParm;
			oblaviaCalc.setLength(len);
		}
		else
		{
			oblaviaCalc.setLength(spanParam);
		}

		double length = getLengthParam().getParameterValue().getEnglishValue().value();
		double headwallElev = getInletInvertParam().getParameterValue().getEnglishValue().value();
		double outletElev = getOutletInvertParam().getParameterValue().getEnglishValue().value();
		double loss = getEntranceLossParam().getParameterValue().getEnglishValue().value();
		double exitLoss = getExitLossParam().getParameterValue().getEnglishValue().value();
		double roughness = getManningsNParam().getParameterValue().doubleValue();

		oblaviaCalc.setSlope(length);
		oblaviaCalc.setRise(headwallElev);
		oblaviaCalc.setInvert(outletElev);
		oblaviaCalc.setRoughness(loss);
		oblaviaCalc.setVelocity(exitLoss);
		oblaviaCalc.setCover(roughness);

		oblaviaCalc.setGateCount(solutionControl.getIndex());
		oblaviaCalc.setThickness(roughness);
		oblaviaCalc.setArea(0.);
		oblaviaCalc.setPerimeter(0.);
		oblaviaCalc.setFlow(0.001);
		oblaviaCalc.setLaneCount(30);

		// Only a cone oblavia needs a generated profile table. Every other shape passes null to
		// the capacity calculation.
		if (oblaviaShape.equals(OblaviaShape.CON_SPAN))
		{
			oblaviaFunction = ProfileGenerator.computeProfile(spanParam, riseParm);
		}
		else
		{
			oblaviaFunction = null;
		}

		return;
	}

	/**
	 * Update the cached elevations and dimensions and reconfigure the oblavia calculation.
	 */
	@Override
	public void update()
	{
		// Call update() before any flow is computed. The cached elevations, the dimensions and the
		// calculation setup all come from this call.
		super.update();
		// The cached top elevation is the inlet invert in SI units. Both getTopElevation and
		// computeTopElevation start from it.
		topElevation = getInletInvertParam().getParameterValue().getSiValue().value();
		outletInvertElev = getOutletInvertParam().getParameterValue().getSiValue().value();
		riseValue = getRiseParam().getParameterValue().getSiValue().value();
		diameterValue = getDiameterParam().getParameterValue().getSiValue().value();
		outletInvertValue = getOutletInvertParam().getParameterValue().getEnglishValue().value();
		spanValue = getSpanParam().getParameterValue().getEnglishValue().value();

		configureOblavia();

		return;
	}

	/**
	 * Compute the flow for the given stage.
	 *
	 * @param stageIn Stage value to compute corresponding flow for
	 * @return Flow value for given stage
	 */
	@Override
	public double getFlowForStage(double stageIn)
	{
		// A missing stage, marked by the negative of the largest float value, is passed back
		// unchanged rather than turned into a flow.
		if (stageIn == -3.4028234663852886E38)
		{
			return stageIn;
		}

		// The stage is converted to feet so it matches the English-unit setup. For example, 3.048
		// m becomes 10 ft.
		double stage = stageIn / 0.3048;		// stage in feet
		double outletInvertElevFtSI = outletInvertValue;
		double inletInvertElevFtSI = topElevation / 0.3048;

		doubleContainer flow = new doubleContainer();

		if (stage < inletInvertElevFtSI)
		{
			flow.value = 0.;
		}
		else if (stageIn <= getBottomElevation())
		{
			flow.value = 0.;
		}
		else
		{
			double [] flows = new double[1];
			OblaviaCalculator.computeCapacity(oblaviaCalc, oblaviaFunction, stage, stage,
				inletInvertElevFtSI, outletInvertElevFtSI, flows);
			// convert from cubic feet per second
			flow.value = flows[0] * Math.pow(0.3048, 3.);
		}

		// The base class may still adjust the flow even when it is zero, and the result is stored
		// before it is returned.
		computeValue(stageIn, flow);
		setFlowRate(flow.value);
		return getFlowRate();
	}

	/**
	 * @return the conduit's structure number, which its parameters carry as their index.
	 */
	public int getIndex()
	{
		return getStructureNumber();
	}

	@Override
	public synchronized void copyFrom(BasinElement bE)
	{
		// Does nothing unless the source is a oblavia conduit. The fill depth is not among the
		// values copied.
		if (bE instanceof OblaviaConduit)
		{
			super.copyFrom(bE);
			OblaviaConduit bOblavia = (OblaviaConduit) bE;
			setSolutionControl(bOblavia.getSolutionControl());
			setOblaviaShape(bOblavia.getOblaviaShape());

			// Each value goes through its setter, so change notifications fire for every value
			// that is copied.
			setChartNumber(bOblavia.getChartNumber().getValue());
			setScaleNumber(bOblavia.getScaleNumber().getValue());
			setNumberBarrels(bOblavia.getNumberBarrels().getValue());

			setSpan(bOblavia.getSpan().getValue());
			setRise(bOblavia.getRise().getValue());

			setDiameter(bOblavia.getDiameter().getValue());
			setLength(bOblavia.getLength().getValue());
			setInletInvertElev(bOblavia.getInletInvertElev().getValue());
			setOutletInvertElev(bOblavia.getOutletInvertElev().getValue());
			setEntranceLossCoeff(bOblavia.getEntranceLossCoeff().getValue());
			setExitLossCoeff(bOblavia.getExitLossCoeff().getValue());
			setManningsN(bOblavia.getManningsN().getValue());
			setBottomDepth(bOblavia.getBottomDepth().getValue());
			setBottomManningsN(bOblavia.getBottomManningsN().getValue());
		}
	}

	/**
	 * Converts the values to the reservoir's new unit system.
	 * @param unitSystem the reservoir's unit system.
	 */
	@Override
	public synchronized void onStatusChange(int unitSystem)
	{
		// The chart number, scale number and barrel count, counts, are left out here; the index,
		// which the parameters carry for their paths, is left alone.
		super.onStatusChange(unitSystem);
		getBottomDepthParam().setUnitSystem(unitSystem);
		getBottomManningsNParam().setUnitSystem(unitSystem);
		getDiameterParam().setUnitSystem(unitSystem);
		getEntranceLossParam().setUnitSystem(unitSystem);
		getExitLossParam().setUnitSystem(unitSystem);
		getFillDepthParam().setUnitSystem(unitSystem);
		getInletInvertParam().setUnitSystem(unitSystem);
		getLengthParam().setUnitSystem(unitSystem);
		getOutletInvertParam().setUnitSystem(unitSystem);
		getRiseParam().setUnitSystem(unitSystem);
		getSpanParam().setUnitSystem(unitSystem);

		return;
	}

	/**
	 * Set the method for controlling the conduit's results. This method
	 * fires an event to any registered listeners if a difference is detected.
	 *
	 * @param solutionControlString The oblavia solution control.
	 * @return zero.
	 */
	public int setSolutionControl(String solutionControlString)
	{
		boolean differenceDetected = false;
		// Listeners are notified only after the lock is released, so listener code never runs
		// while this conduit is locked. Nothing is notified if the value did not change.
		lock.lock();
		try
		{
			// Labels are compared ignoring case. An equal label returns at once without converting
			// and without notifying.
			if (solutionControl.toString().equalsIgnoreCase(solutionControlString))
			{
				return 0;
			}
			differenceDetected = true;
			solutionControl = OblaviaControlType.fromLabel(solutionControlString);
			return 0;
		}
		finally
		{
			lock.unlock();
			if (differenceDetected)
			{
				notifyControlListeners();
			}
		}
	}

	/**
	 * Set the method for controlling the conduit's results. This method
	 * fires an event to any registered listeners if a difference is detected.
	 *
	 * @param newControl The oblavia solution control.
	 * @return zero.
	 */
	public int setSolutionControl(OblaviaControlType newControl)
	{
		boolean differenceDetected = false;
		lock.lock();
		try
		{
			if (solutionControl.equals(newControl))
			{
				return 0;
			}
			differenceDetected = true;
			solutionControl = newControl;
			return 0;
		}
		finally
		{
			lock.unlock();
			if (differenceDetected)
			{
				notifyControlListeners();
			}
		}
	}

	/**
	 * Retrieve the method type currently controlling the conduit's results
	 * @return solution control method
	 */
	public OblaviaControlType getSolutionControl()
	{
		lock.lock();
		try
		{
			return solutionControl;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Set the oblavia shape. This fires an event to any registered listeners if a difference is
	 * detected.
	 * @param oblaviaShape oblavia shape label.
	 * @return zero.
	 */
	public int setOblaviaShape(String oblaviaShape)
	{
		boolean differenceDectected = false;
		lock.lock();
		try
		{
			// Labels are compared ignoring case, so a label that differs only in case is treated
			// as no change.
			if (this.oblaviaShape.toString().equalsIgnoreCase(oblaviaShape))
			{
				return 0;
			}
			differenceDectected = true;
			this.oblaviaShape = OblaviaShape.fromLabel(oblaviaShape);
			return 0;
		}
		finally
		{
			lock.unlock();
			if (differenceDectected)
			{
				notifyShapeListeners();
			}
		}
	}

	/**
	 * Set the oblavia shape. This fires an event to any registered listeners if a difference is
	 * detected.
	 *
	 * @param oblaviaShape
	 *            oblavia shape.
	 * @return zero.
	 */
	public int setOblaviaShape(OblaviaShape oblaviaShape)
	{
		boolean differenceDectected = false;
		lock.lock();
		try
		{
			if (this.oblaviaShape.equals(oblaviaShape))
			{
				return 0;
			}
			differenceDectected = true;
			this.oblaviaShape = oblaviaShape;
			return 0;
		}
		finally
		{
			lock.unlock();
			if (differenceDectected)
			{
				notifyShapeListeners();
			}
		}
	}

	/**
	 * Return the oblavia shape.
	 * @return oblavia shape.
	 */
	public OblaviaShape getOblaviaShape()
	{
		lock.lock();
		try
		{
			return oblaviaShape;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Set the oblavia inlet chart number.
	 * @param chartNum string value to set to chart number parameter.
	 * @return status from setting the value.
	 */
	public int setChartNumber(String chartNum)
	{
		return assignString(getChartNumberParam(), chartNum);
	}

	/**
	 * Set the oblavia inlet chart number.
	 * @param chartNum numeric value to set to chart number parameter.
	 * @return status from setting the value.
	 */
	public int setChartNumber(HecDouble chartNum)
	{
		return assignValue(getChartNumberParam(), chartNum);
	}

	/**
	 * Return the oblavia inlet chart number.
	 * @return oblavia inlet chart number.
	 */
	public ParameterValue getChartNumber()
	{
		lock.lock();
		try
		{
			// Returns a new ParameterValue built from the stored one while holding the lock. The
			// same pattern is used by every getter below.
			return new ParameterValue(getChartNumberParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getChartNumberParam()
	{
		return chartNumberParam;
	}

	/**
	 * Set the oblavia outlet scale number.
	 * @param scaleNum string value to set to oblavia outlet scale number parameter.
	 * @return status from setting the value.
	 */
	public int setScaleNumber(String scaleNum)
	{
		return assignString(getScaleNumberParam(), scaleNum);
	}

	/**
	 * Set the oblavia outlet scale number.
	 * @param scaleNum numeric value to set to oblavia outlet scale number parameter.
	 * @return status from setting the value.
	 */
	public int setScaleNumber(HecDouble scaleNum)
	{
		return assignValue(getScaleNumberParam(), scaleNum);
	}

	/**
	 * Return the oblavia outlet scale number.
	 * @return oblavia outlet scale number storage.
	 */
	public ParameterValue getScaleNumber()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getScaleNumberParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getScaleNumberParam()
	{
		return scaleNumberParam;
	}

	/**
	 * Set the number of barrels, which is the number of parallel culverts.
	 * @param numBarrels number of barrels, or parallel culverts.
	 * @return status from setting the value.
	 */
	public int setNumberBarrels(String numBarrels)
	{
		return assignString(getNumberBarrelsParam(), numBarrels);
	}

	/**
	 * Set the number of barrels, which is the number of parallel culverts.
	 * @param numBarrels number of barrels, or parallel culverts.
	 * @return status from setting the value.
	 */
	public int setNumberBarrels(HecDouble numBarrels)
	{
		return assignValue(getNumberBarrelsParam(), numBarrels);
	}

	/**
	 * Return the storage for the number of parallel culverts.
	 * @return storage for number of parallel culverts.
	 */
	public ParameterValue getNumberBarrels()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getNumberBarrelsParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getNumberBarrelsParam()
	{
		return numberBarrelsParam;
	}

	/**
	 * Set the oblavia rise.
	 * @param rise string of rise value.
	 * @return status from setting the value.
	 */
	public int setRise(String rise)
	{
		return assignString(getRiseParam(), rise);
	}

	/**
	 * Set the oblavia rise.
	 * @param rise value of rise.
	 * @return status from setting the value.
	 */
	public int setRise(HecDouble rise)
	{
		return assignValue(getRiseParam(), rise);
	}

	/**
	 * Return the oblavia rise.
	 * @return oblavia rise.
	 */
	public ParameterValue getRise()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getRiseParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getRiseParam()
	{
		return riseParam;
	}

	/**
	 * Set the oblavia span.
	 * @param rise string of span value.
	 * @return status from setting the value.
	 */
	public int setSpan(String rise)
	{
		return assignString(getSpanParam(), rise);
	}

	/**
	 * Set the oblavia span.
	 * @param rise value of span.
	 * @return status from setting the value.
	 */
	public int setSpan(HecDouble rise)
	{
		return assignValue(getSpanParam(), rise);
	}

	/**
	 * Return the oblavia span.
	 * @return oblavia span.
	 */
	public ParameterValue getSpan()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getSpanParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getSpanParam()
	{
		return spanParam;
	}

	/**
	 * Set the oblavia diameter.
	 * @param diameter string of diameter value.
	 * @return status from setting the value.
	 */
	public int setDiameter(String diameter)
	{
		return assignString(getDiameterParam(), diameter);
	}

	/**
	 * Set the oblavia diameter.
	 * @param diameter value of diameter.
	 * @return status from setting the value.
	 */
	public int setDiameter(HecDouble diameter)
	{
		return assignValue(getDiameterParam(), diameter);
	}

	/**
	 * Return the oblavia diameter.
	 * @return oblavia diameter.
	 */
	public ParameterValue getDiameter()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getDiameterParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getDiameterParam()
	{
		return diameterParam;
	}

	/**
	 * Set the oblavia length.
	 * @param length string of length value.
	 * @return status from setting the value.
	 */
	public int setLength(String length)
	{
		return assignString(getLengthParam(), length);
	}

	/**
	 * Set the oblavia length.
	 * @param length value of length.
	 * @return status from setting the value.
	 */
	public int setLength(HecDouble length)
	{
		return assignValue(getLengthParam(), length);
	}

	/**
	 * Return the oblavia length.
	 * @return oblavia length.
	 */
	public ParameterValue getLength()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getLengthParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getLengthParam()
	{
		return lengthParam;
	}

	/**
	 * Set the oblavia inlet invert elevation.
	 * @param inletInvertElev string of inlet invert elevation.
	 * @return status from setting the value.
	 */
	public int setInletInvertElev(String inletInvertElev)
	{
		return assignString(getInletInvertParam(), inletInvertElev);
	}

	/**
	 * Set the oblavia inlet invert elevation.
	 * @param inletInvertElev value of inlet invert elevation.
	 * @return status from setting the value.
	 */
	public int setInletInvertElev(HecDouble inletInvertElev)
	{
		return assignValue(getInletInvertParam(), inletInvertElev);
	}

	/**
	 * Return the oblavia inlet invert elevation.
	 * @return oblavia inlet invert elevation.
	 */
	public ParameterValue getInletInvertElev()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getInletInvertParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getInletInvertParam()
	{
		return inletInvertParam;
	}

	/**
	 * Set the oblavia outlet elevation.
	 * @param outletElev string of outlet invert elevation.
	 * @return status from setting the value.
	 */
	public int setOutletInvertElev(String outletElev)
	{
		return assignString(getOutletInvertParam(), outletElev);
	}

	/**
	 * Set the oblavia outlet elevation.
	 * @param outletElev value of outlet invert elevation.
	 * @return status from setting the value.
	 */
	public int setOutletInvertElev(HecDouble outletElev)
	{
		return assignValue(getOutletInvertParam(), outletElev);
	}

	/**
	 * Return the oblavia outlet elevation.
	 * @return oblavia outlet elevation.
	 */
	public ParameterValue getOutletInvertElev()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getOutletInvertParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getOutletInvertParam()
	{
		return outletInvertParam;
	}

	/**
	 * Set the oblavia entrance loss coefficient.
	 * @param entranceLoss string for entrance loss coefficient value.
	 * @return status from setting the value.
	 */
	public int setEntranceLossCoeff(String entranceLoss)
	{
		return assignString(getEntranceLossParam(), entranceLoss);
	}

	/**
	 * Set the oblavia entrance loss coefficient.
	 * @param entranceLoss value for entrance loss coefficient value.
	 * @return status from setting the value.
	 */
	public int setEntranceLossCoeff(HecDouble entranceLoss)
	{
		return assignValue(getEntranceLossParam(), entranceLoss);
	}

	/**
	 * Return the oblavia entrance loss coefficient.
	 * @return storage for oblavia inlet loss coefficient value.
	 */
	public ParameterValue getEntranceLossCoeff()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getEntranceLossParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getEntranceLossParam()
	{
		return entranceLossParam;
	}

	/**
	 * Set the oblavia exit loss coefficient.
	 * @param exitLoss string for exit loss coefficient value.
	 * @return status from setting the value.
	 */
	public int setExitLossCoeff(String exitLoss)
	{
		return assignString(getExitLossParam(), exitLoss);
	}

	/**
	 * Set the oblavia exit loss coefficient.
	 * @param exitLoss value for exit loss coefficient value.
	 * @return status from setting the value.
	 */
	public int setExitLossCoeff(HecDouble exitLoss)
	{
		return assignValue(getExitLossParam(), exitLoss);
	}

	/**
	 * Return the oblavia exit loss coefficient.
	 * @return storage for oblavia exit loss coefficient value.
	 */
	public ParameterValue getExitLossCoeff()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getExitLossParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getExitLossParam()
	{
		return exitLossParam;
	}

	/**
	 * Set the oblavia Mannings n coefficient for walls and top.
	 * @param manningsN string for mannings n coefficient value.
	 * @return status from setting the value.
	 */
	public int setManningsN(String manningsN)
	{
		return assignString(getManningsNParam(), manningsN);
	}

	/**
	 * Set the oblavia Mannings n coefficient for walls and top.
	 * @param manningsN numeric value for mannings n coefficient value.
	 * @return status from setting the value.
	 */
	public int setManningsN(HecDouble manningsN)
	{
		return assignValue(getManningsNParam(), manningsN);
	}

	/**
	 * Return the oblavia Mannings n coefficient for walls and top.
	 * @return realization of oblavia's Mannings n value.
	 */
	public ParameterValue getManningsN()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getManningsNParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getManningsNParam()
	{
		return manningsNParam;
	}

	/**
	 * Set the oblavia Mannings n coefficient for bottom.
	 * @param manningsN value for mannings n coefficient value.
	 * @return status from setting the value.
	 */
	public int setBottomManningsN(HecDouble manningsN)
	{
		return assignValue(getBottomManningsNParam(), manningsN);
	}

	/**
	 * Return the oblavia Mannings n coefficient for bottom.
	 * @return realization of oblavia's Mannings n value.
	 */
	public ParameterValue getBottomManningsN()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getBottomManningsNParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getBottomManningsNParam()
	{
		return bottomManningsNParam;
	}

	/**
	 * Set the oblavia bottom depth.
	 * @param bottomDepth value for bottom depth.
	 * @return status from setting the value.
	 */
	public int setBottomDepth(HecDouble bottomDepth)
	{
		return assignValue(getBottomDepthParam(), bottomDepth);
	}

	/**
	 * Return the oblavia bottom depth.
	 * @return realization of oblavia's bottom depth.
	 */
	public ParameterValue getBottomDepth()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getBottomDepthParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getBottomDepthParam()
	{
		return bottomDepthParam;
	}

	/**
	 * Set the oblavia fill depth.
	 * @param fillDepth value for fill depth.
	 * @return status from setting the value.
	 */
	public int setFillDepth(HecDouble fillDepth)
	{
		return assignValue(getFillDepthParam(), fillDepth);
	}

	/**
	 * Return the oblavia fill depth.
	 * @return realization of oblavia's fill depth.
	 */
	public ParameterValue getFillDepth()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getFillDepthParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getFillDepthParam()
	{
		return fillDepthParam;
	}

	/**
	 * Read the lines of details that apply to this oblavia conduit.
	 * Recognized entries are applied and marked as "used", so only unrecognized data can be
	 * reported invalid by the caller. Reading stops at the end of the conduit.
	 * @param detailLines free form lines of data parsed to name, value pairs.
	 */
	@Override
	public void readDetails(List<ParsedLine> detailLines)
	{
		// The size is read once at the start. Lines already marked used by other readers are
		// skipped, and recognized lines are marked used so the caller can report what is left.
		int localCount = detailLines.size();
		for (int index = 0; index < localCount; ++index)
		{
			ParsedLine detailLine = detailLines.get(index);
			if (detailLine.used)
			{
				continue;
			}

			// Keys that name a parameter are matched first. Other keys fall through to default and
			// are then tried against the plain keywords below.
			OblaviaParameter parmType
				= OblaviaParameter.fromNoBlanksName(detailLine.key);
			switch (parmType)
			{
				case BOTTOM_DEPTH:
				{
					setBottomDepth(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case BOTTOM_MANNINGS_N:
				{
					setBottomManningsN(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case CHART_NUMBER:
				{
					setChartNumber(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case DIAMETER:
				{
					setDiameter(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case ENTRANCE_LOSS_COEFF:
				{
					setEntranceLossCoeff(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case EXIT_LOSS_COEFF:
				{
					setExitLossCoeff(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case FILL_DEPTH:
				{
					setFillDepth(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case INLET_INVERT_ELEV:
				{
					setInletInvertElev(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case LENGTH:
				{
					setLength(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case MANNINGS_N:
				{
					setManningsN(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case NUMBER_BARRELS:
				{
					setNumberBarrels(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case OUTLET_INVERT_ELEV:
				{
					setOutletInvertElev(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case RISE:
				{
					setRise(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case SCALE_NUMBER:
				{
					setScaleNumber(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				case SPAN:
				{
					setSpan(ModelParameter.parseValue(detailLine.value));
					detailLine.used = true;
					break;
				}
				default:
				{
					break;
				}
			}

			if (detailLine.used)
			{
				continue;
			}

			if (detailLine.key.equalsIgnoreCase("ConduitOutlet"))
			{
				// Any value other than "Auxiliary", compared ignoring case, clears the auxiliary
				// flag.
				setDiversion(detailLine.value.equalsIgnoreCase("Auxiliary"));
				detailLine.used = true;
				continue;
			}

			if (detailLine.key.compareToIgnoreCase("OblaviaShape") == 0)
			{
				setOblaviaShape(detailLine.value);
				detailLine.used = true;
				continue;
			}
			if (detailLine.key.compareToIgnoreCase("SolutionControl") == 0)
			{
				setSolutionControl(detailLine.value);
				detailLine.used = true;
				continue;
			}
			// "endConduit" ends this conduit's block. The lines after it are left unread for the
			// caller.
			if (detailLine.key.compareToIgnoreCase("endConduit") == 0)
			{
				detailLine.used = true;
				break;
			}
			// A plain "end" line is consumed but does not stop reading.
			if (detailLine.key.compareToIgnoreCase("end") == 0)
			{
				detailLine.used = true;
				continue;
			}
		}

		return;
	}

	/**
	 * Write the conduit details to the parameter passed.
	 * @param outputWriter Stream to write details lines to.
	 */
	@Override
	public synchronized void writeDetails(PrintWriter outputWriter)
	{
		super.writeDetails(outputWriter);
		outputWriter.println("     Oblavia Shape: " + oblaviaShape.toString());

		getChartNumberParam().writeDetails(outputWriter);
		getScaleNumberParam().writeDetails(outputWriter);

		outputWriter.println("     Solution Control: " + solutionControl);

		getRiseParam().writeDetails(outputWriter);
		getSpanParam().writeDetails(outputWriter);
		getDiameterParam().writeDetails(outputWriter);
		getNumberBarrelsParam().writeDetails(outputWriter);

		getLengthParam().writeDetails(outputWriter);

		getEntranceLossParam().writeDetails(outputWriter);
		getExitLossParam().writeDetails(outputWriter);
		getManningsNParam().writeDetails(outputWriter);
		getBottomManningsNParam().writeDetails(outputWriter);
		getBottomDepthParam().writeDetails(outputWriter);
		getFillDepthParam().writeDetails(outputWriter);
		getInletInvertParam().writeDetails(outputWriter);
		getOutletInvertParam().writeDetails(outputWriter);

		// The closing line must match the "endConduit" key that readDetails stops on.
		outputWriter.println("     End Conduit:");
	}

	/**
	 * Read the elevation below which no flow passes.
	 * @return inlet invert elevation.
	 */
	@Override
	public double getBottomElevation()
	{
		return topElevation;
	}

	/**
	 * Determine the flow through this element.
	 * @param inflow value compared against the current stage.
	 * @return flow value converted from cubic feet per second.
	 */
	@Override
	protected double getStageForFlow(double inflow)
	{
		// A missing inflow, marked by the negative of the largest float value, is returned
		// unchanged.
		if (inflow == -3.4028234663852886E38)
		{
			return inflow;
		}

		double stageIn = getStage();
		// A stage at or below the cached top elevation returns zero flow before any unit
		// conversion happens.
		if (stageIn <= topElevation)
		{
			return 0.;
		}

		double[] flow = new double[1];
		double stageFtSI = stageIn / 0.3048;
		double inflowFtSI = inflow / 0.3048;
		if (stageFtSI < inflowFtSI)
		{
			return 0.;
		}

		OblaviaCalculator.computeCapacity(
			oblaviaCalc, oblaviaFunction, stageFtSI, stageFtSI, inflowFtSI, inflowFtSI, flow);
		// Converts cubic feet per second to cubic metres per second.
		return flow[0] * Math.pow(0.3048, 3.);
	}

	/**
	 * Returns the cached inlet invert plus the height of the shape. An UNKNOWN shape adds nothing.
	 * A units value of 1 applies HecDataConversion's factor to the result.
	 */
	private double computeTopElevation(int units)
	{
		double topElev = topElevation;
		if (oblaviaShape.equals(OblaviaShape.ELLIPTICAL))
		{
			topElev += riseValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.BOX))
		{
			topElev += riseValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.CIRCULAR))
		{
			topElev += diameterValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.CON_SPAN))
		{
			topElev += riseValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.ARCH))
		{
			topElev += riseValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.HIGH_PROFILE_ARCH))
		{
			// The height of these arch families comes from the cached span in feet, through the
			// same curves that configureOblavia uses.
			double riseFeet = LookupTable.interpolate(spanValue);
			topElev += riseFeet * 0.3048;
		}
		else if (oblaviaShape.equals(OblaviaShape.LOW_PROFILE_ARCH))
		{
			double riseFeet = LevelTopCurves.lookup(spanValue);
			topElev += riseFeet * 0.3048;
		}
		else if (oblaviaShape.equals(OblaviaShape.PIPE_ARCH))
		{
			topElev += riseValue;
		}
		else if (oblaviaShape.equals(OblaviaShape.SEMI_CIRCULAR))
		{
			topElev += riseValue;
		}

		if (units == 1)
		{
			topElev *= HecDataConversion.conversionFactor(100, 200);
		}
		return topElev;
	}

	private void notifyShapeListeners()
	{
		notifyChanged();
		for (ConduitListener cll : collectListeners())
		{
			cll.shapeChanged(oblaviaShape);
		}
	}

	private void notifyControlListeners()
	{
		notifyChanged();
		for (ConduitListener cll : collectListeners())
		{
			cll.solutionControlChanged(solutionControl);
		}
	}

	/**
	 * Builds a copy of the listener list while holding the listener monitor, so callbacks run
	 * without holding it. Only listeners that are ConduitListeners are included.
	 */
	private List<ConduitListener> collectListeners()
	{
		List<ConduitListener> cll = new ArrayList<>();
		synchronized (listeners)
		{
			for (StructureObserver bhp : listeners)
			{
				if (bhp instanceof ConduitListener)
				{
					cll.add((ConduitListener) bhp);
				}
			}
		}
		return cll;
	}

	@Override
	protected void applyTo(Parameter<?> parm)
	{
		notifyChanged();
		List<ConduitListener> list = collectListeners();

		// Each listener gets the same new copy of the value, not the parameter's own stored value.
		ParameterValue parameterValue
			= new ParameterValue((ParameterValue) parm.getValue());
		// Expects only oblavia parameters. Any other key would fail this cast.
		OblaviaParameter parType = (OblaviaParameter)parm.getDescriptor();
		for (ConduitListener cl : list)
		{
			switch (parType)
			{
				case BOTTOM_DEPTH:
					cl.bottomDepthChanged(parameterValue);
					break;
				case BOTTOM_MANNINGS_N:
					cl.bottomManningsNChanged(parameterValue);
					break;
				case CHART_NUMBER:
					cl.chartNumberChanged(parameterValue);
					break;
				case DIAMETER:
					cl.diameterChanged(parameterValue);
					break;
				case ENTRANCE_LOSS_COEFF:
					cl.entranceLossCoeffChanged(parameterValue);
					break;
				case EXIT_LOSS_COEFF:
					cl.exitLossCoeffChanged(parameterValue);
					break;
				case FILL_DEPTH:
					cl.fillDepthChanged(parameterValue);
					break;
				case INLET_INVERT_ELEV:
					cl.inletInvertElevChanged(parameterValue);
					break;
				case LENGTH:
					cl.lengthChanged(parameterValue);
					break;
				case MANNINGS_N:
					cl.manningsNChanged(parameterValue);
					break;
				case NUMBER_BARRELS:
					cl.numberBarrelsChanged(parameterValue);
					break;
				case OUTLET_INVERT_ELEV:
					cl.outletInvertElevChanged(parameterValue);
					break;
				case RISE:
					cl.riseChanged(parameterValue);
					break;
				case SCALE_NUMBER:
					cl.scaleNumberChanged(parameterValue);
					break;
				case SPAN:
					cl.spanChanged(parameterValue);
					break;
				default:
					break;
			}
		}
		return;
	}

	/**
	 * Return a list of Parameter instances for this object.
	 * @return list of parameters for scripting or tables.
	 */
	@Override
	public List<Parameter<?>> getDataItems()
	{
		// Only the entrance loss, the exit loss and Manning's n are offered for scripting and
		// tables.
		List<Parameter<?>> retreivedDataItems = new ArrayList<>();
		retreivedDataItems.add(getEntranceLossParam());
		retreivedDataItems.add(getExitLossParam());
		retreivedDataItems.add(getManningsNParam());
		return retreivedDataItems;
	}


	/**
	 * Return the owning ParameterOwner for the ModelParameter instance.
	 * @param modelParameter parameter to look for.
	 * @return non-null reference when the model parameter can be set on this object. Else null
	 * reference is returned.
	 */
	@Override
	public ParameterOwner transform(ModelParameter modelParameter)
	{
		ParameterOwner owner = null;
		if (modelParameter.getParameterKey() instanceof OblaviaParameter)
		{
			owner = this;
		}
		return owner;
	}

	/**
	 * Create a value from the Parameter reference.
	 * @param parameter parameter to realize.
	 *
	 * @return non-null parameter value; a default value when the parameter does not apply.
	 */
	@Override
	public ParameterValue createValue(
		Parameter<?> parameter)
	{
		ParameterValue parmValue = new ParameterValue();
		if (parameter.getDescriptor() instanceof OblaviaParameter)
		{
			OblaviaParameter parmType
				= (OblaviaParameter) parameter.getDescriptor();
			// A parameter with another index belongs to a different conduit, and an empty default
			// value is returned for it.
			if (parameter.getIndex() != this.getIndex())
			{
				return parmValue;
			}
			switch (parmType)
			{
				case BOTTOM_DEPTH:
					parmValue = getBottomDepth();
					break;
				case BOTTOM_MANNINGS_N:
					parmValue = getBottomManningsN();
					break;
				case CHART_NUMBER:
					parmValue = getChartNumber();
					break;
				case DIAMETER:
					parmValue = getDiameter();
					break;
				case ENTRANCE_LOSS_COEFF:
					parmValue = getEntranceLossCoeff();
					break;
				case EXIT_LOSS_COEFF:
					parmValue = getExitLossCoeff();
					break;
				case FILL_DEPTH:
					parmValue = getFillDepth();
					break;
				case INLET_INVERT_ELEV:
					parmValue = getInletInvertElev();
					break;
				case LENGTH:
					parmValue = getLength();
					break;
				case MANNINGS_N:
					parmValue = getManningsN();
					break;
				case NUMBER_BARRELS:
					parmValue = getNumberBarrels();
					break;
				case OUTLET_INVERT_ELEV:
					parmValue = getOutletInvertElev();
					break;
				case RISE:
					parmValue = getRise();
					break;
				case SCALE_NUMBER:
					parmValue = getScaleNumber();
					break;
				case SPAN:
					parmValue = getSpan();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + parmType);
			}
		}
		return parmValue;
	}

	/**
	 * Set a value provided on the parameter type and index.
	 * @param parameter typed parameter to set.
	 * @param alteredValue value to set.
	 * @return number of values set.
	 */
	@Override
	public int validateDouble(
		Parameter<?> parameter,
		HecDouble alteredValue)
	{
		// The returned number counts values that were set, one per matching call. It is zero for a
		// foreign key or a different index.
		int errorCount = 0;

		if (parameter.getDescriptor() instanceof OblaviaParameter)
		{
			OblaviaParameter parmType
				= (OblaviaParameter) parameter.getDescriptor();
			if (parameter.getIndex() != this.getIndex())
			{
				return errorCount;
			}
			switch (parmType)
			{
				case BOTTOM_DEPTH:
					setBottomDepth(alteredValue);
					++errorCount;
					break;
				case BOTTOM_MANNINGS_N:
					setBottomManningsN(alteredValue);
					++errorCount;
					break;
				case CHART_NUMBER:
					setChartNumber(alteredValue);
					++errorCount;
					break;
				case DIAMETER:
					setDiameter(alteredValue);
					++errorCount;
					break;
				case ENTRANCE_LOSS_COEFF:
					setEntranceLossCoeff(alteredValue);
					++errorCount;
					break;
				case EXIT_LOSS_COEFF:
					setExitLossCoeff(alteredValue);
					++errorCount;
					break;
				case FILL_DEPTH:
					setFillDepth(alteredValue);
					++errorCount;
					break;
				case INLET_INVERT_ELEV:
					setInletInvertElev(alteredValue);
					++errorCount;
					break;
				case LENGTH:
					setLength(alteredValue);
					++errorCount;
					break;
				case MANNINGS_N:
					setManningsN(alteredValue);
					++errorCount;
					break;
				case NUMBER_BARRELS:
					setNumberBarrels(alteredValue);
					++errorCount;
					break;
				case OUTLET_INVERT_ELEV:
					setOutletInvertElev(alteredValue);
					++errorCount;
					break;
				case RISE:
					setRise(alteredValue);
					++errorCount;
					break;
				case SCALE_NUMBER:
					setScaleNumber(alteredValue);
					++errorCount;
					break;
				case SPAN:
					setSpan(alteredValue);
					++errorCount;
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + parmType);
			}
		}
		return errorCount;
	}

	/**
	 * Create a parameter from the definition with the given name.
	 * @param parmName name of parameter to find.
	 * @param preferredIndex index for the new parameter.
	 * @return new parameter.
	 * @throws IllegalArgumentException when no parameter has the name.
	 */
	public static Parameter<?> findParameter(String parmName, int preferredIndex)
	{
		for (Parameter<?> parm : parameterDefs)
		{
			// Each call returns a new copy with the preferred index, so the shared definition is
			// never handed out.
			if (parm.getTypeName().equalsIgnoreCase(parmName)
				&& parm instanceof ModelParameter)
			{
				return new ModelParameter(
					(ModelParameter) parm, preferredIndex);
			}
		}
		throw new IllegalArgumentException(
			parmName + " is not a valid Oblavia parameter");
	}
}
