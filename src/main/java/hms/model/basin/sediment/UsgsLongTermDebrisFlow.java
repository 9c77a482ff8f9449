/*
 * Erosion method for a subbasin that keeps a concentration exponent, flow rate threshold, relief,
 * total burn area, gradation curve name and burn date, checks them, and estimates a sediment
 * volume for each storm event. Numeric values arrive through loadRecords, the string and HecDouble
 * setters, applyStringValue/applyDoubleValue and attachTo, and are stored through
 * assignStringValue or assignDoubleValue. updateSeries must run before getCount, because it puts
 * the drainage area, burn area and relief in SI units into the fields that computeErosionRate
 * reads. getCount then finds the events above the threshold, stores each event's estimate in
 * meanValue and passes the list to computeDepositions. Burn date and parameter changes notify the
 * base listeners first and then any BurnParamObserver listeners.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TextParameter;
import hms.model.basin.Subbasin;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * USGS long-term debris flow erosion model for burned watersheds
 *
 */

public class UsgsLongTermDebrisFlow extends AbstractErosion {
	//  Parameter definitions
    /** concentration exponent */
    private final static ModelParameter concentrationExponentDef
    		= new ModelParameter(UsgsParameter.CONCENTRATION_EXPONENT,
    			new ParameterValue(0.100, 10.000, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

    /** flow rate threshold */
    private final static ModelParameter flowRateThresholdDef
    		= new ModelParameter(UsgsParameter.FLOW_RATE_THRESHOLD,
        		new ParameterValue(0.0010, 1000.0000, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /** total burn area */
    private final static ModelParameter totalBurnAreaDef
    		= new ModelParameter(UsgsParameter.TOTAL_BURN_AREA,
        		new ParameterValue(-0.0100, 100.0000, 2, UnitDimension.AREA_LARGE, "KM2", "MI2"));

    /** relief */
    private final static ModelParameter reliefDef
    		= new ModelParameter(UsgsParameter.RELIEF,
        		new ParameterValue(0.0100, 5000.0000, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    /** gradation curve */
    private final static TextParameter gradationCurveDef
    		= new TextParameter(UsgsParameter.GRADATION_CURVE);

    /**
     * Prototype definitions that createParameter searches in order; only the static block below
     * fills the list, and the constructor builds the instance parameters from the same
     * definitions.
     */
    private final static List<Parameter<?>> parameterList = new ArrayList<>();

	static {
	    parameterList.add(concentrationExponentDef);
	    parameterList.add(flowRateThresholdDef);
	    parameterList.add(reliefDef);
	    parameterList.add(totalBurnAreaDef);
	    parameterList.add(gradationCurveDef);
	}

	// private data
    /** Concentration exponent */
    private final ModelParameter concentrationExponent;
    /** Flow Rate Threshold maximum value */
    private final ModelParameter flowRateThreshold;
    /** Relief */
    private final ModelParameter relief;
    /** Total burn area */
    private final ModelParameter totalBurnArea;
    /** burn date */
    private final HecTime burnDate;
    /** Sediment loading curve */
    private final TextParameter gradationCurve;

    /** drainage area value */
    private double drainageArea;
    /** burn area value */
    private double burnAreaValue;
    /** relief value */
    private double reliefValue;

    /**
     * basic constructor for an instance of this class
     *
     * @param aBasin reference to owner <code>Subbasin</code>
     */
    public UsgsLongTermDebrisFlow(final Subbasin aBasin) {
    	super(aBasin);
    	final int decimals = aBasin.getDecimals();

        // alter digits so the threshold is 3 significant digits
    	flowRateThreshold = new ModelParameter(flowRateThresholdDef);
    	// The decimal count is 2 only while 0.03 passes through checkValue; it is then set to the
    	// subbasin's count, which the other three numeric parameters also receive.
    	flowRateThreshold.setDecimals(2);
    	flowRateThreshold.checkValue(new HecDouble(0.03, 3));
    	flowRateThreshold.setDecimals(decimals);

    	relief = new ModelParameter(reliefDef, decimals);
    	totalBurnArea = new ModelParameter(totalBurnAreaDef, decimals);
    	concentrationExponent = new ModelParameter(concentrationExponentDef, decimals);

    	gradationCurve = new TextParameter(gradationCurveDef);

    	// burnDate is final, so later changes mutate this object in place through set and setTime
    	// and never replace it.
    	burnDate = new HecTime();
    }

    /**
     * copy constructor for use during replication
     *
     * @param debrisFlow reference to be replicated
     * @param aBasin reference to owner <code>Subbasin</code>
     */
    public UsgsLongTermDebrisFlow(final UsgsLongTermDebrisFlow debrisFlow, final Subbasin aBasin) {
    	// Each parameter is rebuilt from the source's, so the replica and the source hold separate
    	// parameter objects.
    	super(debrisFlow, aBasin);
    	flowRateThreshold = new ModelParameter(debrisFlow.flowRateThreshold);
    	relief = new ModelParameter(debrisFlow.relief);
    	totalBurnArea = new ModelParameter(debrisFlow.totalBurnArea);
    	concentrationExponent = new ModelParameter(debrisFlow.concentrationExponent);
    	gradationCurve = new TextParameter(debrisFlow.gradationCurve);
    	// getBurnDate returns a new HecTime, so setBurnDate on either instance leaves the other's
    	// date alone.
    	burnDate = debrisFlow.getBurnDate();
    }

    @Override
    public ErosionMethodType getErosionMethod() {
		return ErosionMethodType.USGS_LONG_TERM;
    }

    /**
     * The index is applied as the decimal count of the threshold, relief and burn area; the
     * concentration exponent keeps its own count.
     */
    @Override
    public void setMethodIndex(final int methodIndex) {
    	flowRateThreshold.setDecimals(methodIndex);
    	relief.setDecimals(methodIndex);
    	totalBurnArea.setDecimals(methodIndex);
    }

    @Override
    public synchronized void attachTo(final AbstractErosion copy) {
    	// Values are read from the argument and written into this instance; any other erosion type
    	// is ignored and the gradation curve is not carried over. Because the private setters are
    	// used, each numeric value goes through assignDoubleValue, and the burn date notifies
    	// listeners only when its day differs.
    	if(copy instanceof UsgsLongTermDebrisFlow) {
    		final UsgsLongTermDebrisFlow result = (UsgsLongTermDebrisFlow) copy;
    		setFlowRateThresholdValue(result.getFlowRateThreshold().getHecDouble());
    		setReliefValue(result.getRelief().getHecDouble());
    		// isErosionActive returns the total burn area and computeDefault returns the
    		// concentration exponent, so each value lands in its matching parameter.
    		setTotalBurnAreaValue(result.isErosionActive().getHecDouble());
    		applyBurnDate(result.getBurnDate());
    		setConcentrationExponentValue(result.computeDefault().getHecDouble());
    	}
    }

    @Override
	public int computeFromRecords(final List<ParsedLine> list) {
		// Nothing is read from the list, and 0 is returned.
		return 0;
	}

    @Override
    public int checkErrors(final MessageLog ml) {
    	// Starts from the base class count and adds one for each problem found below, so one call
    	// can report several messages.
    	int errorCount = super.checkErrors(ml);
    	final Object[] objects = {getBasin().getName()};
    	//
    	// check any pre-requisite requirements
    	//
    	final HecTime burn = getBurnDate();
    	if(!burn.isDateDefined()) {
    		ml.report(46650, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else {
        	// The burn date is compared with the simulation end only when a project is available,
        	// so 46656 can be raised only inside a project.
        	final Project2 proj = getProject();
        	if(proj != null) {
        		final HecTime end = proj.getEndTime();
        		if(burn.greaterThan(end)) {
            		final Object[] msgObjects = {burn.date(), getBasin().getName(), end.date()};
            		ml.report(46656, msgObjects,
        					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            		++errorCount;
        		}
        	}
    	}

    	// check for valid total burn area
    	ParameterValue erosionParm = this.isErosionActive();
    	// Burn area: an undefined value gives 46651; a nonzero status or a negative value gives
    	// 46652, while zero passes.
    	if(!erosionParm.isDefined()) {
    		ml.report(46651, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else if(erosionParm.getStatus() != 0) {
    		ml.report(46652, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else if(erosionParm.getHecValue().value() < 0.0) {
    		ml.report(46652, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}

    	// check for valid relief number
    	erosionParm = this.getRelief();
    	// Relief has no sign test; an undefined value and a nonzero status both report 46653.
    	if(!erosionParm.isDefined()) {
    		ml.report(46653, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else if(erosionParm.getStatus() != 0) {
    		ml.report(46653, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}

    	// check for valid flow rate threshold
    	erosionParm = this.getFlowRateThreshold();
    	// Threshold messages go to the subbasin's report rather than the MessageLog but still
    	// raise the count; a getHecValue below 0.035 reports 46658, the same as a bad status.
    	if(!erosionParm.isDefined()) {
    		getBasin().report(46657, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else if(erosionParm.getStatus() != 0) {
    		getBasin().report(46658, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
    	else if(erosionParm.getHecValue().value() < 0.035) {
    		getBasin().report(46658, objects,
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    		++errorCount;
    	}
		return errorCount;
	}

    @Override
	public void updateSeries() {
		// The base class updates first; the three fields then hold SI values that
		// computeErosionRate reads in place of the parameters, so a parameter change made after
		// this call reaches the equation only after the next updateSeries.
		super.updateSeries();

		drainageArea = getBasin().getArea().getSiValue().value();
		burnAreaValue = totalBurnArea.getParams().getSiValue().value();
		reliefValue = relief.getParams().getSiValue().value();
	}

    /** The flow threshold, relief and burn area are typed in the subbasin's units; the equation takes M and KM2. */
    @Override
    public void setUnitSystem(int unitSystem) {
        flowRateThreshold.setUnitSystem(unitSystem);
        relief.setUnitSystem(unitSystem);
        totalBurnArea.setUnitSystem(unitSystem);
    }

    @Override
	public void setActive(boolean isActive) {
		// no action
	}

    @Override
    public int getCount() {
    	// The result is 0 on every path; an empty event list only posts note 46655.
    	int errorCount = 0;
    	final Subbasin basin = getBasin();
    	// Events are selected by the flow rate threshold; each event's meanValue is overwritten
    	// with the volume from computeErosionRate before computeDepositions receives the list.
    	final List<SedimentEvent> events =
    			SedimentEvent.findEvents(basin, getFlowRateThreshold());
    	if(events.size() == 0) {
    		final Object[] objects = {basin.getName()};
        	ErrorProcessor.notifyError(46655, objects,
            		ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    	}
    	for(final SedimentEvent aEvent : events) {
    		aEvent.meanValue = computeErosionRate(aEvent);
    	}
    	computeDepositions(events);
    	return errorCount;
    }

    /**
     * method to compute the debris flow sediment deposition for a given
     * flow event
     *
     * @param event reference to storm event record
     * @return erosion rate
     */
    private double computeErosionRate(final SedimentEvent event) {
    	// Stays 0 when the event starts before the burn date, so events before the burn add no
    	// sediment.
    	double erosionRateVolume = 0.0;
    	final double daysPerYear = 365.25;

    	final HecTime currentTime = new HecTime(event.startTime);
    	double timeCurrent = currentTime.julian();
    	// diffTime is treated as days, as the later division by daysPerYear shows.
    	double diffTime = timeCurrent - burnDate.julian();
        // An event on the burn day counts as one day after it; otherwise ln(0) would make term4
        // -Infinity and the volume infinite.
        if(diffTime == 0.0) {
        	diffTime = 1.0;
        }
        if(diffTime > 0.0) {
        	final double term1 = 6.07;
        	final double term2 = 0.71*Math.log(event.maxHourly);
        	// A burn area of 0 makes this term -Infinity and the result 0. checkErrors refuses a
        	// negative burn area, which the range down to -0.01 admits.
        	final double term3 = 0.22*Math.log(burnAreaValue);
        	final double term4 = 0.24*Math.log(diffTime/daysPerYear);
        	final double term5 = 0.49*Math.log(drainageArea);
        	final double term6 = 0.03*Math.sqrt(reliefValue);

        	// ln V = 6.07 + 0.71 ln(maxHourly) + 0.22 ln(burn area) - 0.24 ln(years since burn) +
        	// 0.49 ln(drainage area) + 0.03 sqrt(relief). For example, maxHourly 1, burn area 1,
        	// drainage area 1, 365.25 days after the burn and relief 100 give 6.07 + 0.3 = 6.37, a
        	// volume of about 584.
        	final double lnSed = term1 + term2 + term3 - term4 + term5 + term6;
        	erosionRateVolume = Math.exp(lnSed);
        }

    	return erosionRateVolume;
    }

	@Override
	public void reset() {
		// A fresh MassAccumulator discards all mass gathered so far; the parameters and burn date
		// are left as they are.
		accumulator = new MassAccumulator();
	}

	@Override
	public synchronized void writeSummary(final PrintWriter pw) {
		super.writeSummary(pw);
        // computeDefault yields the concentration exponent. Each parameter prints only when
        // defined, as its key and two decimals, followed by the burn date if defined; the block
        // always ends with the End Erosion line.
        this.writeParameter(pw, this.computeDefault());

        this.writeParameter(pw, this.getRelief());
        this.writeParameter(pw, this.isErosionActive());
        this.writeParameter(pw, this.getFlowRateThreshold());
    	final HecTime theTime = getBurnDate();
    	if(theTime.isDefined()) {
    		pw.println("     Burn Date: " + theTime.date());
    	}
    	pw.println("     End Erosion:");
	}

	private void writeParameter(final PrintWriter out,
			final ParameterValue parameterValue) {
		// An undefined parameter writes no line at all.
		if(parameterValue.isDefined()) {
			out.println("     " + parameterValue.getParameter().getKey() +
					": " + parameterValue.getFormattedValue(2));
		}
	}

	@Override
	public void loadRecords(List<ParsedLine> records) {
		// The base class reads its records first; records it marks as used are skipped here.
		super.loadRecords(records);

		// One ParameterValue is reused to parse each numeric record with two decimals before its
		// HecDouble goes to the matching private setter.
		final ParameterValue value = new ParameterValue();
		for(ParsedLine record : records) {
			if(record.used) {
				continue;
			}
			// Keys are compared case-insensitively with each constant's no-blanks name; keys that
			// match nothing become UNDEFINED and go on to the date and end checks.
			final UsgsParameter parameter =
					UsgsParameter.fromName(record.key);
			switch (parameter)
			{
			//  Concentration exponent
			case CONCENTRATION_EXPONENT:
		    	record.used = true;
	            value.load(record.value, 2);
	        	setConcentrationExponentValue(value.getHecDouble());
				break;
			case FLOW_RATE_THRESHOLD:
		    	record.used = true;
	            value.load(record.value, 2);
	        	setFlowRateThresholdValue(value.getHecDouble());
				break;
			case RELIEF:
		    	record.used = true;
	            value.load(record.value, 2);
	        	setReliefValue(value.getHecDouble());
				break;
			case TOTAL_BURN_AREA:
		    	record.used = true;
	            value.load(record.value, 2);
	        	setTotalBurnAreaValue(value.getHecDouble());
				break;
			case UNDEFINED:
				break;
			default:
				throw new IllegalArgumentException("Unknown parameter type: " + parameter);
			}

			// The break in the switch only leaves the switch, so this test keeps matched records
			// away from the BurnDate and EndErosion checks.
			if(record.used) {
				continue;
			}
			//  Has a date
			if(record.key.equalsIgnoreCase("BurnDate")) {
		    	record.used = true;
		    	// The date goes through applyBurnDate, so it is set to noon and listeners are told
		    	// only if the day differs.
		    	applyBurnDate(new HecTime(record.value));
		    	continue;
			}
			if(record.key.equalsIgnoreCase("EndErosion")) {
		    	record.used = true;
		    	// This break leaves the loop, so this method does not read records after
		    	// EndErosion.
		    	break;
			}
		}
	}

    /** A copy of the total burn area, as the editors name it. */
    public ParameterValue getTotalBurnArea() {
        return isErosionActive();
    }

    /**
     * Returns a new ParameterValue built from the total burn area's params; getTotalBurnArea,
     * checkErrors, attachTo, writeSummary and computeOutput all read the burn area through it.
     */
    public synchronized ParameterValue isErosionActive() {
    	return new ParameterValue(totalBurnArea.getParams());
    }

    public synchronized int setTotalBurnArea(final String value) {
    	return assignStringValue(totalBurnArea, value);
    }

    private synchronized int setTotalBurnAreaValue(final HecDouble value) {
    	return assignDoubleValue(totalBurnArea, value);
    }

    public synchronized ParameterValue getRelief() {
    	return new ParameterValue(relief.getParams());
    }

    public synchronized int setRelief(final String value) {
    	return assignStringValue(relief, value);
    }

    private synchronized void setReliefValue(final HecDouble value) {
    	assignDoubleValue(relief, value);
    }

    public synchronized HecTime getBurnDate() {
    	return new HecTime(burnDate);
    }

    public synchronized int setBurnDate(final String value) {
		// The candidate is built on a separate HecTime, so the stored date is untouched when the
		// Julian day is unchanged; that case returns 0 with no change and no notification.
		final HecTime recordTime = new HecTime(burnDate);
		recordTime.set(value);
		if(burnDate.julian() == recordTime.julian()) {
			return 0;
		}
		else {
			// The result of setting the stored date is returned; the time is forced to 1200, so
			// every burn date sits at noon of its day before listeners are told.
			final int result = burnDate.set(value);
			burnDate.setTime("1200");
			propagateBurnDate(burnDate);
			return result;
		}
    }

    /**
     * Applies the same day comparison and noon rule as setBurnDate, taking a HecTime; loadRecords
     * and attachTo use it.
     */
    private synchronized void applyBurnDate(final HecTime value) {
    	final HecTime recordTime = new HecTime(burnDate);
    	recordTime.set(value);
		if(burnDate.julian() == recordTime.julian()) {
			return;
		}
		burnDate.set(value);
		burnDate.setTime("1200");
		propagateBurnDate(burnDate);
    }

    /**
     * Get the Storm Event Start Threshold Flow
     * 
     * @return The Storm Event Start Threshold Flow
     */
    public synchronized ParameterValue getFlowRateThreshold() {
    	return new ParameterValue(flowRateThreshold.getParams());
    }

    public synchronized int setFlowRateThreshold(final String value) {
    	return assignStringValue(flowRateThreshold, value);
    }

    private synchronized void setFlowRateThresholdValue(final HecDouble value) {
    	assignDoubleValue(flowRateThreshold, value);
    }

    @Override
    public synchronized ParameterValue computeDefault() {
    	return new ParameterValue(concentrationExponent.getParams());
    }

    public synchronized int setConcentrationExponent(final String value) {
    	return assignStringValue(concentrationExponent, value);
    }

    private synchronized void setConcentrationExponentValue(final HecDouble value) {
    	assignDoubleValue(concentrationExponent, value);
    }

	/**
	 * Base listeners are notified first; then each BurnParamObserver receives the burnDate field
	 * itself, not a copy, so a change a listener makes to it changes this method's date.
	 */
	private void propagateBurnDate(final HecTime aTime) {
		super.notifyListeners();
		copyListeners().stream().filter(BurnParamObserver.class::isInstance).
        	map(BurnParamObserver.class::cast).forEach(
        			(l2) -> l2.onBurnDateChanged(aTime));
	}

    @Override
    void attachOutput(final Parameter<?> parameter) {
    	// Only UsgsParameter owners are handled; base listeners are notified even when the value
    	// is not a ParameterValue, but the observers are called only when it is.
    	if(parameter.getOwner() instanceof UsgsParameter) {
    		final UsgsParameter owner = (UsgsParameter) parameter.getOwner();
        	super.notifyListeners();

        	if(parameter.getValue() instanceof ParameterValue) {
        		final ParameterValue output = (ParameterValue) parameter.getValue();
        		copyListeners().stream().filter(BurnParamObserver.class::isInstance).
            	map(BurnParamObserver.class::cast).forEach((l2) -> {
            		switch (owner) {
            		// The concentration exponent has no dedicated callback and goes to onValue;
            		// the gradation curve and UNDEFINED reach no callback.
            		case CONCENTRATION_EXPONENT:
            			l2.onValue(output);
            			break;
            		case FLOW_RATE_THRESHOLD:
            			l2.onFlowRateThresholdChanged(output);
            			break;
            		case RELIEF:
            			l2.onReliefChanged(output);
            			break;
            		case TOTAL_BURN_AREA:
            			l2.onTotalBurnAreaChanged(output);
            			break;
    				case GRADATION_CURVE:
    				case UNDEFINED:
    					break;
    				default:
    					break;
            		}
            	});
        	}
    	}
     }

    @Override
	public int applyStringValue(final Parameter<?> parm, final String value) {
    	// The gradation curve is text, so the value becomes the label and counts as one update;
    	// any other key is parsed as a HecDouble and routed through applyDoubleValue.
    	if(parm.getOwner() == UsgsParameter.GRADATION_CURVE) {
    		setLabel(value);
    		return 1;
    	}
    	else {
			final HecDouble hd = new HecDouble(value);
			return applyDoubleValue(parm, hd);
    	}
	}

    @Override
	public int applyDoubleValue(final Parameter<?> parm, final HecDouble value) {
    	// Returns 1 for each of the four numeric parameters and 0 when the owner is not a
    	// UsgsParameter; GRADATION_CURVE and UNDEFINED throw.
    	int updates = 0;

    	if(parm.getOwner() instanceof UsgsParameter) {
			final UsgsParameter key = (UsgsParameter) parm.getOwner();
			switch (key) {
			case CONCENTRATION_EXPONENT:
				++updates;
				setConcentrationExponentValue(value);
				break;
			case RELIEF:
				++updates;
				setReliefValue(value);
				break;
			case TOTAL_BURN_AREA:
				++updates;
				setTotalBurnAreaValue(value);
				break;
			case FLOW_RATE_THRESHOLD:
				++updates;
				setFlowRateThresholdValue(value);
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + key);
			}
    	}
    	return updates;
	}

    @Override
	public ParameterValue computeOutput(final Parameter<?> parm) {
    	// An owner that is not a UsgsParameter yields this empty ParameterValue; GRADATION_CURVE
    	// and UNDEFINED throw.
    	ParameterValue result = new ParameterValue();

    	if(parm.getOwner() instanceof UsgsParameter) {
    		final UsgsParameter key = (UsgsParameter) parm.getOwner();
    		switch (key) {
    		case CONCENTRATION_EXPONENT:
    			result = computeDefault();
    			break;
    		case FLOW_RATE_THRESHOLD:
    			result = getFlowRateThreshold();
    			break;
    		case RELIEF:
    			result = getRelief();
    			break;
    		case TOTAL_BURN_AREA:
    			result = isErosionActive();
    			break;
    		default:
    			throw new IllegalArgumentException("parameter type = " + key);
    		}
    	}
    	return result;
	}

    @Override
    public ParameterOwner resolve(final ModelParameter parameter) {
    	// null tells the caller that this method does not own a parameter whose owner is not a
    	// UsgsParameter.
    	ParameterOwner owner = null;
    	if(parameter.getOwner() instanceof UsgsParameter) {
    		owner = this;
    	}
    	return owner;
    }

    @Override
	public List<Parameter<?>> getOutputs() {
        // New parameter objects are built on each call, in the same order as parameterList.
        final List<Parameter<?>> outputs = new ArrayList<>();
        outputs.add(new ModelParameter(concentrationExponent));
        outputs.add(new ModelParameter(flowRateThreshold));
        outputs.add(new ModelParameter(relief));
        outputs.add(new ModelParameter(totalBurnArea));
        outputs.add(new TextParameter(gradationCurve));
		return outputs;
	}

    public static Parameter<?> createParameter(final String key, final int decimals) {
    	// The first template whose type name matches, ignoring case, is used; decimals apply only
    	// to a ModelParameter, and a key that matches nothing throws IllegalArgumentException.
    	for(Parameter<?> p : parameterList) {
    		if(p.getTypeName().equalsIgnoreCase(key)) {
    			if(p instanceof ModelParameter) {
    				return new ModelParameter((ModelParameter) p, decimals);
    			}
    			else if(p instanceof TextParameter) {
    				return new TextParameter((TextParameter) p);
    			}
    		}
    	}
    	throw new IllegalArgumentException(key + " is not a valid UsgsLongTermDebrisFlow parameter");
    }
}
