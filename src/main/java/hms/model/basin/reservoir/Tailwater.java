/*
 * Holds the tailwater setting for one side, main or auxiliary, of a controlled-outflow reservoir
 * route, and turns it into a downstream stage during a simulation. The condition picks the source:
 * a fixed stage, optionally scaled by a percent pattern; a stage gage read through a buffered
 * reader; or a stage-flow rating table driven by outflow alone or by outflow plus the other
 * inflows reaching the downstream element. Setters keep named data linked through listener objects
 * and tell ReleaseObserver listeners of each change. Before a run, validate and validateAndLink
 * check those links; computeStage, computeStageAtTime and recordStage then push stage into the
 * route's hydraulic elements and a recorded series. Under TOTAL_DS_FLOW, allocateFlows must size
 * the flows array before recordDsFlow fills it and the compute methods read it.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.ParameterKeys;
import hms.ParameterValue;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.HydraulicElement;
import hms.model.data.AnnualPatternData;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each route side gets its own instance. The main flag, fixed at construction, decides which
 * hydraulic elements it drives and is passed to every observer callback so listeners can tell the
 * two sides apart.
 */
public class Tailwater {

    private static final Logger logger = Logger.getLogger(Tailwater.class.getName());
    
	/**
	 * Owning route; getReservoir reads its element, and every notify method marks that element
	 * modified and dispatches to this route's listeners.
	 */
	ControlledOutflowRoute basin;
	private final boolean main;	//true if main, false if auxiliary
	/**
	 * Starts as UNKNOWN; readProperties replaces a still-UNKNOWN value with NONE once loading
	 * ends.
	 */
	private OutflowControlType condition;
	/**
	 * Final and never handed out directly; getFixedStage and the notify path pass copies, and
	 * setters change it in place.
	 */
	private final ParameterValue fixedStage;
	private String fixedPatternName;
	/**
	 * Listener link to the pattern named by fixedPatternName, or null when the name is empty or
	 * was not found; loadPattern reads through it first.
	 */
	private ReservoirElementListener patternRef;
	private String tableName;
	private ReservoirElementListener tableRef;
	/**
	 * Created when a non-empty table name is set and released when the name is cleared;
	 * applyRouting hands it to hydraulic elements and recordStage inverts it to get stage from
	 * flow.
	 */
	private RatingTableHolder ratingTable;
	private String gageName;
	private ReservoirTableListener gageRef;
	private SimulationTimeSeries timeSeries;
	/**
	 * Other inflow to the downstream element, one slot per time index; allocated only under
	 * TOTAL_DS_FLOW.
	 */
	double[] flows;
	/**
	 * Only the TOTAL_DS_FLOW branches write this, storing the summed or interpolated value from
	 * computeTotalDsFlow or flows; computeStage sets it to zero before its switch.
	 */
	private double stage;
	/**
	 * Built by setGage during validateAndLink; the SPECIFIED_STAGE branches read stage from it, so
	 * they depend on that call having run.
	 */
	private BufferedTimeSeriesReader gageCalculator;

	protected Tailwater(ControlledOutflowRoute be, boolean b) {
		basin = be;
		main = b;
		condition = OutflowControlType.UNKNOWN;
		// getReservoir goes through basin, so basin has to be assigned above before the unit
		// system can be read here.
		fixedStage = new ParameterValue(ParameterKeys.TAILWATER_STAGE, getReservoir().getUnitSystem());
		fixedPatternName = "";
		tableName = "";
		ratingTable = null;
		tableRef = null;
		gageName = "";
		timeSeries = null;
		gageRef = null;
	}

	/**
	 * Copies settings from t but builds fresh listeners registered against the new route be, so
	 * the copy does not reuse t's listener objects.
	 */
	protected Tailwater(ControlledOutflowRoute be, Tailwater t) {
		basin = be;
		main = t.main;
		condition = t.condition;
		fixedStage = new ParameterValue(t.fixedStage);
		fixedPatternName = t.fixedPatternName;
		patternRef = null;
		if (fixedPatternName != null && fixedPatternName.length() > 0) {
			// Reads through t's listener when it has one, otherwise looks the pattern up in the
			// registry by name; a pattern not found leaves patternRef null.
			AnnualPatternData apd = t.loadPattern(true);
			if (apd != null)
				patternRef = new ReservoirElementListener(basin, apd);
		}
		tableName = t.getTableName();
		ratingTable = null;
		tableRef = null;
		if (tableName != null && tableName.length() > 0) {
			// The holder is created whenever a name exists, even if the table lookup below fails,
			// so ratingTable stays non-null for any named table.
			ratingTable = new RatingTableHolder(getReservoir());
			DataObserver d = t.loadRatingTable(true);
			if (d != null) {
				ratingTable.setTable(d);
				tableRef = new ReservoirElementListener(basin, d);
			}
		}
		gageName = t.getGageName();
		gageRef = null;
		if (gageName != null && gageName.length() > 0) {
			DataEntry de = t.loadStageGage(true);
			if (de != null)
				gageRef = new ReservoirTableListener(basin, de);
		}
	}

	/**
	 * Reads the linked table through tableRef and relies on the NullPointerException thrown when
	 * tableRef is null. With create false that case returns null; with create true it falls back
	 * to a registry lookup by name.
	 */
	private DataObserver loadRatingTable(boolean create) {
		DataObserver d = null;
		try {
			d = (DataObserver) tableRef.getPairedData();
		} catch (NullPointerException npe) {
			if (create)
				d = ProjectDataRegistry.findTable(tableName, PairedDataType.STAGE_FLOW_TABLE);
		}
		return d;
	}

	/**
	 * Same pattern as loadRatingTable: listener first, then a registry lookup for a percent
	 * pattern only when create is true.
	 */
	private AnnualPatternData loadPattern(boolean create) {
		AnnualPatternData apd = null;
		try {
			apd = (AnnualPatternData) patternRef.getPairedData();
		} catch (NullPointerException npe) {
			if (create)
				apd = ProjectDataRegistry.getPattern(fixedPatternName, PairedDataType.PERCENT_PATTERN);
		}
		return apd;
	}

	/**
	 * Same pattern again for the stage gage; a missing gage manager yields null instead of an
	 * exception.
	 */
	private DataEntry loadStageGage(boolean create) {
		DataEntry de = null;
		try {
			de = gageRef.getOwner2();
		} catch (NullPointerException npe) {
			if (create) {
				hms.model.data.gage.DataSource2 pds = ProjectDataRegistry.getGageManager();
				de = pds != null ? pds.getGage(gageName, GageType.STAGE_GAGE) : null;
			}
		}
		return de;
	}

	/**
	 * Detaches every listener and releases the holder. Afterwards the loaders return null with
	 * create false and fall back to the registry with create true.
	 */
	protected void release() {
		if (gageRef != null) {
			gageRef.release();
			gageRef = null;
		} 
		if (tableRef != null) {
			tableRef.detach();
			tableRef = null;
		}
		if (ratingTable != null) {
			ratingTable.release();
			ratingTable = null;
		}
		if (patternRef != null) {
			patternRef.detach();
			patternRef = null;
		}
	}

	private Reservoir getReservoir() {
		return basin.getElement();
	}

	public boolean isMain() {
		return main;
	}

	private boolean isAuxiliary() {
		return !main;
	}

	protected void setFixedStage(int fixedStageType) {
		fixedStage.setUnitSystem(fixedStageType);
	}

	/**
	 * True for the conditions whose stage is recorded; this gates writeDssRecord, recordStage,
	 * resetRecord and recordRange. Any condition not listed throws.
	 */
	protected boolean hasTailwaterStage() {
		boolean result = false;
		
		OutflowControlType ctype = getCondition();
		switch(ctype) {
			case NONE:
			case UNKNOWN:
				result = false;
				break;
			case FIXED_STAGE:
			case SPECIFIED_STAGE:
			case OUTFLOW:
			case TOTAL_DS_FLOW:
				result = true;
				break;
			default:
				throw new IllegalArgumentException("Invalid tailwater type in hasTailwaterStage(); type = " + getCondition());
		}
		return result;
	}


	/* ---------------------------------------------------------------------------*/
	/* Setter and Getter Methods                                                  */
	/* ---------------------------------------------------------------------------*/
	public synchronized OutflowControlType getCondition() {
		return condition;
	}

	/**
	 * Converts the name through OutflowControlType.fromName and then applies the same no-change
	 * check as the typed overload.
	 */
	public synchronized void setCondition(String c) {
		setCondition(OutflowControlType.fromName(c));
	}

	/**
	 * An unchanged condition returns early, so the reservoir is neither marked modified nor are
	 * observers told.
	 */
	public synchronized void setCondition(OutflowControlType t) {
		if (condition.equals(t)) {
            return;
        }
		condition = t;
		notifyConditionChanged(condition);
	}

	public synchronized ParameterValue getFixedStage() {
		return new ParameterValue(fixedStage);
	}

	/**
	 * Text equal to the current value, ignoring case, returns 0 without parsing or notifying.
	 * Otherwise the text is parsed in the project's unit system, and setValue's result code is
	 * returned.
	 */
	public synchronized int setFixedStageValue(String s) {
		if (fixedStage.toString().compareToIgnoreCase(s) == 0)
			return 0;
		int units = ProjectDataRegistry.getProject().getUnitSystem();
		int result = fixedStage.setValue(s, units);
		notifyFixedStageChanged();
		return result;
	}

	/**
	 * An equal value returns 0 with no notification; otherwise the result code from setValue is
	 * passed back.
	 */
	public synchronized int setFixedStage(HecDouble newFixed) {
		if (fixedStage.getValue().equals(newFixed))
			return 0;
		int result = fixedStage.setValue(newFixed);
		notifyFixedStageChanged();
		return result;
	}

	public synchronized void setFixedPatternName(String pattern) {
		// The collator comparison is skipped when either name is null, so any null on either side
		// always goes on to relink and notify.
		if (fixedPatternName != null && pattern != null) {
			if (DataUtil.getCollator().compare(fixedPatternName, pattern) == 0)
				return;
		}
		fixedPatternName = pattern;
		// The old link is dropped before the lookup, so a name not found in the registry leaves
		// patternRef null; loadPattern(true) retries the registry later.
		if (patternRef != null) {
			patternRef.detach();
			patternRef = null;
		}
		if (fixedPatternName != null && fixedPatternName.length() > 0) {
			AnnualPatternData apd = ProjectDataRegistry.getPattern(fixedPatternName, PairedDataType.PERCENT_PATTERN);
			if (apd != null)
				patternRef = new ReservoirElementListener(basin, apd);
		}
		notifyPatternChanged();
	}

	public synchronized String getFixedPatternName() {
		return fixedPatternName;
	}

	public synchronized String getTableName() {
		return tableName;
	}

	/**
	 * Handles three cases: clearing an existing table, adding the first table, and renaming an
	 * existing one. Clearing sets tableName to an empty string instead of null.
	 */
	public synchronized void setTableName(String s) {
		Reservoir reservoir = getReservoir();
		// With no holder and an empty or null name nothing changes, and observers are not
		// notified.
		if (ratingTable != null || (s != null && s.length() >= 1) ) { //only change if needed
			if (ratingTable != null && (s == null || s.length() < 1)) { //remove existing
				if (tableRef != null) {
					tableRef.detach();
					tableRef = null;
				}
				if (ratingTable != null) {
					ratingTable.release();
					ratingTable = null;
				}
				tableName = "";
				notifyTableChanged(tableName);
			} else if (ratingTable == null && s != null && s.length() > 0) { //add new one
				tableName = s;
				ratingTable = new RatingTableHolder(reservoir);
				ratingTable.setTableName(tableName);
				if (tableName != null && tableName.length() > 0) {
					DataObserver d = ProjectDataRegistry.findTable(tableName, PairedDataType.STAGE_FLOW_TABLE);
					if (d != null)
						tableRef = new ReservoirElementListener(basin, d);
				}
				notifyTableChanged(tableName);
			} else if (ratingTable != null && s != null && s.length() > 0) { //change existing
				// Renaming to a collator-equal name returns before any listener is detached.
				if (DataUtil.getCollator().equals(tableName, s)) //no change needed
					return;
				if (tableRef != null) {
					tableRef.detach();
					tableRef = null;
				}
				// The existing holder is reused and only renamed; only the listener is rebuilt for
				// the new table.
				ratingTable.setTableName(s);
				tableName = s;
				if (tableName != null && tableName.length() > 0) {
					DataObserver d = ProjectDataRegistry.findTable(tableName, PairedDataType.STAGE_FLOW_TABLE);
					if (d != null)
						tableRef = new ReservoirElementListener(basin, d);

				}
				notifyTableChanged(tableName);
			}
		}
	}

	public synchronized String getGageName() {
		return gageName;
	}

	public synchronized void setGageName(String s) {
		// As with the pattern name, a null on either side skips the equality test.
		if (gageName != null && s != null) {
			if (DataUtil.getCollator().compare(gageName, s) == 0)
				return;
		}
		gageName = s;
		// Observers hear of the new name before the old gage listener is released and the new one
		// is linked below.
		notifyGageChanged(gageName);
		if (gageRef != null) {
			gageRef.release();
			gageRef = null;
		}
		if (gageName != null && gageName.length() > 0) {
			hms.model.data.gage.DataSource2 pds = ProjectDataRegistry.getGageManager();
			DataEntry g = pds != null ? pds.getGage(gageName, GageType.STAGE_GAGE) : null;
			if (g != null)
				gageRef = new ReservoirTableListener(basin, g);
		}
	}

	/**
	 * Each notify method follows the same steps: mark the reservoir modified, then call the
	 * matching ReleaseObserver callback on every ReleaseObserver found in the list returned by
	 * getListenersCopy, passing main so the observer knows which side changed.
	 */
	private void notifyConditionChanged(OutflowControlType c) {
		basin.getElement().markModified();
		basin.getListenersCopy().stream()
				.filter(ReleaseObserver.class::isInstance)
				.map(ReleaseObserver.class::cast)
				.forEach(o -> o.onEnabledChangedWith(main, c));
	}

	private void notifyFixedStageChanged() {
		basin.getElement().markModified();
		List<?> observerList = basin.getListenersCopy();
		// Observers get a copy of the stage, so they cannot change fixedStage through the value
		// they receive.
		ParameterValue pv = new ParameterValue(fixedStage);
		observerList.stream().filter(ReleaseObserver.class::isInstance)
						.map(ReleaseObserver.class::cast)
						.forEach(o-> o.onValueChanged(main, pv) );
	}

	private void notifyPatternChanged() {
		basin.getElement().markModified();
		basin.getListenersCopy().stream()
				.filter(ReleaseObserver.class::isInstance)
				.map(ReleaseObserver.class::cast)
				.forEach(o -> o.onNamedFlagChanged(main, fixedPatternName));
	}

	private void notifyGageChanged(String g) {
		basin.getElement().markModified();
		basin.getListenersCopy().stream()
				.filter(ReleaseObserver.class::isInstance)
				.map(ReleaseObserver.class::cast)
				.forEach(o -> o.onNamedStateChanged(main, g));
	}

	private void notifyTableChanged(String rt) {
		basin.getElement().markModified();
		basin.getListenersCopy().stream()
				.filter(ReleaseObserver.class::isInstance)
				.map(ReleaseObserver.class::cast)
				.forEach(o -> o.onNameChanged(main, rt));
	}


	/* ---------------------------------------------------------------------------*/
	/* Validate Methods                                                           */
	/* ---------------------------------------------------------------------------*/
	protected int validate() {
		int errorCount = 0;

		Reservoir reservoir = getReservoir();
		OutflowControlType type = getCondition();
		if (type.equals(OutflowControlType.FIXED_STAGE)) {
			// An undefined stage and a defined but invalid stage are reported under different
			// codes; only one of the two can be added.
			if (!fixedStage.isDefined()) {
				Object[] fillers = new Object[1];
				fillers[0] = reservoir.getName();
				reservoir.addError(40259, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else if (fixedStage.validate() != 0) {
				Object[] fillers = new Object[1];
				fillers[0] = reservoir.getName();
				reservoir.addError(40260, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}
			if (fixedPatternName != null && fixedPatternName.length() > 0) {
				// The pattern is resolved with registry fallback, so a name that cannot be
				// resolved is caught here before a run.
				AnnualPatternData apd = loadPattern(true);
				if (apd == null) {
					Object[] filler = new Object[3];
					filler[0] = fixedPatternName;
					filler[1] = reservoir.getName();
					filler[2] = reservoir.getBasinModel().name();
					reservoir.addError(40258, filler, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				} else {
					errorCount += apd.validate();
					HecTimeArray p = new HecTimeArray();
					HecDoubleArray v = new HecDoubleArray();
					apd.getData(p, v);
					// A pattern whose last defined index is below 1 is reported with the same code
					// as a pattern that cannot be found.
					if (v.lastDefined() < 1) {
						Object[] filler = new Object[3];
						filler[0] = fixedPatternName;
						filler[1] = reservoir.getName();
						filler[2] = reservoir.getBasinModel().name();
						reservoir.addError(40258, filler, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errorCount++;
					}
				}
			}
		}
		if (type.equals(OutflowControlType.SPECIFIED_STAGE)) {
			String g = getGageName();
			if (g == null || g.length() == 0) {
				Object[] fillers = new Object[1];
				fillers[0] = reservoir.getName();
				reservoir.addError(40244, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				// A gage that resolves but fails its own validate adds a single message and adds
				// the gage's error count.
				DataEntry ds = loadStageGage(true);
				if (ds == null) {
					Object[] fillers = new Object[2];
					fillers[0] = g;
					fillers[1] = reservoir.getName();
					reservoir.addError(40245, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				} else {
					int r = ds.validate();
					if (r > 0) {
						Object[] fillers = new Object[1];
						fillers[0] = reservoir.getName();
						reservoir.addError(40267, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errorCount += r;
					}
				}
			}
		}
		// Both flow-driven conditions need a stage-flow table, because recordStage inverts it for
		// either one.
		if (type.equals(OutflowControlType.OUTFLOW) || type.equals(OutflowControlType.TOTAL_DS_FLOW)) {
			boolean stageTable = true;
			String g = getTableName();
			if (g == null || g.length() == 0) {
				Object[] fillers = new Object[1];
				fillers[0] = reservoir.getName();
				reservoir.addError(40246, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				DataObserver d = loadRatingTable(true);
				if (d == null) {
					Object[] fillers = new Object[2];
					fillers[0] = g;
					fillers[1] = reservoir.getName();
					reservoir.addError(40247, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
				try {
					errorCount += d.validate();
					stageTable = d.isMonotonic(2, 2);
				} catch (NullPointerException npe) {
					logger.log(Level.WARNING, npe, npe::getMessage);
				}
				// stageTable starts true, so this message appears only when isMonotonic actually
				// returned false.
				if (!stageTable) {
					Object[] fillers = new Object[2];
					fillers[0] = g;
					fillers[1] = reservoir.getName();
					reservoir.addError(40255, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}
		}

		// TOTAL_DS_FLOW needs a downstream element: the auxiliary basin for the auxiliary side,
		// otherwise the normal downstream element.
		if (type.equals(OutflowControlType.TOTAL_DS_FLOW)) {
			BasinElement2 downstream = isAuxiliary() ? reservoir.getAuxiliaryBasin() : reservoir.getDownstream();
			if (downstream == null) {
				Object[] fillers = new Object[1];
				fillers[0] = reservoir.getName();
				reservoir.addError(40248, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				// Another controlled-outflow reservoir among the downstream element's children
				// whose tailwater also uses TOTAL_DS_FLOW is an error. For example, if reservoirs
				// R1 and R2 both feed junction J and both use that condition, validating R1 logs
				// 40249 naming R2.
				List downstreamOfDownstream = downstream.getChildElementsAll();
				int size = downstreamOfDownstream.size();
				for (int i = 0; i < size; i++) {
					BasinElement2 be2 = (BasinElement2)downstreamOfDownstream.get(i);
					if (!be2.equals(reservoir) &&
							be2.getElementType().equals(ElementType.RESERVOIR) &&
							((Reservoir)be2).getRouteMethod().equals(RouteMethod.CONTROLLED_OUTFLOW)) {
						ControlledOutflowRoute be3 = (ControlledOutflowRoute) ((Reservoir)be2).getRouteElement();
						if (be3.getTailwater().getCondition().equals(OutflowControlType.TOTAL_DS_FLOW)) {
							Object[] fillers = new Object[2];
							fillers[0] = reservoir.getName();
							fillers[1] = be2.getName();
							reservoir.addError(40249, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errorCount++;
						}
					}
				}
			}
		}
		// An unset condition is an error, with a separate code for the auxiliary side.
		if (type.equals(OutflowControlType.UNKNOWN)) {
			Object[] fillers = new Object[1];
			fillers[0] = reservoir.getName();
			int code = 40238;
			if (isAuxiliary())
				code= 40239;
			reservoir.addError(code, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		return errorCount;
	}

	/* ---------------------------------------------------------------------------*/
	/* Save/Load Methods                                                          */
	/* ---------------------------------------------------------------------------*/
	protected void copyFrom(Tailwater tailwater) {
		setCondition(tailwater.getCondition().toString());
		setTableName(tailwater.getTableName());
		setGageName(tailwater.getGageName());
		setFixedStage(tailwater.getFixedStage().getValue());
		setFixedPatternName(tailwater.getFixedPatternName());
	}

	/**
	 * Prepares for a run and must come before any SPECIFIED_STAGE compute, because it creates the
	 * gage reader. It also sets the stage series to the reservoir's unit system and the
	 * simulation's time window.
	 */
	protected void validateAndLink(){
		setGage(loadStageGage(true));

		getTimeSeries().setUnitSystem(getReservoir().getUnitSystem());
		Project2 run = getReservoir().getSimulation();
		getTimeSeries().setTimeWindow(run.getStartTime().getLocalDateTime(), run.getEndTime().getLocalDateTime(), run.getInterval());

		// A pattern name that cannot be resolved stops the run with a ModelException after the
		// error is reported, instead of letting the pattern be skipped silently later.
		if (fixedPatternName != null && fixedPatternName.length() > 0) {
			AnnualPatternData apd = loadPattern(true);
			if (apd == null) {
				Object[] fillers = new Object[3];
				fillers[0] = fixedPatternName;
				Reservoir reservoir = basin.getElement();
				fillers[1] = reservoir.getName();
				fillers[2] = reservoir.getBasinModel().name();
				ErrorProcessor.notifyError(40258, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(HmsModelData.getMessage(40258, fillers));
			}
		}
	}

	/* ---------------------------------------------------------------------------*/
	/* Gage access Methods                                                        */
	/* ---------------------------------------------------------------------------*/
	protected void setGage(DataEntry de) {
		gageCalculator = new BufferedTimeSeriesReader(de);
		gageCalculator.setIntervalMinutes(getReservoir().getSimulation().getInterval());
		gageCalculator.setIntervalType(0);
		gageCalculator.setDataMode(2);
	}

	/* ---------------------------------------------------------------------------*/
	/* Compute Stage Methods                                                      */
	/* ---------------------------------------------------------------------------*/

	protected void computeStage(TimeStep currentTime, boolean backwater) {
		applyRouting();
		stage = 0.0;
		double newStage;

		switch(getCondition()) {
			case NONE:
			case UNKNOWN:
				// NONE and UNKNOWN push this constant into the hydraulics and record nothing.
				newStage = -3.4028234663852886E38;
				applyStageToHydraulics(newStage);
				break;
			case FIXED_STAGE:
				// Here the fixed stage is used unscaled; only computeStageAtTime and recordStage
				// apply the pattern.
				newStage = fixedStage.getSiValue().value();
				applyStageToHydraulics(newStage);
				getTimeSeries().setValue(currentTime, newStage);
				break;
			case SPECIFIED_STAGE:
				// The gage is sampled at the start of the interval; recordStage samples it at the
				// end.
				newStage = gageCalculator.getValue(currentTime.getIntervalStart());
				applyStageToHydraulics(newStage);
				getTimeSeries().setValue(currentTime, newStage);
				break;
			case TOTAL_DS_FLOW:
				// Only the summed other inflow is kept in stage; the hydraulic elements are not
				// given a fixed value under this condition.
				newStage = computeTotalDsFlow(currentTime, backwater);
				stage = newStage;
				break;
			case OUTFLOW:
				// Nothing to set here: the rating table handed over by applyRouting drives the
				// elements.
				break;
			default:
				throw new IllegalArgumentException("Unknown tailwater type: " + getCondition());
		}
	}


	/**
	 * Adds up, for each link into the downstream element except the one from this reservoir, the
	 * upstream element's start outflow toward that element. For example, inflows from this
	 * reservoir, A at 5 and B at 7 give 12.
	 */
	protected double computeTotalDsFlow(TimeStep currentTime, boolean backwater) {

		    double ds_flow;

			double out = 0.;

			Reservoir reservoir = getReservoir();

			BasinElement2 downstream;
			if (isAuxiliary())
				downstream = reservoir.getAuxiliaryBasin();
			else
				downstream = reservoir.getDownstream();

			// With no downstream element the error is reported and the run is stopped with a
			// ModelException.
			if (downstream == null) {
				Object[] filler = new Object[1];
				filler[0] = reservoir.getName();
				ErrorProcessor.notifyError(40248, filler,
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(40248,filler));

			} else {
				List<BasinElementType> inflows = downstream.getInflowLinks();


				for (BasinElementType bet : inflows) {
					BasinElement2 be2 = bet.getUpstream().getElement();
					if (!be2.equals(reservoir)) {
						ds_flow = be2.getStartOutflow(downstream, currentTime);
						out += ds_flow;
					}
				}
			}

		return out;
	}

	/**
	 * Gives the rating table to this side's elements under OUTFLOW and TOTAL_DS_FLOW, and null
	 * under every other condition, which clears any table set earlier. The auxiliary side targets
	 * diversion elements and the main side targets the others, the same split as
	 * applyStageToHydraulics.
	 */
	private void applyRouting() {
		RatingTableHolder rth = null;

		OutflowControlType type = getCondition();
		if (type.equals(OutflowControlType.OUTFLOW) || type.equals(OutflowControlType.TOTAL_DS_FLOW))
			rth = ratingTable;

		for (BasinElement be: basin.getAllRoutes()) {
			if (be.isDiversion() && isAuxiliary())
				be.setRatingTable(rth);
			else if (be.isNotDiversion() && isMain())
					be.setRatingTable(rth);
		}
	}

	/**
	 * Sets stage inside a step. subIntervalCount is used as seconds back from the interval end.
	 * UNKNOWN is not listed, so unlike computeStage it falls to the default and throws.
	 */
	protected void computeStageAtTime(TimeStep currentTime, int subIntervalCount) {
		double newStage;
		AnnualPatternData apd;

		switch(getCondition()) {
			case NONE:
				newStage = -3.4028234663852886E38;
				applyStageToHydraulics(newStage);
				break;
			case FIXED_STAGE:
				apd = loadPattern(true);
				newStage = fixedStage.getSiValue().value();
				if (apd != null) 
					newStage *= (apd.getValue(currentTime, 2) / 100.);
				applyStageToHydraulics(newStage);
				break;
			case SPECIFIED_STAGE:
				newStage = gageCalculator.getValue(currentTime.getIntervalEnd().minusSeconds(subIntervalCount));
				applyStageToHydraulics(newStage);
				break;
			case OUTFLOW:
				break;
			case TOTAL_DS_FLOW:
				//NOTE: assume linear behavior
				int current = currentTime.getIndex() - 1;
				int delta = currentTime.getIntervalMinutes();
				newStage = (flows[current + 1] - flows[current]) * (60. * delta - subIntervalCount) / (60. * delta) + flows[current];
				stage = newStage;
				break;
			default:
				throw new IllegalArgumentException("Invalid tailwater stage type in computeTailwaterStage(); type = " + getCondition());
		}
	}

	/**
	 * Apply the stage to all the appropriate elements of the hydraulics for this tailwater
	 * @param s the new stage
	 *
	 */
	private void applyStageToHydraulics(double s) {
		for (BasinElement be: basin.getAllRoutes()) {
			if (be.isDiversion() && isAuxiliary())
				be.setFixedValue(s);
			else if (be.isNotDiversion() && isMain())
				be.setFixedValue(s);
		}
	}

	protected double getStage() {
		return stage;
	}

	/* ---------------------------------------------------------------------------*/
	/* Recording Stage Methods                                                    */
	/* ---------------------------------------------------------------------------*/
	protected SimulationTimeSeries getTimeSeries() {
		if (timeSeries == null) {
			double conversionFactor = UnitConversion.getFactor(100, 200);
			timeSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", conversionFactor));
			timeSeries.setKind(SeriesKind.TAILWATER_STAGE);
		}
		return timeSeries;
	}

	/**
	 * Only recorded conditions get a record location; the path part is chosen by side, so the main
	 * and auxiliary series go to separate records.
	 */
	protected void writeDssRecord(String dateBase, String timeInterval, String virtualFile) {
		if (hasTailwaterStage()) {
			if (isMain())
				getTimeSeries().setLocation(dateBase, timeInterval, DataUtil.getMainTailwaterPart(),virtualFile);
			else
				getTimeSeries().setLocation(dateBase, timeInterval, DataUtil.getAuxiliaryTailwaterPart(),virtualFile);
		}
	}

	/**
	 * Works out the end-of-step stage and stores it with setValueAfter. p is the outflow on this
	 * side: the route's secondary series for main, its auxiliary outflow otherwise.
	 */
	protected void recordStage(TimeStep currentTime) {
		if (hasTailwaterStage()) {
			double s; //will be final result 
			double p; //outflow
			double t; //new stage
			if (isMain())
				p = basin.getSecondarySeries().getValue(currentTime);
			else
				p = basin.getAuxiliaryOutflow().getValue(currentTime);

			switch(getCondition()) {
				case NONE:
					t = -3.4028234663852886E38;
					break;
				case FIXED_STAGE:
					t = fixedStage.getSiValue().value();
					AnnualPatternData apd = loadPattern(true);
					// Unlike computeStage, the recorded fixed stage includes the pattern scaling
					// used by computeStageAtTime.
					if (apd != null)
						t *= (apd.getValue(currentTime, 2) / 100.);
					break;
				case SPECIFIED_STAGE:
					t = gageCalculator.getValue(currentTime.getIntervalEnd());
					break;
				case OUTFLOW:
					// Turns the side's outflow into stage through the table; validate requires a
					// table name for this condition, which is what makes ratingTable non-null
					// here.
					t = ratingTable.lookupInverse(p, false);
					break;
				case TOTAL_DS_FLOW:
					// The table is entered with this side's outflow plus the other downstream
					// inflow. For example, p = 50 and flows = 30 look up the stage for 80.
					t = ratingTable.lookupInverse(p + flows[currentTime.getIndex()], false);
					break;
				default:
					throw new IllegalArgumentException("Invalid tailwater stage type in recordTailwaterStage(); type = " + getCondition());
			}
			s = t;
			getTimeSeries().setValueAfter(currentTime, s);
		}
	}

	/**
	 * Clears recorded values only for conditions that record.
	 */
	protected void resetRecord() {
		if (hasTailwaterStage())
			getTimeSeries().reset();
	}

	/**
	 * The gage reader's interval is moved to the output interval together with the series window.
	 */
	protected void recordRange(LocalDateTime globalStart, LocalDateTime globalEnd, int outMin) {
		if (hasTailwaterStage()) {
			getTimeSeries().setTimeWindow(globalStart, globalEnd, outMin);
			if (gageCalculator != null)
				gageCalculator.setIntervalMinutes(outMin);
		}
	}

	/* ---------------------------------------------------------------------------*/
	/* Misc Methods                                                               */
	/* ---------------------------------------------------------------------------*/

	protected synchronized void writeSummary(PrintWriter lfile) {
		String prefix;

		if (isMain())
			prefix = "Main";
		else
			prefix = "Auxiliary";

		OutflowControlType ctype = getCondition();
		if (!ctype.equals(OutflowControlType.UNKNOWN)) {
            lfile.println("     " + prefix + " Tailwater Condition: " + ctype);
        }
		String table = getTableName();
		if (table != null && table.length() > 0) {
            lfile.println("     " + prefix + " Tailwater Rating Table Name: " + table);
        }
		String gage = getGageName();
		if (gage != null && gage.length() > 0) {
            lfile.println("     " + prefix + " Tailwater Stage Gage Name: " + gage);
        }
		if (fixedStage.isDefined()) {
            lfile.println("     " + prefix + " Fixed Tailwater Stage: " + fixedStage.format(2));
        }
		if (fixedPatternName != null && fixedPatternName.length() > 0) {
            lfile.println("     " + prefix + " Fixed Tailwater Pattern Name: " + fixedPatternName);
        }
	}

	/**
	 * Keys carry a Main or Auxiliary prefix, so one property list can serve both sides. Each
	 * matched line is flagged used so later readers skip it. Values go through the setters, so
	 * loading also marks the reservoir modified and notifies observers.
	 */
	protected void readProperties(List<ParsedLine> properties) {
		String prefix;

		if (isMain())
			prefix = "Main";
		else
			prefix = "Auxiliary";

		int size = properties.size();
		for (int i = 0; i < size; i++) {
			ParsedLine pl = properties.get(i);
			if (!pl.used) {
				if (pl.key.equalsIgnoreCase(prefix + "TailwaterCondition")) {
					pl.used = true;
					setCondition(pl.value);
				} else if (pl.key.equalsIgnoreCase(prefix + "TailwaterRatingTableName")) {
					pl.used = true;
					setTableName(pl.value);
				} else if (pl.key.equalsIgnoreCase(prefix + "TailwaterStageGageName")) {
					pl.used = true;
					setGageName(pl.value);
				} else if (pl.key.equalsIgnoreCase(prefix + "FixedTailwaterStage")) {
					pl.used = true;
					ParameterValue pv = new ParameterValue();
					pv.setValue(pl.value, 2);
					setFixedStage(pv.getValue());
				} else if (pl.key.equalsIgnoreCase(prefix + "FixedTailwaterPatternName")) {
					pl.used = true;
					setFixedPatternName(pl.value);
				}
			}
		}
		// A side with no condition line ends up as NONE, which validate accepts, instead of
		// UNKNOWN, which validate rejects.
		if (condition.equals(OutflowControlType.UNKNOWN))
			setCondition(OutflowControlType.NONE);
	}

	/**
	 * Allocates a zeroed array of the given size only under TOTAL_DS_FLOW and always returns 0.
	 * Later index reads in recordStage, recordDsFlow and computeStageAtTime assume this size
	 * covers every step index.
	 */
	protected int allocateFlows(int size) {
		int errors = 0;
		if (getCondition().equals(OutflowControlType.TOTAL_DS_FLOW)) {
			flows = new double[size];
			for (int i = 0; i < size; i++)
				flows[i] = 0.;
		}
		return errors;
	}

	/**
	 * Stores the other inflow to the downstream element at the current index. This needs
	 * allocateFlows to have run under the same condition.
	 */
	protected void recordDsFlow(Basin downstream, TimeStep currentTime) {
		if (getCondition().equals(OutflowControlType.TOTAL_DS_FLOW)) {
			double ds_out;
			// The sum is taken with backwater false, and the slot written is the step's own index.
			ds_out = computeTotalDsFlow(currentTime, false);
			flows[currentTime.getIndex()] = ds_out;
		}
	}
	
	

	/**
	 * Registers one reference for each named table, gage and pattern. The loaders are called with
	 * create false, so an object is attached only when a listener already links it; otherwise a
	 * name-only reference is added.
	 */
	public void addDataReferences(DataSource2 source) {
		GageReference ref;

		
		String table = getTableName();
		if (table != null && table.length() > 0) {
			try {
				DataObserver d = loadRatingTable(false);
				if (d != null)
					ref = new GageReference(source, table, PairedDataType.STAGE_FLOW_TABLE, d);
				else
					ref = new GageReference(source, table, PairedDataType.STAGE_FLOW_TABLE);
			} catch (NullPointerException npe) {
				ref = new GageReference(source, table, PairedDataType.STAGE_FLOW_TABLE);
			}
			source.addReference(ref);
		}

		String gage = getGageName();
		if (gage != null && gage.length() > 0) {
			try {
				DataEntry de = loadStageGage(false);
				if (de != null)
					ref = new GageReference(source, gage, GageType.STAGE_GAGE, de);
				else
					ref = new GageReference(source, gage, GageType.STAGE_GAGE);
			} catch (NullPointerException npe) {
				ref = new GageReference(source, gage, GageType.STAGE_GAGE);
			}
			source.addReference(ref);
		}

		String pattern = getFixedPatternName();
		if (pattern != null && pattern.length() > 0) {
			try {
				AnnualPatternData apd = loadPattern(false);
				if (apd != null)
					ref = new GageReference(source, pattern, PairedDataType.PERCENT_PATTERN, apd);
				else
					ref = new GageReference(source, pattern, PairedDataType.PERCENT_PATTERN);
			} catch (NullPointerException npe) {
				ref = new GageReference(source, pattern, PairedDataType.PERCENT_PATTERN);
			}
			source.addReference(ref);
		}

	}
}
