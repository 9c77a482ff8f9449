package hms.model.basin.recession;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterDefaults;
import hms.ParameterValue;
import hms.TriState;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Concrete Bounded Recession baseflow implementation.
 * 
 * Bounded Recession is an exponential recession whose flows are limited to
 * monthly-dependent maximums.
 * 
 */
public class BoundedRecession extends RecessionBaseflow {

	private static final Logger LOGGER2 = Logger.getLogger(BoundedRecession.class.getName());

	/** Method type identifier */
	private static final BaseflowMethod TYPE =
		BaseflowMethod.BOUNDED_RECESSION;

	/**
	 * Shared templates; the constructor builds per-subbasin parameters from them, and
	 * createParameter finds them by type name in PARAMETERS.
	 */
	private static final ModelParameter RECESSION_FACTOR_PARAM =
		new ModelParameter(BoundedParameter.RECESSION_FACTOR,
			new ParameterValue(0.01, 1.0, 4, UnitDimension.NON_DIMENSIONAL,
				"", ""));

	private static final ModelParameter INITIAL_BASEFLOW_PARAM =
		new ModelParameter(BoundedParameter.INITIAL_BASEFLOW, new ParameterValue(0.0,
				100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

	private static final ModelParameter INITIAL_FLOW_RATIO_PARAM =
		new ModelParameter(BoundedParameter.INITIAL_FLOW_RATIO, new ParameterValue(0.0, 500.0, 4,
				UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));
	
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
	
	static {
		PARAMETERS.add(RECESSION_FACTOR_PARAM);
		PARAMETERS.add(INITIAL_BASEFLOW_PARAM);
		PARAMETERS.add(INITIAL_FLOW_RATIO_PARAM);
	}
	
	/** Monthly limits */
	protected ParameterValue[] monthlyLimits = new ParameterValue[12];

	/** Construct a BoundedRecession with the specified basin parent */
	public BoundedRecession(Subbasin basin) {

		super(basin);

		// Each subbasin gets parameters built from the templates and tied to its own index.
		int subbasinIndex = basin.getIndex();
		recessionFactorParam = new ModelParameter(RECESSION_FACTOR_PARAM, subbasinIndex);
		initialBaseflowParam = new ModelParameter(INITIAL_BASEFLOW_PARAM, subbasinIndex);
		initialFlowRatioParam = new ModelParameter(INITIAL_FLOW_RATIO_PARAM, subbasinIndex);

		// Slot 0 is January and slot 11 is December; every month starts at
		// ParameterDefaults.FLOW_LIMIT.
		for (int ix = 0; ix < 12; ix++) {
			this.monthlyLimits[ix] = new ParameterValue(ParameterDefaults.FLOW_LIMIT, this.basin.getUnitSystem());
		}

	}

	/** Copy constructor */
	public BoundedRecession(BoundedRecession source, Subbasin newBasin) {

		super(source, newBasin);

		// Each limit is rebuilt from the source's, so the two models hold separate ParameterValue
		// objects.
		for (int ix = 0; ix < 12; ix++) {
			this.monthlyLimits[ix] = new ParameterValue(source.monthlyLimits[ix]);
		}
	}

	/**
	 * Sets all the monthly limits.
	 * 
	 * @param list the HecDoubleArray containing the new limits
	 * @return the number of limits altered, or -1 if the array does not hold 12 values
	 */
	public int setMonthlyLimits(HecDoubleArray list) {

		int count = 0;

		// Anything other than exactly twelve values is rejected before any month is touched.
		if (list.numberElements() != 12) {
			return -1;
		} else {
			for (int i = 0; i < 12; i++) {
				// The sum counts the results for months whose value differed; unchanged months add
				// 0.
				count += setMonthlyLimit(list.element(i), i);
			}
		}

		return count;
	}

	/**
	 * Sets the monthly limit in flow units to a new value.
	 * 
	 * @param value the new limit value
	 * @param index the month to assign the value to
	 * @return the result of parsing the new value, or 0 if the value is unchanged
	 */
	public int setMonthlyLimit(String value, int index) {

		// index must be 0 to 11, or the array access throws ArrayIndexOutOfBoundsException.
		boolean modelChanged = false;

		// Listeners are notified only after the lock is released. They fire whenever the text
		// differed, whatever parse returns.
		lock.lock();

		try {
			// if no change, quit
			if (value.compareToIgnoreCase(this.monthlyLimits[index].toString()) == 0) {
				return 0;
			} else {
				modelChanged = true;
				// The comparison ignores case and is made against the current text form of the
				// limit.
				int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
				return this.monthlyLimits[index].parse(value, separator);
			}
		} finally {
			lock.unlock();

			if (modelChanged) {
				notifyMonthlyLimitChanged(index);
			}
		}
	}

	/**
	 * Sets the monthly limit in flow units to a new value.
	 * 
	 * @param value the new maximum limit value
	 * @param index the month to assign the value to
	 * @return the result of setting the new value, or 0 if the value is unchanged
	 */
	public int setMonthlyLimit(HecDouble value, int index) {

		boolean modelChanged = false;

		// The ordering matches the text overload: the change is applied under the lock and
		// announced after unlock.
		lock.lock();

		try {
			// if no change, quit
			if (this.monthlyLimits[index].getValue().equals(value)) {
				return 0;
			} else {
				modelChanged = true;
				return this.monthlyLimits[index].setValue(value);
			}
		} finally {
			lock.unlock();

			if (modelChanged) {
				notifyMonthlyLimitChanged(index);
			}
		}
	}

	/**
	 * Each monthly limit takes the decimals before the inherited parameters do.
	 */
	@Override
	public synchronized void setDecimals(int value) {

		// forward to subcomponents
		for (int i = 0; i < 12; i++) {
			monthlyLimits[i].setPrecision(value);
		}

		super.setDecimals(value);
	}

	/**
	 * Returns the monthly maximum baseflow limit at a given month index.
	 * 
	 * @param arrayIndex zero-based index into the 12-month array.
	 * @return a copy of the monthly maximum baseflow in flow units.
	 */
	public ParameterValue getMonthlyLimit(int arrayIndex) {

		lock.lock();
		try {
			// A new object is built under the lock, so callers get a snapshot rather than the
			// stored limit.
			return new ParameterValue(monthlyLimits[arrayIndex]);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the type of this model.
	 * 
	 * @return Model Baseflow Method.
	 */
	@Override
	public BaseflowMethod getMethod() {
		return TYPE;
	}

	/**
	 * Returns the number of problems found. Initial-flow inputs are checked per the selected mode,
	 * then limits for the months the run covers. Limit statuses are checked only when no earlier
	 * error was counted.
	 */
	@Override
	public int getParameterCount() {

		int errorCount = 0;
		Object[] args = new Object[1];

		args[0] = this.basin.getName();

		ParameterValue rParams = getRecessionFactorParam().getParams();
		if (!rParams.isDefined()) {
			logMessage(40150, args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (rParams.getStatus() != 0) /* not VALID */
		{
			logMessage(40151, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		ParameterValue bfParams = getInitialBaseflowParam().getParams();
		ParameterValue frParams = getInitialFlowRatioParam().getParams();
		// YES means the flow/area ratio drives the initial baseflow and NO means the fixed initial
		// baseflow; UNSET is itself an error.
		if (getInitialFlowMode().hasSameValue(TriState.YES)) {
			if (!frParams.isDefined()) {
				logMessage(40152, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (frParams.getStatus() != 0) /* not VALID */
			{
				logMessage(40153,
					args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		} else if (getInitialFlowMode().hasSameValue(TriState.NO)) {
			if (!bfParams.isDefined()) {
				logMessage(40154, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (bfParams.getStatus() != 0) /* not VALID */
			{
				logMessage(40155, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		} else if (getInitialFlowMode().hasSameValue(TriState.UNSET)) {
			logMessage(40156, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		int[] monthsUsed = new int[12];

		for (int i = 0; i < 12; i++) {
			monthsUsed[i] = 0;
		}

		HecTime tm = new HecTime();
		Project2 project = this.getProject();
		HecTime SD = project.getStartTime();
		HecTime ED = project.getEndTime();
		int interval = project.getInterval();

		// Steps include both ends: a 1440-minute run at a 60-minute interval gives 1440/60 + 1 =
		// 25 steps.
		int numSteps =
			(((ED.getMinutes() - SD.getMinutes()) / interval) + 1);

		tm.set(SD);
		tm.cleanTime();

		// Marks each calendar month the run passes through; month() is 1-based, hence the offset.
		for (int i = 0; i < numSteps; i++) {

			int mn = tm.month();
			monthsUsed[mn - 1] = 1;

			tm.addMinutes(interval);
		}
		String[] monthName =
			{"January", "February", "March", "April", "May", "June", "July",
				"August", "September", "October", "November", "December"};

		// Only months the run touches need a defined limit; the others may stay undefined.
		for (int i = 0; i < 12; i++) {

			if (monthsUsed[i] == 1) {
				if (!monthlyLimits[i].isDefined()) {
					args = new Object[2];
					args[0] = monthName[i];
					args[1] = this.basin.getName();
					logMessage(40157, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
			}
		}

		// errorCount is still 0 here, so it now counts months with a bad status and also decides
		// the separator. For example, it gives "March, April" with a count of 2.
		if (errorCount == 0) {
			String firstMessage = "";
			for (int i = 0; i < 12; i++) {

				if (monthsUsed[i] == 1) {
					if (monthlyLimits[i].getStatus() != 0) {
						if (errorCount > 0) {
							firstMessage = firstMessage.concat(", ");
						}
						firstMessage = firstMessage.concat(monthName[i]);
						++errorCount;
					}
				}
			}

			if (errorCount != 0) {
				args = new Object[3];
				args[0] = this.basin.getName();
				args[1] = Integer.toString(errorCount);
				args[2] = firstMessage;
				logMessage(
					40158, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}

		return errorCount;
	}

	/**
	 * Applies key/value pairs to the basin model. BoundedRecession accepts
	 * multiple monthly limit values; if multiple keys of this type are found, they
	 * will be assigned, in order, to months starting with January.
	 * 
	 * @param properties a list of ParsedLine objects.
	 */
	@Override
	public void readCommands(List<ParsedLine> properties) {

		// ma collects MonthlyLimit lines in file order, with the first line going to January. A
		// blank value still advances to the next month.
		HecDoubleArray ma = new HecDoubleArray(12);
		int monthlyCount = 0;

		for (ParsedLine parsedLine : properties) {

			// Lines already claimed elsewhere are skipped; lines this model doesn't recognise stay
			// unclaimed.
			if (parsedLine.used) {
				continue;
			}

			// Keys matching a BoundedParameter no-blanks name, ignoring case, are handled here.
			// Anything else, UNDEFINED included, falls through to the older key names below.
			switch (BoundedParameter.fromName(parsedLine.key)) {

			case INITIAL_BASEFLOW:
				setInitialBaseflow(ModelParameter.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				continue;

			case INITIAL_FLOW_RATIO:
				setInitialFlowRatio(ModelParameter.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				continue;

			case RECESSION_FACTOR:
				setRecessionFactor(ModelParameter.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				continue;

			default:
				break;
			}

			if (parsedLine.used) {
				continue;
			}

			if (parsedLine.key.compareToIgnoreCase("MonthlyLimit") == 0) {
				parsedLine.used = true;
				if (parsedLine.value.length() > 0) {
					ma.element(monthlyCount++)
						.set(ModelParameter.parseHecDouble(parsedLine.value));
				} else {
					monthlyCount++;
				}
			} else if (parsedLine.key.compareToIgnoreCase("InitialFlow") == 0) {
				parsedLine.used = true;
				setInitialBaseflow(ModelParameter.parseHecDouble(parsedLine.value));
			} else if (parsedLine.key
				.compareToIgnoreCase("Flow/AreaRatio") == 0) {
				parsedLine.used = true;
				setInitialFlowRatio(ModelParameter.parseHecDouble(parsedLine.value));
			} else if (parsedLine.key.compareToIgnoreCase("end") == 0) {
				parsedLine.used = true;
			}
		}

		// Limits are written only when at least one MonthlyLimit line appeared; then all twelve
		// slots of ma are applied at once.
		if (monthlyCount > 0) {
			setMonthlyLimits(ma);
		}
	}

	@Override
	public void resetSeries() {
		super.resetSeries();
	}

	/**
	 * Either initial-flow parameter toggles the enabled state; recession factor changes are
	 * ignored here.
	 */
	@Override
	public void setEnabledFor(ModelParameter param, boolean value) {
		if (param.getOwner() instanceof BoundedParameter paramId) {
			switch (paramId) {
			case INITIAL_BASEFLOW:
				setEnabled(value);
				break;
			case INITIAL_FLOW_RATIO:
				setEnabled(value);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void applyState(boolean clean) {

		// A clean update under a different current method is downgraded with a warning, so the
		// value then comes from this model's own mode and parameters.
		if (clean && !getCurrentMethod().equals(getMethod())) {
			Object[] messageArgs = new Object[] {
				getCurrentMethod().getDisplayName(), 
				getBasin().getName()
			};
			logMessage(
				40160,
				messageArgs, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			clean = false;
		}

		if (clean && isEnabled()) {
			initialBaseflow = initialBaseflowSpec.getHecValue().value();
		} else if (getInitialFlowMode().hasSameValue(TriState.YES)) {
			// Ratio mode scales surface runoff: a ratio of 0.5 with runoff 200 gives an initial
			// baseflow of 100.
			double flowRatio =
				getInitialFlowRatioParam().getParams().getSiValue()
					.value();
			double surfaceRunoff =
				basin.getArea().getSiValue().value();

			initialBaseflow = flowRatio * surfaceRunoff;
		} else if (getInitialFlowMode().hasSameValue(TriState.NO)) {
			initialBaseflow =
				getInitialBaseflowParam().getParams().getSiValue().value();
		} else {
			// With the mode UNSET, the initial baseflow starts from zero.
			initialBaseflow = 0.0;
		}
	}

	@Override
	public double computeFlow(TimeStep timeStep) {

		// Uses the carried recession value, capped by the limit of the step's month; getMonthValue
		// is 1-based. For example, 80 against a limit of 50 returns 50.
		double baseflowValue = initialBaseflow;

		double monthlyLimitValue =
			monthlyLimits[timeStep.getTime().getMonthValue() - 1]
				.getSiValue().value();
		// don't exceed the monthly limit
		if (baseflowValue > monthlyLimitValue) {

			baseflowValue = monthlyLimitValue;
		}

		return baseflowValue;
	}

	@Override
	public void updateFlow(TimeStep timeStep) {

		double surfaceRunoff = getFlowSeries().getValueAfter(timeStep);

		// Example: carried flow 100, decayFactor 0.9 and limit 50 give a recession of 90, an
		// output of 50, and 90 carried forward. The cap affects only what is reported.
		double recessionLoss = initialBaseflow * decayFactor;

		int month = timeStep.getTime().getMonthValue();

		// don't exceed the monthly limit
		double loss = Math.min(recessionLoss,
			monthlyLimits[month - 1].getSiValue().value());

		double baseflow = loss + surfaceRunoff;

		// loss = recession flow limited to the monthly maximum
		// baseflow = loss + surfaceRunoff
		getSeries().setValueAfter(timeStep, loss);
		getStorageSeries().setValueAfter(timeStep, baseflow);
		// the unlimited recession flow carries over to the next time step
		initialBaseflow = recessionLoss;
	}

	@Override
	public synchronized void copyFrom(BaseflowState source) {

		// Only another Bounded Recession is copied; any other method leaves this model untouched.
		if (source.getMethod().equals(BaseflowMethod.BOUNDED_RECESSION)) {
			BoundedRecession ebSource = (BoundedRecession) source;

			if (ebSource.getPeakFlowMode().hasSameValue(TriState.YES)) {
				setThresholdFlowToPeak(ebSource.getThresholdFlowToPeakSpec()
					.getValue());
			} else {
				setThresholdFlow(ebSource.getThresholdFlowSpec().getValue());
			}

			if (ebSource.getInitialFlowMode().hasSameValue(TriState.YES)) {
				setInitialFlowRatio(ebSource.getInitialFlowRatioSpec()
					.getValue());
			} else {
				setInitialBaseflow(ebSource.getInitialBaseflowSpec()
					.getValue());
			}

			setRecessionFactor(ebSource.getRecessionFactorSpec().getValue());

			for (int i = 0; i < 12; i++) {
				// Going through setMonthlyLimit fires a notice for each month whose value differs.
				setMonthlyLimit(ebSource.getMonthlyLimit(i).getValue(), i);
			}
		}
	}

	/**
	 * printSummary writes the whole bounded recession block; the recession baseflow's write would
	 * add its recession factor and initial baseflow a second time.
	 */
	@Override
	public synchronized void write(PrintWriter out) {
		printSummary(out);
	}

	@Override
	public synchronized void printSummary(PrintWriter writer) {

		writer.println();
		writer.println("     Baseflow: " + this.getMethod().toString());
		this.getRecessionFactorParam().writeSummary(writer);

		if (initialFlowMode.hasSameValue(TriState.YES)) {
			this.getInitialFlowRatioParam().writeSummary(writer);
		} else if (initialFlowMode.hasSameValue(TriState.NO)) {
			this.getInitialBaseflowParam().writeSummary(writer);
		}

		// All twelve limits are printed, whether or not the run uses the month.
		for (int i = 0; i < 12; i++) {
			writer.println("     Monthly limit: "
				+ monthlyLimits[i].format(2));
		}
	}

	/**
	 * Sends notice to listeners that a monthly limit has changed.
	 * 
	 * @param time the time index (0-11)
	 */
	private void notifyMonthlyLimitChanged(int time) {

		// Generic listeners hear first. The month notice goes only to BoundedRecessionListener
		// instances, which all share one copy of the new limit.
		super.notifyListeners();
		List<RecessionModelListener> listenerListCopy;

		// copy listeners so any changes made by a listener does not modify the list being iterated
		synchronized (listeners) {
			listenerListCopy = listeners.stream().filter(RecessionModelListener.class::isInstance).map(RecessionModelListener.class::cast).collect(java.util.stream.Collectors.toList());
		}

		final ParameterValue param = new ParameterValue(
				this.monthlyLimits[time]);

		listenerListCopy.stream().filter(BoundedRecessionListener.class::isInstance)
			.map(BoundedRecessionListener.class::cast)
			.forEach(listener -> listener.onMonthlyLimitChanged(time, param));
	}

	@Override
	protected void applyParameter(Parameter<?> param) {

		super.updateParameter(param);

		List<RecessionModelListener> listenerListCopy;

		// copy listeners so any changes made by a listener does not modify the list being iterated
		synchronized (listeners) {
			listenerListCopy = listeners.stream().filter(RecessionModelListener.class::isInstance).map(RecessionModelListener.class::cast).collect(java.util.stream.Collectors.toList());
		}

		final ParameterValue value = new ParameterValue(
				(ParameterValue) param.getValue());

		// The owner must be a BoundedParameter; anything else makes this cast throw
		// ClassCastException.
		BoundedParameter kind = (BoundedParameter) param.getOwner();

		listenerListCopy.stream()
			.filter(BoundedRecessionListener.class::isInstance)
			.map(BoundedRecessionListener.class::cast)
				.forEach(listener -> {
			switch (kind) {

			case INITIAL_BASEFLOW:
				listener.onInitialBaseflowChanged(value);
				break;

			case INITIAL_FLOW_RATIO:
				listener.onInitialFlowRatioChanged(value);
				break;

			case RECESSION_FACTOR:
				listener.onRecessionFactorChanged(value);
				break;

			default:
				break;
			}
		});
	}

    @Override
    public int setParameterValue(Parameter<?> param, HecDouble value) {
	
        int changed = 0;
        // Returns 1 when the parameter belongs to this model; otherwise returns 0 and changes
        // nothing.
        if (param.getOwner() instanceof BoundedParameter kind) {
            switch (kind) {
            case INITIAL_BASEFLOW:
                setInitialBaseflow(value);
                changed++;
                break;
            // Outside ratio mode, a ratio is turned into an initial baseflow: 0.5 times a runoff
            // of 200 stores 100.
            case INITIAL_FLOW_RATIO:
                if (getInitialFlowMode().hasSameValue(TriState.YES)) {
                    setInitialFlowRatio(value);
                } else {
                    HecDouble newBaseFlow = new HecDouble();
                    double runOff = basin.getArea().value();
                    newBaseFlow.set(value.value() * runOff, 2);
                    setInitialBaseflow(newBaseFlow);
                }
                changed++;
                break;
            case RECESSION_FACTOR:
                setRecessionFactor(value);
                changed++;
                break;
            default:
                break;
            }
        }
        return changed;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> param) {

        ParameterValue pv = new ParameterValue();
        if (param.getOwner() instanceof BoundedParameter kind) {
            switch (kind) {
            case INITIAL_BASEFLOW :
                pv = getInitialBaseflowSpec();
                break;
            case INITIAL_FLOW_RATIO :
                if (getInitialFlowMode().hasSameValue(TriState.YES)) {
                    // user has selected to use flow/area ratio
                    pv = getInitialFlowRatioSpec();
                } else {
                    // user has selected to use initial flows. Return the
                    // flow/area ratio
                    pv = getInitialFlowRatioSpec();
                    // In baseflow mode the ratio is derived back: a baseflow of 100 over a runoff
                    // of 200 gives 0.5. Zero runoff yields an infinite or NaN ratio under double
                    // division.
                    pv.setValue(
                            getInitialBaseflowSpec().value() / basin
                                    .getArea().value(),
                            2);
                }
                break;
            case RECESSION_FACTOR :
                pv = getRecessionFactorSpec();
                break;
            default :
                break;
            }
        }

        return pv;
    }

    /**
     * Determines whether this model owns the specified parameter id.
     *
     * @param paramId the parameter id to check
     * @return the owner of the parameter id, or null if it is not owned by this model
     */
    @Override
    public ParameterOwner transform(ModelParameter paramId) {
        return paramId.getOwner() instanceof BoundedParameter ? this : null;
    }

    /**
     * Returns all parameter ids that are currently active.
     *
     * @return a list of valid parameter ids for this model
     */
    @Override
    public List<ModelParameter> getInputs() {

        List<ModelParameter> list = new ArrayList<>();

        // With the mode UNSET, only the recession factor is listed.
        if (getInitialFlowMode().hasSameValue(TriState.YES)) {
            list.add(getInitialFlowRatioParam());
        } else if (getInitialFlowMode().hasSameValue(TriState.NO)) {
            list.add(getInitialBaseflowParam());
        }

        list.add(getRecessionFactorParam());

        return list;
    }
    
    @Override
    public List<ModelParameter> getOutputs() {
        List<ModelParameter> params = new ArrayList<>();
        // Core parameters list the ratio whatever the initial-flow mode is.
        params.add(this.getInitialFlowRatioParam());
        params.add(this.getRecessionFactorParam());
        return params;
    }
    
    /** The monthly limits are typed in the subbasin's units too. */
    @Override
    public void setUnitSystem(int unitSystem) {
        super.setUnitSystem(unitSystem);
        for (ParameterValue limit : this.monthlyLimits) {
            limit.setUnitSystem(unitSystem);
        }
    }

    @Override
    public List<Parameter<?>> getParameterList() {
        
        List<Parameter<?>> list = new ArrayList<>();

        if (getInitialFlowMode().hasSameValue(TriState.YES)) {
            list.add(getInitialFlowRatioParam());
        } else if (getInitialFlowMode().hasSameValue(TriState.NO)) {
            list.add(getInitialBaseflowParam());
        }

        list.add(getRecessionFactorParam());

        return list;
    }

    /**
     * Returns the currently active parameters for display.
     *
     * @return the list of parameter ids to display
     */
    @Override
    public List<ModelParameter> getComponents() {

        List<ModelParameter> list = new ArrayList<>();

        if (getInitialFlowMode().hasSameValue(TriState.YES)) {
            list.add(getInitialFlowRatioParam());
        } else if (getInitialFlowMode().hasSameValue(TriState.NO)) {
            list.add(getInitialBaseflowParam());
        }

        list.add(getRecessionFactorParam());

        return list;
    }

    /**
     * Creates a model parameter for the specified subbasin.
     *
     * @param key
     *            the key identifying the parameter to create
     * @param unit
     *            the owning component's index
     * @return the newly created parameter
     * @throws IllegalArgumentException
     *             if <code>key</code> cannot identify a parameter
     */
    public static Parameter<?> createParameter(String key, int unit) {
        // Type names match ignoring case; an unknown key throws rather than returning null.
        for (Parameter param : PARAMETERS) {
            if ((param.getTypeName().equalsIgnoreCase(key)) && (param instanceof ModelParameter)) {
                return new ModelParameter((ModelParameter) param, unit);
            }
        }
        throw new IllegalArgumentException(key + " is not a valid BoundedRecession parameter");
    }

	// Forms the bounded recession table calls

	public ParameterValue getMonthlyValue(int arrayIndex) {
		return getMonthlyLimit(arrayIndex);
	}

	public int setMonthlyValue(String value, int index) {
		return setMonthlyLimit(value, index);
	}
}
