/*
 * Computes build-up/wash-off erosion for one subbasin. Solids accumulate on the surface along the
 * saturating curve solids = maximum * t / (half + t), are cut back at each sweep, and a share is
 * washed off in every excess-runoff step. Parameters arrive from parsed records (loadRecords,
 * computeFromRecords) or through applyStringValue/applyDoubleValue, are checked by checkErrors and
 * written back by writeSummary. A run needs updateSeries to cache maximum solids and the wash-off
 * coefficient, then setActive to seed availableSolids, then getCount, which walks the sub-divided
 * excess steps calling advanceSolids and erodedAmount, with availableSolids and elapsedMinutes
 * carrying state between steps.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMath;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.ModelParameter;
import hms.model.TextParameter;
import hms.model.basin.Subbasin;
import hms.model.data.ErosionSeriesBuilder;
import hms.model.data.TimeSeriesStatistics;
import hms.model.data.HmsTimeSeries;
import hms.model.TimeStep;
import hms.util.ParsedLine;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Build-up/wash-off erosion method for a subbasin.
 */ 
public class BuildUpWashOff extends AbstractErosion {

	/**
	 * Template parameters: the constructor builds each instance field from one of these, and
	 * createParameter copies them by type name.
	 */
	private static final ModelParameter DEFAULT_CONCENTRATION_EXPONENT = new ModelParameter(
			BuildUpWashOffParameter.CONCENTRATION_EXPONENT, new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter DEFAULT_CURB_DENSITY = new ModelParameter(
			BuildUpWashOffParameter.CURB_DENSITY, new ParameterValue(0.0, 4000.0, 2, UnitDimension.OTHER_DIMENSION, "M/HA", "FT/ACRE"));
	private static final ModelParameter DEFAULT_HALF_BUILD_UP_TIME = new ModelParameter(
			BuildUpWashOffParameter.HALF_BUILD_UP_TIME, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS"));
	private static final ModelParameter DEFAULT_INITIAL_TIME = new ModelParameter(
			BuildUpWashOffParameter.INITIAL_TIME, new ParameterValue(0.0, 364.0, 2, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS"));
	private static final ModelParameter DEFAULT_INITIAL_SOLIDS = new ModelParameter(
			BuildUpWashOffParameter.INITIAL_SOLIDS, new ParameterValue(0.0, 1000.0, 2, UnitDimension.OTHER_DIMENSION, "KG/KM", "LB/MI"));
	private static final ModelParameter DEFAULT_MAXIMUM_SOLIDS = new ModelParameter(
			BuildUpWashOffParameter.MAXIMUM_SOLIDS, new ParameterValue(0.0, 1000.0, 2, UnitDimension.OTHER_DIMENSION, "KG/KM", "LB/MI"));
	private static final ModelParameter DEFAULT_PERCENT_OF_DIRECT_RUNOFF = new ModelParameter(
			BuildUpWashOffParameter.PERCENT_OF_DIRECT_RUNOFF, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter DEFAULT_SWEEP_INTERVAL = new ModelParameter(
			BuildUpWashOffParameter.SWEEP_INTERVAL, new ParameterValue(0.1, 30.0, 1, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS"));
	private static final ModelParameter DEFAULT_SWEEP_EFFICIENCY = new ModelParameter(
			BuildUpWashOffParameter.SWEEP_EFFICIENCY, new ParameterValue(0.1, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter DEFAULT_SWEEP_PERCENT = new ModelParameter(
			BuildUpWashOffParameter.SWEEP_PERCENT, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter DEFAULT_WASH_OFF_COEFFICIENT = new ModelParameter(
			BuildUpWashOffParameter.WASH_OFF_COEFFICIENT, new ParameterValue(0.0, 10.0, 2, UnitDimension.OTHER_DIMENSION, "1/MM", "1/IN"));
	private static final TextParameter DEFAULT_GRADATION_CURVE = new TextParameter(BuildUpWashOffParameter.GRADATION_CURVE);

	/**
	 * Only createParameter searches this list, so a type name absent here, such as the
	 * initial-solids parameter, makes createParameter throw.
	 */
	private static final List<Parameter<?>> DEFAULT_PARAMETERS = List.of(DEFAULT_CONCENTRATION_EXPONENT, 
			                                                             DEFAULT_CURB_DENSITY,
			                                                             DEFAULT_HALF_BUILD_UP_TIME, 
			                                                             DEFAULT_INITIAL_TIME, 
			                                                             DEFAULT_MAXIMUM_SOLIDS,
			                                                             DEFAULT_PERCENT_OF_DIRECT_RUNOFF, 
			                                                             DEFAULT_SWEEP_EFFICIENCY, 
			                                                             DEFAULT_SWEEP_INTERVAL, 
			                                                             DEFAULT_SWEEP_PERCENT, 
			                                                             DEFAULT_WASH_OFF_COEFFICIENT, 
			                                                             DEFAULT_GRADATION_CURVE);

// The following data fields are used to store the values used in computing the
// series.
	private final ModelParameter concentrationExponent;
	private final ModelParameter curbDensity;
	private final ModelParameter halfBuildUpTime;
	private final ModelParameter initialTime;
	private final ModelParameter maximumSolids;
	private final ModelParameter percentOfDirectRunoff;
	private final ModelParameter sweepEfficiency;
	private final ModelParameter sweepInterval;
	private final ModelParameter sweepPercent;
	private final ModelParameter washOffCoefficient;
	private final TextParameter gradationCurve;
	/**
	 * Plain copies of the maximum-solids and wash-off values, assigned only in updateSeries;
	 * setActive(false), advanceSolids and erodedAmount read them, so they stay 0.0 until
	 * updateSeries has run.
	 */
	private double maximumSolidsValue;
	private double washOffCoefficientValue;
	
	/**
	 * Copied into index by the constructor and later passed to ErosionSeriesBuilder.build in
	 * getCount.
	 */
	private static int DEFAULT_TIME_STEPS = 5;

	/**
	 * The amount of solids in the basin available for wash off.
	 */
	private double availableSolids;
	
	/**
	 * Initial amount of solids in the basin, kg/km
	 */
	private final ModelParameter initialSolids ;
	
	/**
	 * Tracks the number of minutes elapsed since the last sweeping
	 */
	private int elapsedMinutes;

	/**
	 * Create a new BuildUpWashOff object with default parameters.
	 */
	public BuildUpWashOff(Subbasin subbasin) {
		super(subbasin);

		// The result of basin.getUnitSystem() is passed as the size argument of each
		// ModelParameter below; getCount compares the same call with 1 to pick display units.
		int timeSteps = basin.getUnitSystem();
		index = DEFAULT_TIME_STEPS;

		concentrationExponent = new ModelParameter(DEFAULT_CONCENTRATION_EXPONENT, timeSteps);

		curbDensity = new ModelParameter(DEFAULT_CURB_DENSITY, timeSteps);

		halfBuildUpTime = new ModelParameter(DEFAULT_HALF_BUILD_UP_TIME, timeSteps);

		initialTime = new ModelParameter(DEFAULT_INITIAL_TIME, timeSteps);

		maximumSolids = new ModelParameter(DEFAULT_MAXIMUM_SOLIDS, timeSteps);
		
		sweepEfficiency = new ModelParameter(DEFAULT_SWEEP_EFFICIENCY, timeSteps);
	
		sweepInterval = new ModelParameter(DEFAULT_SWEEP_INTERVAL, timeSteps);
		
		washOffCoefficient = new ModelParameter(DEFAULT_WASH_OFF_COEFFICIENT, timeSteps);
		
		gradationCurve = new TextParameter(DEFAULT_GRADATION_CURVE);

		sweepPercent = new ModelParameter(DEFAULT_SWEEP_PERCENT, timeSteps);
		// A sweep percent of 0 makes the sweep factor 1 - 0 * efficiency = 1, so by default sweeps
		// remove no solids until a value is set.
		sweepPercent.setValue(new HecDouble(0.0, 0));

		percentOfDirectRunoff = new ModelParameter(DEFAULT_PERCENT_OF_DIRECT_RUNOFF, timeSteps);
		// At 100 percent, getCount multiplies the excess series by 100 / 100 = 1.0, so all direct
		// runoff is used.
		percentOfDirectRunoff.setValue(new HecDouble(100.0, 0));

		// Built without the size argument used for the other parameters; computeFromRecords fills
		// it and setActive(true) reads it as the starting stock.
		initialSolids = new ModelParameter(DEFAULT_INITIAL_SOLIDS);
	}

	/**
	 * Create a new BuildUpWashOff object that is a duplicate of "source".
	 *
	 * @param source
	 *            The object to make a replica of.
	 */
	public BuildUpWashOff(BuildUpWashOff source, Subbasin subbasin) {
		// Only the parameter objects are duplicated; maximumSolidsValue, washOffCoefficientValue,
		// availableSolids and elapsedMinutes start at their defaults, so a copy needs updateSeries
		// and setActive before getCount.
		super(source, subbasin);
		concentrationExponent = new ModelParameter(source.concentrationExponent);
		curbDensity = new ModelParameter(source.curbDensity);
		halfBuildUpTime = new ModelParameter(source.halfBuildUpTime);
		initialTime = new ModelParameter(source.initialTime);
		maximumSolids = new ModelParameter(source.maximumSolids);
		percentOfDirectRunoff = new ModelParameter(source.percentOfDirectRunoff);
		sweepPercent = new ModelParameter(source.sweepPercent);
		sweepEfficiency = new ModelParameter(source.sweepEfficiency);
		sweepInterval = new ModelParameter(source.sweepInterval);
		washOffCoefficient = new ModelParameter(source.washOffCoefficient);
		gradationCurve = new TextParameter(source.gradationCurve);
		initialSolids = new ModelParameter(source.initialSolids);
	}

	@Override
	public ErosionMethodType getErosionMethod() {
		return ErosionMethodType.BUILD_UP_WASH_OFF;
	}

	/**
	 * Set all the time-variant data to have view the specified value for the
	 * indicated methodIndex.
	 */
	@Override
	synchronized public void setMethodIndex(int i) {
		// concentrationExponent, percentOfDirectRunoff, gradationCurve and initialSolids are not
		// moved to the new index.
		curbDensity.setIndex(i);
		halfBuildUpTime.setIndex(i);
		initialTime.setIndex(i);
		maximumSolids.setIndex(i);
		sweepPercent.setIndex(i);
		sweepEfficiency.setIndex(i);
		sweepInterval.setIndex(i);
		washOffCoefficient.setIndex(i);
	}

	/**
	 * Determine if there are any errors in the stored data for this
	 * build-up/wash-off model. Error messages are generated for each condition
	 * found.
	 *
	 * @return The number of errors found.
	 */
	@Override
	public int checkErrors(MessageLog msgLog) {
		// Each parameter adds at most one error: an undefined value is reported first, and only a
		// defined value has its range checked; objs carries the subbasin name into every message.
		int errors = super.checkErrors(msgLog);
		Object[] objs = new Object[1];
		objs[0] = getBasin().getName();

		ParameterValue cdParam = curbDensity.getParameterValue();
		if (!cdParam.isDefined()) {
			getBasin().reportError(43200, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (cdParam.checkRange() != 0) {
			getBasin().reportError(43201, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		ParameterValue hbParam = halfBuildUpTime.getParameterValue();
		if (!hbParam.isDefined()) {
			getBasin().reportError(43202, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (hbParam.checkRange() != 0) {
			getBasin().reportError(43203, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue itParam = initialTime.getParameterValue();
		if (!itParam.isDefined()) {
			getBasin().reportError(43217, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (itParam.checkRange() != 0) {
			getBasin().reportError(43218, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue msParam = maximumSolids.getParameterValue();
		if (!msParam.isDefined()) {
			getBasin().reportError(43204, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (msParam.checkRange() != 0) {
			getBasin().reportError(43205, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue wcParam = washOffCoefficient.getParameterValue();
		if (!wcParam.isDefined()) {
			getBasin().reportError(43206, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (wcParam.checkRange() != 0) {
			getBasin().reportError(43207, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue sptParam = sweepPercent.getParameterValue();
		if (!sptParam.isDefined()) {
			getBasin().reportError(43208, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (sptParam.checkRange() != 0) {
			getBasin().reportError(43209, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue seParam = sweepEfficiency.getParameterValue();
		if (!seParam.isDefined()) {
			getBasin().reportError(43210, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (seParam.checkRange() != 0) {
			getBasin().reportError(43211, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue pdrParam = percentOfDirectRunoff.getParameterValue();
		if (!pdrParam.isDefined()) {
			getBasin().reportError(43213, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (pdrParam.checkRange() != 0) {
			getBasin().reportError(43214, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue siParam = sweepInterval.getParameterValue();
		if (!siParam.isDefined()) {
			getBasin().reportError(43219, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if (siParam.checkRange() != 0) {
			getBasin().reportError(43220, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		// Runs only when both values are defined, since an undefined one was already counted
		// above; an initial time that exceeds the sweep interval is one more error.
		if (siParam.isDefined() && itParam.isDefined()) {
			if (itParam.exceeds(siParam)) {
				getBasin().reportError(43221, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}

		return errors;
	}

	/**
	 * Copy the parameter values from another build-up/wash-off method.
	 */
	@Override
	synchronized public void attachTo(AbstractErosion other) {
		// Only values from another build-up/wash-off method are copied, and any other method type
		// is ignored.
		if (other instanceof BuildUpWashOff source) {
			// The concentration exponent is fetched through computeDefault, which returns it, and
			// percent of direct runoff is read from the field because it has no public getter;
			// gradation curve and initial solids are not copied.
			setConcentrationExponent(source.computeDefault().toHecDouble());
			setPercentOfDirectRunoff(source.percentOfDirectRunoff.getParameterValue().toHecDouble());
			setCurbDensity(source.getCurbDensity().toHecDouble());
			setHalfBuildUpTime(source.getHalfBuildUpTime().toHecDouble());
			setInitialTime(source.getInitialTime().toHecDouble());
			setMaximumSolids(source.getMaximumSolids().toHecDouble());
			setWashOffCoefficient(source.getWashOffCoefficient().toHecDouble());
			setSweepPercent(source.getSweepPercent().toHecDouble());
			setSweepEfficiency(source.getSweepEfficiency().toHecDouble());
			setSweepInterval(source.getSweepInterval().toHecDouble());
		}
	}

	/**
	 * Read the available solids from a list of parsed records.
	 */
	@Override
	public int computeFromRecords(List<ParsedLine> lines) {
		// Lines already consumed by an earlier reader are skipped, reading stops at the first
		// EndErosion line, and the method returns 0 in every case.
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			if (line.key.compareToIgnoreCase("AvailableSolids") == 0) {
				line.used = true;
				// This value becomes the starting stock that setActive(true) loads into
				// availableSolids.
				initialSolids.getParameterValue().setValue(line.value, 2);
			} else if (line.key.compareToIgnoreCase("EndErosion") == 0) {
				line.used = true;
				break;
			}
		}
		return 0;
	}

	@Override
	public void updateSeries() {
		super.updateSeries();

		// Cached as plain doubles so the per-step code in advanceSolids, erodedAmount and
		// setActive(false) does not re-read the parameter objects.
		maximumSolidsValue = maximumSolids.getParameterValue().getValue().value();
		washOffCoefficientValue = washOffCoefficient.getParameterValue().getValue().value();
	}

	@Override
	public void setActive(boolean c) {
		// true starts from the stored initial solids; false starts at the point on the build-up
		// curve reached after initialTime days, which needs updateSeries to have set
		// maximumSolidsValue.
		if (c) {
			availableSolids = initialSolids.getParameterValue().getValue().value();
		}
		else {
			double initialTimeValue = initialTime.getParameterValue().doubleValue();
			double halfBuildUpValue = halfBuildUpTime.getParameterValue().doubleValue();
			// For example, maximum 100, initial time 3 days and half build-up 1 day give 100 * 3 /
			// (1 + 3) = 75.
			availableSolids = maximumSolidsValue * initialTimeValue / (halfBuildUpValue + initialTimeValue);
		}
	}

	/**
	 * Compute the eroded amount for each time step of the excess series.
	 *
	 * @return The result of storing the computed series, or a negative value on
	 *         error.
	 */
	@Override
	public int getCount() {
		// Builds one TimeSeriesSummary per sub-divided excess step into children and returns
		// computeErosion's result, or a negative value when the excess cannot be read, scaled or
		// summarised; availableSolids must already be seeded by setActive.
		TimeSeriesStatistics step;
		TimeSeriesSummary summary;
		double erodedValue;

		// A fresh list on every call keeps repeated runs from adding to summaries of a previous
		// run.
		children = new ArrayList<TimeSeriesSummary>();
	// Shortest sub-divided time step
		double BASIN_DATA_MINIMUM_COMPUTATION_STEP = 1.1574074074074074e-6;

		// With a 60-minute interval the divisor is 60 / 1440 = 0.0417, so step_fraction is 24
		// times the constant above.
		double step_fraction = BASIN_DATA_MINIMUM_COMPUTATION_STEP / (basin.getInterval() / 1440.0); // interval in days, as the step

	// Read the excess series for the basin.

		HmsTimeSeries series = basin.getExcessSeries();

		TimeSeriesContainer excess = new TimeSeriesContainer();
		int period = series.read(excess, true);
		// A negative read result is reported and handed back to the caller unchanged.
		if (period < 0) {
			Object[] path = new Object[1];
			path[0] = basin.getName();
			ErrorProcessor.notifyError(43215, path, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return period;
		}

		HecDataConversion.convertUnits(excess, 2);

	// Multiply the excess by the percent parameter to get the
	// buildup/washoff excess data to use
		try {
			// Every excess value is scaled by percent / 100, e.g. 40 percent keeps 0.4 of each
			// value; any exception from HecMath ends the run with -1.
			excess = (TimeSeriesContainer) HecMath.createInstance(excess).multiply(percentOfDirectRunoff.getParameterValue().doubleValue() / 100.0).getData();
		} catch (Exception e) {
			Object[] path = new Object[1];
			path[0] = basin.getName();
			ErrorProcessor.notifyError(43216, path, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		ErosionSeriesBuilder bdwo = new ErosionSeriesBuilder();
		// The count returned by build is only shown to the user in the note below; the steps
		// themselves are read later through getSteps.
		period = bdwo.build(excess, step_fraction, index);
		Object[] objs = new Object[3];

		double step_display = step_fraction;
		// Only the displayed value is scaled; step_fraction was already passed to build unchanged.
		if (basin.getUnitSystem() == 1) {
			step_display *= HecDataConversion.conversionFactor(120, 220);
		}

		NumberFormat nf = NumberFormat.getInstance();
		// (int) truncates toward zero, so for 0.00139 log10 is about -2.86, giving -2, then 3 - (1
		// - 2) = 4 fraction digits; for 0.5 it gives 3 - 1 = 2, and Math.max keeps large values
		// from going negative.
		int fractionDigits = 3 - (1 + (int) (Math.log(step_display) / Math.log(10)));
		nf.setMaximumFractionDigits(Math.max(fractionDigits, 0));
		objs[0] = Integer.toString(period);
		objs[1] = nf.format(step_display);
		objs[2] = basin.getName();
		ErrorProcessor.notifyError(43212, objs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

		Iterator itExcessSteps = bdwo.getSteps().iterator();
		HecTime prev = new HecTime(getProject().getStartTime());
		HecTime runoffTime = new HecTime();
		// Sweep timing starts as if initialTime days, as given by intValue, had passed since the
		// last sweep; e.g. 2 days gives 2880 minutes.
		elapsedMinutes = initialTime.getParameterValue().intValue() * 1440;

		double curbDensityValue = curbDensity.getParameterValue().getValue().value();
		while (itExcessSteps.hasNext()) {
			step = (TimeSeriesStatistics) itExcessSteps.next();
			runoffTime.set(step.getStartTime());
			// Grows the stock, with any sweeps, across the gap from the end of the previous step
			// (the project start for the first one) to this step's start.
			availableSolids = advanceSolids(prev, runoffTime, availableSolids);
			summary = new TimeSeriesSummary(step, basin);
			double value = summary.scaledMax;
			// -Float.MAX_VALUE marks a step with no usable runoff value; the whole computation
			// stops with -1 rather than eroding with it.
			if (value == -Float.MAX_VALUE) {
				Object[] path = new Object[1];
				path[0] = basin.getName();
				ErrorProcessor.notifyError(43222, path, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				return -1;
			}
			erodedValue = erodedAmount(availableSolids, value, step.getStartTime(), step.getEndTime());
			// Turns the eroded amount into the stored value: divided by 1000, multiplied by curb
			// density and the subbasin area, with two unit-conversion factors applied.
			summary.maxValue = erodedValue / 1000.0 * curbDensityValue * HecDataConversion.conversionFactor(170, 171)
					/ HecDataConversion.conversionFactor(111, 112) * basin.getArea().getValue().value();
			children.add(summary);
			// erodedAmount returns a fraction of availableSolids whenever coefficient, runoff and
			// duration are non-negative, so this leaves the stock between zero and its prior
			// value.
			availableSolids -= erodedValue;
			prev.set(step.getEndTime());
			// The step's own duration is added here because advanceSolids only covers the gap
			// before the step.
			elapsedMinutes += HecTime.computeNumberIntervals(step.getStartTime().value(), step.getEndTime().value(), 1);

		}

	// Store the computed series.

		return computeErosion(bdwo);

	}

	/**
	 * Given the current available solids value and the elapsed time, advance the
	 * available solids based on the build-up rate and the sweep-efficiency.
	 *
	 * @param last_nonzero
	 *            HecTime of the last processed time step
	 * @param next_step
	 *            HecTime of the next step in the time series to fill.
	 * @param aSolids
	 *            The amount of solids that are currently available for wash off.
	 *
	 * @return The available solids at the next step.
	 */
	private double advanceSolids(HecTime last_nonzero, HecTime next_step, double aSolids) {
		// density holds the sweep efficiency; together with percentSweep it sets the fraction one
		// sweep removes.
		double percentSweep = sweepPercent.getParameterValue().doubleValue();
		double density = sweepEfficiency.getParameterValue().doubleValue();
		double maximum_expectable = maximumSolidsValue;
		double half_build_up = halfBuildUpTime.getParameterValue().doubleValue();

		// Inverts the build-up curve to the time t that would give aSolids; e.g. 50 of maximum 100
		// with half build-up 2 gives t = 50 * 2 / 50 = 2 days.
		double available_days = aSolids * half_build_up / (maximum_expectable - aSolids);
		// The sweep interval is converted from days to minutes, then truncated to whole minutes.
		int sweeping_interval = (int) (sweepInterval.getParameterValue().doubleValue() * 1440);

		// Folds elapsed time into the current sweep cycle; with a 1440-minute interval, 3000
		// becomes 1560 then 120, while exactly 1440 is kept, leaving 0 minutes to the next sweep.
		while (elapsedMinutes > sweeping_interval) {
			elapsedMinutes -= sweeping_interval;
		}
		int minutes_to_sweep = sweeping_interval - elapsedMinutes;
		// The gap is counted with HecTime.computeNumberIntervals at interval 1, and the loop below
		// spends it in the same units as elapsedMinutes and the 1440-per-day conversions.
		int units = HecTime.computeNumberIntervals(last_nonzero.value(), next_step.value(), 1);

		// Trace with interval 1440, elapsed 1000 and a gap of 2000: first branch sweeps after 440
		// and leaves 1560, second branch sweeps after another 1440 and leaves 120, third branch
		// grows for 120 and sets elapsed to 120.
		while (units > 0) {
	// Does the sweeping interval come between the prior and current steps?
			if (minutes_to_sweep < units) {
				available_days += (double) minutes_to_sweep / 1440.0;
				aSolids = maximum_expectable * available_days / (half_build_up + available_days);
				// One sweep keeps 1 - percent/100 * efficiency/100 of the solids; 50 percent swept
				// at 80 percent efficiency keeps 1 - 0.4 = 0.6.
				aSolids *= (1.0 - (percentSweep / 100.0) * (density / 100.0));
				// After a sweep the curve position is recomputed from the reduced stock, so later
				// growth restarts from the lower point.
				available_days = aSolids * half_build_up / (maximum_expectable - aSolids);
				elapsedMinutes = 0;
				units -= minutes_to_sweep;
				// Setting this above the remaining gap keeps the next pass out of this branch, so
				// later sweeps come only from whole intervals in the branch below.
				minutes_to_sweep = units + 1;
			} else if (units > sweeping_interval) {
	// More than one sweep between time steps.
				available_days += (double) sweeping_interval / 1440.0;
				aSolids = maximum_expectable * available_days / (half_build_up + available_days);
				aSolids *= (1.0 - (percentSweep / 100.0) * (density / 100.0));
				available_days = aSolids * half_build_up / (maximum_expectable - aSolids);
				elapsedMinutes = 0;
				units -= sweeping_interval;
			} else {
	// No sweeping between time steps
				available_days += (double) units / 1440.0;
				// The remaining gap is shorter than a full interval, so the stock only grows and
				// the leftover minutes carry into elapsedMinutes for the next call.
				aSolids = maximum_expectable * available_days / (half_build_up + available_days);
				elapsedMinutes += units;
				units = 0;
			}
		}
		return aSolids;
	}

	/**
	 * Given the amount of available solids, the washOffCoefficient value, and the
	 * amount of precipitation-excess value, figure out how much erosion will take
	 * place during the specified time interval.
	 *
	 * @param aS
	 *            The solids available for wash off.
	 * @param runoff
	 *            The precipitation-excess value for the interval.
	 * @param prevTime
	 *            The date-time of the beginning time interval.
	 * @param curTime
	 *            The date-time of the ending time interval.
	 *
	 * @return The amount of erosion that has taken place.
	 */
	private double erodedAmount(double aS, double runoff, HecTime prevTime, HecTime curTime) {
		// Washes off aS * (1 - exp(-k * runoff * dt / 60)), where dt is the difference of the two
		// time values; e.g. aS 10, k 0.5, runoff 0.2 and a difference of 60 give 10 * (1 -
		// e^-0.1), about 0.95.
		return aS * (1 - Math.exp(-(washOffCoefficientValue * runoff) * ((curTime.value() - prevTime.value()) / 60.0)));
	}

	/**
	 * Print the data to the indicated file.
	 */
	@Override
	synchronized public void writeSummary(PrintWriter file) {
		super.writeSummary(file);

		String prefix = "     ";

		// Undefined parameters are left out by writeParameter; the gradation curve and initial
		// solids are not written, and the closing line is printed even when nothing else is.
		writeParameter(file, concentrationExponent);
		writeParameter(file, percentOfDirectRunoff);
		writeParameter(file, maximumSolids);
		writeParameter(file, initialTime);
		writeParameter(file, halfBuildUpTime);
		writeParameter(file, washOffCoefficient);
		writeParameter(file, curbDensity);
		writeParameter(file, sweepPercent);
		writeParameter(file, sweepEfficiency);
		writeParameter(file, sweepInterval);
		file.println(prefix + "End Erosion:");
	}

	private void writeParameter(PrintWriter file, ModelParameter parameter) {
		ParameterValue oValue = parameter.getParameterValue();
		if (oValue.isDefined()) {
			// Writes the parameter's descriptor key and its value formatted by format(2), indented
			// by five spaces.
			file.println("     " + oValue.getDescriptor().getKey() + ": " + oValue.format(2));
		}
	}

	/**
	 * Initialize the data with the copied parsed records.
	 */
	@Override
	public void loadRecords(List<ParsedLine> lines) {
		super.loadRecords(lines);

		BuildUpWashOffParameter boType;
		// One ParameterValue is reused for every line; each case sets it before passing it on, so
		// no value leaks between keys.
		ParameterValue oValue = new ParameterValue();
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			// Keys are matched through fromNoBlanksName; anything it does not map to a case below
			// reaches default and falls through to the alias checks after the switch.
			boType = BuildUpWashOffParameter.fromNoBlanksName(line.key);

			switch (boType) {
			case CONCENTRATION_EXPONENT : {
				line.used = true;
				oValue.set(line.value, 2);
				setConcentrationExponent(oValue.toHecDouble());
				break;
			}
			case CURB_DENSITY : {
				line.used = true;
				oValue.set(line.value, 2);
				setCurbDensity(oValue.toHecDouble());
				break;
			}
			case HALF_BUILD_UP_TIME : {
				line.used = true;
				oValue.set(line.value, 2);
				setHalfBuildUpTime(oValue.toHecDouble());
				break;
			}
			case INITIAL_TIME : {
				line.used = true;
				oValue.set(line.value, 2);
				setInitialTime(oValue.toHecDouble());
				break;
			}
			case MAXIMUM_SOLIDS : {
				line.used = true;
				oValue.set(line.value, 2);
				setMaximumSolids(oValue.toHecDouble());
				break;
			}
			case PERCENT_OF_DIRECT_RUNOFF : {
				line.used = true;
				oValue.set(line.value, 2);
				setPercentOfDirectRunoff(oValue.toHecDouble());
				break;
			}
			case SWEEP_EFFICIENCY : {
				line.used = true;
				oValue.set(line.value, 2);
				setSweepEfficiency(oValue.toHecDouble());
				break;
			}
			case SWEEP_INTERVAL : {
				line.used = true;
				oValue.set(line.value, 2);
				setSweepInterval(oValue.toHecDouble());
				break;
			}
			case SWEEP_PERCENT : {
				line.used = true;
				oValue.set(line.value, 2);
				setSweepPercent(oValue.toHecDouble());
				break;
			}
			case WASH_OFF_COEFFICIENT : {
				line.used = true;
				oValue.set(line.value, 2);
				setWashOffCoefficient(oValue.toHecDouble());
				break;
			}
			default : {
				break;
			}
			}
			if (line.used) {
				continue;
			}
			// SweepingPortion is accepted as another name for sweep percent; EndErosion is only
			// marked used and, unlike computeFromRecords, the loop keeps going.
			if (line.key.equalsIgnoreCase("SweepingPortion")) {
				line.used = true;
				oValue.set(line.value, 2);
				setSweepPercent(oValue.toHecDouble());
			} else if (line.key.equalsIgnoreCase("EndErosion")) {
				line.used = true;
			}
		}
	}

	/**
	 * The String setters are public entry points and return assignStringValue's result; the
	 * HecDouble forms below are private and serve record loading, copying and applyDoubleValue.
	 */
	public synchronized int setConcentrationExponent(String aValue) {
		return assignStringValue(concentrationExponent, aValue);
	}

	private synchronized void setConcentrationExponent(HecDouble aValue) {
		assignDoubleValue(concentrationExponent, aValue);
	}

	private synchronized int setPercentOfDirectRunoff(HecDouble aValue) {
		return assignDoubleValue(percentOfDirectRunoff, aValue);
	}


	public synchronized int setMaximumSolids(String aValue) {
		return assignStringValue(maximumSolids, aValue);
	}

	private synchronized int setMaximumSolids(HecDouble aValue) {
		return assignDoubleValue(maximumSolids, aValue);
	}


	public synchronized int setSweepInterval(String aValue) {
		return assignStringValue(sweepInterval, aValue);
	}

	private synchronized int setSweepInterval(HecDouble aValue) {
		return assignDoubleValue(sweepInterval, aValue);
	}


	public synchronized int setHalfBuildUpTime(String aValue) {
		return assignStringValue(halfBuildUpTime, aValue);
	}

	private synchronized int setHalfBuildUpTime(HecDouble aValue) {
		return assignDoubleValue(halfBuildUpTime, aValue);
	}


	public synchronized int setInitialTime(String aValue) {
		return assignStringValue(initialTime, aValue);
	}

	private synchronized int setInitialTime(HecDouble aValue) {
		return assignDoubleValue(initialTime, aValue);
	}


	public synchronized int setWashOffCoefficient(String aValue) {
		return assignStringValue(washOffCoefficient, aValue);
	}

	private synchronized int setWashOffCoefficient(HecDouble aValue) {
		return assignDoubleValue(washOffCoefficient, aValue);
	}


	public synchronized int setCurbDensity(String aValue) {
		return assignStringValue(curbDensity, aValue);
	}

	private synchronized int setCurbDensity(HecDouble aValue) {
		return assignDoubleValue(curbDensity, aValue);
	}


	public synchronized int setSweepPercent(String aValue) {
		return assignStringValue(sweepPercent, aValue);
	}

	private synchronized int setSweepPercent(HecDouble aValue) {
		return assignDoubleValue(sweepPercent, aValue);
	}


	public synchronized int setSweepEfficiency(String aValue) {
		return assignStringValue(sweepEfficiency, aValue);
	}

	private synchronized int setSweepEfficiency(HecDouble aValue) {
		return assignDoubleValue(sweepEfficiency, aValue);
	}


	/**
	 * Each getter returns a new ParameterValue built from the stored one, not the stored object
	 * itself.
	 */
	public synchronized ParameterValue getMaximumSolids() {
		return  new ParameterValue(maximumSolids.getParameterValue());
	}


	public synchronized ParameterValue getSweepInterval() {
		return  new ParameterValue(sweepInterval.getParameterValue());
	}


	public synchronized ParameterValue getHalfBuildUpTime() {
		return  new ParameterValue(halfBuildUpTime.getParameterValue());
	}


	public synchronized ParameterValue getInitialTime() {
		return  new ParameterValue(initialTime.getParameterValue());
	}


	public synchronized ParameterValue getWashOffCoefficient() {
		return  new ParameterValue(washOffCoefficient.getParameterValue());
	}

	@Override
	public synchronized ParameterValue computeDefault() {
		return  new ParameterValue(concentrationExponent.getParameterValue());
	}


	public synchronized ParameterValue getCurbDensity() {
		return  new ParameterValue(curbDensity.getParameterValue());
	}


	public synchronized ParameterValue getSweepPercent() {
		return  new ParameterValue(sweepPercent.getParameterValue());
	}


	public synchronized ParameterValue getSweepEfficiency() {
		return  new ParameterValue(sweepEfficiency.getParameterValue());
	}

	@Override
	void attachOutput(Parameter<?> parameter) {
		// Listeners are notified first, then each SedimentAdapter gets the callback for the
		// changed type; GRADATION_CURVE, or a value that is not a ParameterValue, produces no
		// adapter call.
		if (parameter.getDescriptor() instanceof BuildUpWashOffParameter type) {
			super.notifyListeners();
			if (parameter.getValue() instanceof ParameterValue value) {
				copyListeners().stream().filter(SedimentAdapter.class::isInstance).map(SedimentAdapter.class::cast)
						.forEach(sa -> {   
							switch (type) {
                        	case CONCENTRATION_EXPONENT:
                        		sa.onConcentrationExponentChanged(value);
                        		break;
                        	case CURB_DENSITY:
                        		sa.onCurbDensityChanged(value);
                        		break;
                        	case HALF_BUILD_UP_TIME:
                        		sa.onHalfBuildUpTimeChanged(value);
                        		break;
                        	case INITIAL_TIME:
                        		sa.onInitialTimeChanged(value);
                        		break;
                        	case MAXIMUM_SOLIDS:
                        		sa.onMaximumSolidsChanged(value);
                        		break;
                        	case PERCENT_OF_DIRECT_RUNOFF:
                        		sa.onPercentOfDirectRunoffChanged(value);
                        		break;
                        	case SWEEP_EFFICIENCY:
                        		sa.onSweepEfficiencyChanged(value);
                        		break;
                        	case SWEEP_INTERVAL:
                        		sa.onSweepIntervalChanged(value);
                        		break;
                        	case SWEEP_PERCENT:
                        		sa.onSweepPortionChanged(value);
                        		break;
                        	case WASH_OFF_COEFFICIENT:
                        		sa.onWashOffCoefficientChanged(value);
                        		break;
                        	default:
								break;
							}
                        });
			}
		}
	}

	@Override
	public void reset() {
		// Replaces the mass accumulator, so totals from an earlier run are not carried over.
		accumulator = new MassAccumulator();

	}

	@Override
	public int applyStringValue(Parameter<?> parameter, String value) {
		int applied = 0;
		// The gradation curve is stored as the label; every other type is parsed into a HecDouble
		// and sent through applyDoubleValue, so unknown types throw there.
		if (parameter.getKind() == BuildUpWashOffParameter.GRADATION_CURVE) {
			setLabel(value);
			applied = 1;
		} else {
			applied = applyDoubleValue(parameter, new HecDouble(value));
		}
		return applied;
	}

	@Override
	public int applyDoubleValue(Parameter<?> parameter, HecDouble d) {
		int applied = 0;
		// Parameters whose descriptor is not a BuildUpWashOffParameter are ignored and 0 is
		// returned.
		if (parameter.getDescriptor() instanceof BuildUpWashOffParameter type) {
			switch (type) {
			case CONCENTRATION_EXPONENT:
				setConcentrationExponent(d);
				applied++;
				break;
			case CURB_DENSITY:
				setCurbDensity(d);
				applied++;
				break;
			case HALF_BUILD_UP_TIME:
				setHalfBuildUpTime(d);
				applied++;
				break;
			case INITIAL_TIME:
				setInitialTime(d);
				applied++;
				break;
			case MAXIMUM_SOLIDS:
				setMaximumSolids(d);
				applied++;
				break;
			case SWEEP_EFFICIENCY:
				setSweepEfficiency(d);
				applied++;
				break;
			case SWEEP_INTERVAL:
				setSweepInterval(d);
				applied++;
				break;
			case SWEEP_PERCENT:
				setSweepPercent(d);
				applied++;
				break;
			case WASH_OFF_COEFFICIENT:
				setWashOffCoefficient(d);
				applied++;
				break;
			default:
				// BuildUpWashOffParameter types not listed, such as PERCENT_OF_DIRECT_RUNOFF and
				// GRADATION_CURVE, reach this throw.
				throw new IllegalArgumentException("Invalid BulidUpWashOff parameter type = " + type);
			}
		}
		return applied;
	}

	@Override
	public ParameterValue computeOutput(Parameter<?> parameter) {
		ParameterValue value = new ParameterValue();
		// A descriptor of another kind returns the empty ParameterValue created above; unlisted
		// BuildUpWashOffParameter types throw.
		if (parameter.getDescriptor() instanceof BuildUpWashOffParameter type) {
			switch (type) {
			case CONCENTRATION_EXPONENT:
				value = computeDefault();
				break;
			case CURB_DENSITY:
				value = getCurbDensity();
				break;
			case HALF_BUILD_UP_TIME:
				value = getHalfBuildUpTime();
				break;
			case INITIAL_TIME:
				value = getInitialTime();
				break;
			case MAXIMUM_SOLIDS:
				value = getMaximumSolids();
				break;
			case SWEEP_EFFICIENCY:
				value = getSweepEfficiency();
				break;
			case SWEEP_INTERVAL:
				value = getSweepInterval();
				break;
			case SWEEP_PERCENT:
				value = getSweepPercent();
				break;
			case WASH_OFF_COEFFICIENT:
				value = getWashOffCoefficient();
				break;
			default:
				throw new IllegalArgumentException("Invalid BulidUpWashOff parameter type = " + type);
			}
		}
		return value;
	}

	@Override
	public ParameterOwner resolve(ModelParameter parameter) {
		// This object answers for every BuildUpWashOffParameter; for any other descriptor the
		// caller gets null.
		BuildUpWashOff owner = null;
		if (parameter.getDescriptor() instanceof BuildUpWashOffParameter) {
			owner = this;
		}
		return owner;

	}

	@Override
	public List<Parameter<?>> getOutputs() {
		// Each output is a new parameter object built from the field; percent of direct runoff and
		// initial solids are not included.
		List<Parameter<?>> outputs = new ArrayList<>();
		outputs.add(new ModelParameter(concentrationExponent));
		outputs.add(new ModelParameter(curbDensity));
		outputs.add(new ModelParameter(halfBuildUpTime));
		outputs.add(new ModelParameter(initialTime));
		outputs.add(new ModelParameter(maximumSolids));
		outputs.add(new ModelParameter(sweepEfficiency));
		outputs.add(new ModelParameter(sweepInterval));
		outputs.add(new ModelParameter(sweepPercent));
		outputs.add(new ModelParameter(washOffCoefficient));
		outputs.add(new TextParameter(gradationCurve));
		return outputs;
	}
	
	 /**
	  * Matches the type name case-insensitively against DEFAULT_PARAMETERS, giving model
	  * parameters the requested size and text parameters a plain copy; an unmatched name throws
	  * IllegalArgumentException.
	  */
	 public static Parameter<?> createParameter (String type, int size) {
		for (Parameter<?> parameter : DEFAULT_PARAMETERS) {
			if (parameter.getTypeName().equalsIgnoreCase(type)) {
				if (parameter instanceof ModelParameter mParameter)
					return new ModelParameter(mParameter,size);
				if (parameter instanceof TextParameter tParameter)
					return new TextParameter(tParameter);
			}
		}
		throw new IllegalArgumentException(type +" is not a valid BuildUpWashOff parameter");
	}

}
