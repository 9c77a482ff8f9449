/*
 * Supplies gridded Bristow-Campbell shortwave radiation for a meteorologic model. It looks up an
 * air temperature grid by name in the project grid registry and samples it hour by hour to build
 * per-cell daily maximum and minimum grids. The per-cell temperature range derived from these,
 * together with transmittance and exponent parameters, drives a shared calculator. Parameters are
 * read from keyed text lines, checked against the months the run covers, and written back as a
 * summary. The snapshot and range grids are cached in fields; the grid listener, a grid-name
 * change, setupSeries and reset drop them, and changes are pushed to the component's methods.
 * Until setupSeries runs, the calculator lacks the current transmittance and exponent.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.grid.FloatGrid;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gridded Bristow-Campbell shortwave radiation computed from an air temperature grid.
 */
public class GriddedBristowCampbell extends ShortwaveComponent {
	/**
	 * Records methods that cannot receive change notifications because they are not parameter
	 * listeners.
	 */
	private static final Logger logger = Logger.getLogger(GriddedBristowCampbell.class.getName());

	/**
	 * Name of the air temperature grid; null or empty means none is chosen, which validate
	 * reports.
	 */
	@Deprecated
	private String gridName = "";
	/**
	 * Snapshot of the named grid, loaded lazily by loadDataSet and cleared by reset and
	 * invalidateCache.
	 */
	private TimeStamp dataSet = null;
	/**
	 * Watches the selected grid and clears this component's caches on changes; it is released
	 * whenever the name changes or on reset.
	 */
	private GriddedDataListener listener = null;
	private ShortwaveCalculator accumulator;
	/**
	 * Day the cached grids were built for; null until computeDailyGrid first succeeds, and
	 * invalidateCache leaves it as it is.
	 */
	private LocalDate date;
	/**
	 * meanGrid holds the per-cell temperature range for date; maxGrid and minGrid hold extremes
	 * extended through the following day, reused by the next call.
	 */
	private FloatGrid meanGrid, maxGrid, minGrid;
	/**
	 * Grid cell indices per element, filled on first use with a non-null grid; invalidateCache
	 * leaves these entries in place.
	 */
	private final Map<Element2,int[]> cellIndices = new ConcurrentHashMap<>();
	/**
	 * Guards reads and writes of the three parameter groups; the grid name uses the object monitor
	 * instead.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Create a new model.
	 * @param model
	 */
	GriddedBristowCampbell(MetModel model) {
		// Defaults are transmittance 0.7 and exponent 2.4; the twelve monthly range parameters get
		// indexes 1 to 12 and no value here.
		super(model);
		int system = model.getUnitSystem();
		transmittanceParam = new ModelParameter(TRANSMITTANCE_PARAM, system);
		transmittanceParam.getParams().setValue(0.7, 2);
		tempExponentParam = new ModelParameter(TEMP_EXPONENT_PARAM, system);
		tempExponentParam.getParams().setValue(2.4, 1);
		tempRangeParams = new ModelParameter[12];
		for (int i = 0; i < 12; ++i) {
			tempRangeParams[i] = new ModelParameter(TEMP_RANGE_PARAM, system);
			tempRangeParams[i].setIndex(i + 1);
		}
	}

	/**
	 * Copies each parameter through the source's getters, then attaches a new listener to the same
	 * named grid if the registry has it, so the two instances never share a listener.
	 */
	GriddedBristowCampbell(GriddedBristowCampbell t, MetModel parent) {
		super(t, parent);
		int system = parent.getUnitSystem();
		transmittanceParam = new ModelParameter(TRANSMITTANCE_PARAM, system);
		transmittanceParam.getParams().setValue(t.getTransmittanceData().toHecDouble());
		tempExponentParam = new ModelParameter(TEMP_EXPONENT_PARAM, system);
		tempExponentParam.getParams().setValue(t.getTempExponentData().toHecDouble());
		tempRangeParams = new ModelParameter[12];
		for (int i = 0; i < 12; ++i) {
			tempRangeParams[i] = new ModelParameter(TEMP_RANGE_PARAM, system);
			tempRangeParams[i].setIndex(i + 1);
			tempRangeParams[i].getParams().setValue(t.getTempRangeData(i + 1).toHecDouble());
		}
		gridName = t.getGridName();
		CropGrid atg = ProjectDataRegistry.getGridData().findGrid(gridName, DataType.TEMPERATURE);
		if (atg != null) {
			listener = new GriddedDataListener(this, atg);
			dataSet = atg.getSnapshot();
		}
	}

	/**
	 * Releases the listener before the snapshot is dropped, so the old grid stops calling
	 * invalidateCache on this component.
	 */
	@Override
	public void reset() {
		if (listener != null) {
			listener.release();
			listener = null;
		}
		dataSet = null;
		super.reset();
	}

	/**
	 * No-op: this component keeps no step count.
	 */
	@Override
	public void setCount(int seconds) {
		// do nothing
	}

	/**
	 * Returns the number of problems found, each also reported to the display list, plus those of
	 * the base class.
	 */
	@Override
	public int validate(List<? extends MetComponent> children) {
		int count = 0;
		// Flags each calendar month that a step of the run falls in.
		int[] months = new int[12];
		for (int i = 0; i < 12; ++i) {
			months[i] = 0;
		}
		Project2 project = getProject();
		HecTime t = new HecTime(project.getStartTime());
		int interval = project.getInterval();
		// The time is advanced one interval before the loop, so step end times are marked; with
		// hourly steps from 31 Dec 23:00 and two steps, only January is flagged.
		t.add(interval);
		int steps = project.getStepCount();
		t.addMinutes(0);
		for (int i = 0; i < steps; ++i) {
			months[t.month() - 1] = 1;
			t.addMinutes(interval);
		}

		String[] names = {
			"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		// Each flagged month without a valid range is one error naming that month.
		for (int i = 0; i < 12; ++i) {
			if (months[i] == 1) {
				if (!getTempRangeData(i + 1).isValid()) {
					report(22406, new Object[]{names[i]}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++count;
				}
			}
		}
		// Runs only when every flagged month has a valid range; flagged months whose range reports
		// a nonzero count are joined into one message, for example "March, April" with total 2.
		if (count == 0) {
			StringBuilder sb = new StringBuilder();
			int total = 0;
			for (int i = 0; i < 12; ++i) {
				if ((months[i] == 1) && (getTempRangeData(i + 1).getCount() != 0)) {
					if (count > 0) {
						sb.append(", ");
					}
					sb.append(names[i]);
					++total;
					++count;
				}
			}
			if (total > 0) {
				report(22407, new Object[]{null, Integer.toString(total), sb.toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}

		// The grid name must be set and the grid must be stored locally.
		String name = getGridName();
		if (name == null || name.length() == 0) {
			++count;
			report(22400, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			// loadDataSet itself notifies error 21600 when the name is not in the registry, so a
			// missing grid can produce two messages.
			TimeStamp data = loadDataSet();
			boolean hasGridData = data != null && data.isStoredLocally();
			if (!hasGridData) {
				++count;
				report(22401, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		// Transmittance and exponent each add at most one problem: invalid, or a nonzero count.
		ParameterValue param = getTransmittanceData();
		if (!param.isValid()) {
			++count;
			report(22408, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else if (param.getCount() != 0) {
			++count;
			report(22409, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		param = getTempExponentData();
		if (!param.isValid()) {
			++count;
			report(22410, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else if (param.getCount() != 0) {
			++count;
			report(22411, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		return count + super.validate(children);
	}

	/**
	 * Builds the per-subbasin method as a copy of the source and names it after its owner.
	 */
	@Override
	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod source, MetComponent owner) {
		GriddedBristowCampbellRadiation m = new GriddedBristowCampbellRadiation((GriddedBristowCampbellRadiation)source, owner);
		m.setName(owner.getName());
		return m;
	}

	@Override
	public ShortwaveRadiationMethod createComponent(MetComponent owner) {
		GriddedBristowCampbellRadiation m = new GriddedBristowCampbellRadiation(owner, getUnitSystem());
		m.setName(owner.getName());
		return m;
	}

	@Override
	public void setupSeries(List<? extends MetComponent> children) {
		super.setupSeries(children);
		// The calculator takes the current transmittance and exponent; dropping the grids forces
		// the next computeDailyGrid to rebuild the range.
		ShortwaveCalculator calc = getAccumulator();
		calc.setScale(getTransmittanceData().getHecDouble().value());
		calc.setExponent(getTempExponentData().getHecDouble().value());
		meanGrid = null;
		maxGrid = null;
		minGrid = null;
	}
	
	/** 
	 * Returns the calculator, creating it on first use.
	 */
	private ShortwaveCalculator getAccumulator() {
		// One calculator serves every element, so getValueFor sets its location and monthly value
		// before each use.
		if (accumulator == null) {
			accumulator = new ShortwaveCalculator();
		}
		return accumulator;
	}
	
	/**
	 * Returns the temperature-range grid for the day of the given step, rebuilding it only when
	 * that day differs from the cached one, or null when sampling fails.
	 */
	private FloatGrid computeDailyGrid(TimeStep time) {
		// meanGrid is only set after setDate, so the date is non-null whenever this test reaches
		// isOnDate.
		if (meanGrid != null && isOnDate(time)) {
			return meanGrid;
		}
		TimeStamp temperaturesGrid = loadDataSet();
		if (temperaturesGrid != null) {
			FloatGrid max, min;
			// Full rebuild when no day is cached or the extremes were dropped by setupSeries or
			// invalidateCache; otherwise the extremes carried from the last call seed the range.
			if (null == getDate() || maxGrid == null) {
				// compute range from the previous time step through the current day
				LocalDate currentDate = time.getDate();
				TimeStep prevTimeStep = time.getPrevious();
				FloatGrid sampleGrid = temperaturesGrid.samplesBetween(prevTimeStep.getStart(), prevTimeStep.getEnd(), 2);
				if (sampleGrid == null) {
					Object[] e = new Object[]{time.getStartText(), time.getEndText()};
					report(22402, e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					// A missing sample for the earlier step is an error, and getValueFor then
					// yields NaN for the element.
					return null;
				}
				max = cloneGrid(sampleGrid);
				min = cloneGrid(sampleGrid);

				float[] maxValues = max.getBand(1);
				float[] minValues = min.getBand(1);

				// The date is tested before each hourly advance, so the last hour sampled is the
				// first one dated after currentDate. Cells that are no-data in the seed sample
				// stay no-data even if later hours have values.
				while (prevTimeStep.getDate().equals(currentDate)) {
					prevTimeStep = prevTimeStep.plusMinutes(60);
					sampleGrid = temperaturesGrid.samplesBetween(prevTimeStep.getStart(), prevTimeStep.getEnd(), 2);
					if (sampleGrid != null) {
						float[] values = sampleGrid.getBand(1);
						if (values != null) {
							for (int i = 0; i < values.length; ++i) {
								if (values[i] != -Float.MAX_VALUE) {
									if (maxValues[i] != -Float.MAX_VALUE) {
										maxValues[i] = Math.max(maxValues[i], values[i]);
									}
									if (minValues[i] != -Float.MAX_VALUE) {
										minValues[i] = Math.min(minValues[i], values[i]);
									}
								}
							}
						}
					}
				}
				max = cloneGridWithValues(max, maxValues);
				min = cloneGridWithValues(min, minValues);
			} else {
				// copy range from previous interval
				max = maxGrid;
				min = minGrid;
			}
			FloatGrid nextMax = cloneGrid(max);
			FloatGrid nextMin = cloneGrid(min);

			// extend the range through the following day
			LocalDate nextDate = time.getDate().plusDays(1);
			// The following day is sampled in 60-minute steps starting at midnight.
			TimeStep nextTimeStep = TimeStep.of(LocalDateTime.of(nextDate, LocalTime.of(0, 0)), 60);
			FloatGrid sampleGrid = temperaturesGrid.samplesBetween(nextTimeStep.getStart(), nextTimeStep.getEnd(), 2);
			// A missing first sample for the following day is only a warning, and the extremes
			// then stay unchanged.
			if (sampleGrid == null) {
				Object[] e = new Object[]{nextTimeStep.getStartText(), nextTimeStep.getEndText()};
				report(22402, e, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			if (sampleGrid != null) {
				float[] maxValues = nextMax.getBand(1);
				float[] minValues = nextMin.getBand(1);
				while (nextTimeStep.getDate().equals(nextDate)) {
					// Hours with no sample are skipped; the loop ends at the first step dated
					// after nextDate.
					nextTimeStep = nextTimeStep.next();
					sampleGrid = temperaturesGrid.samplesBetween(nextTimeStep.getStart(), nextTimeStep.getEnd(), 2);
					if (sampleGrid == null) {
						continue;
					}
					float[] values = sampleGrid.getBand(1);
					if (values != null) {
						for (int i = 0; i < values.length; ++i) {
							if (values[i] != -Float.MAX_VALUE) {
								if (maxValues[i] != -Float.MAX_VALUE) {
									maxValues[i] = Math.max(maxValues[i], values[i]);
								}
								if (minValues[i] != -Float.MAX_VALUE) {
									minValues[i] = Math.min(minValues[i], values[i]);
								}
							}
						}
					}
				}
				nextMax = cloneGridWithValues(nextMax, maxValues);
				nextMin = cloneGridWithValues(nextMin, minValues);
			}
			
			// Store the range for use in future calls within the relevant time step
			minGrid = nextMin;
			maxGrid = nextMax;
			setDate(time);

			// Temperature range between the earlier maximum and the average of the earlier and later minimums
			meanGrid = cloneGrid(maxGrid);
			float[] sampleData = meanGrid.getBand(1);
			float[] maxValues = max.getBand(1);
			float[] rngValues = min.getBand(1);
			float[] minValues = minGrid.getBand(1);
			// Example: earlier maximum 20, earlier minimum 6, later minimum 4 give t0 = 5 and a
			// range of 15; if the later minimum is no-data, t0 = 6 and the range is 14.
			for (int i = 0; i < sampleData.length; ++i) {
				float t0;
				if (minValues[i] == -Float.MAX_VALUE) {
					// default is grid min - can't average with nodata
					t0 = rngValues[i];
				} else if (rngValues[i] == -Float.MAX_VALUE) {
					t0 = minValues[i];
				} else {
					t0 = (float)(0.5 * (rngValues[i] + minValues[i]));
				}
				if ((maxValues[i] == -Float.MAX_VALUE) || (t0 == -Float.MAX_VALUE)) {
					sampleData[i] = -Float.MAX_VALUE;
				} else {
					sampleData[i] = Math.abs(maxValues[i] - t0);
				}
			}
			meanGrid = cloneGridWithValues(meanGrid, sampleData);
		}
		// When the snapshot cannot be loaded, a grid cached for another day is not returned.
		if (meanGrid != null && isOnDate(time)) {
			return meanGrid;
		}
		return null;
	}

	/**
	 * Keeps the grid geometry and band count and passes only the first band's data.
	 */
	private FloatGrid cloneGrid(FloatGrid g) {
		return FloatGrid.builder()
				.setGrid(g.getGrid())
				.setBands(g.getBands())
				.setData(g.getBand(1))
				.build();
	}

	private FloatGrid cloneGridWithValues(FloatGrid g, float[] values) {
		return FloatGrid.builder()
				.setGrid(g.getGrid())
				.setBands(g.getBands())
				.setData(values)
				.build();
	}
	
	/**
	 * Base-class grid info is preferred; otherwise the snapshot's info is used, with a warning
	 * when it has none.
	 */
	@Override
	public GridInfo getGridInfo() {
		GridInfo superInfo = super.getGridInfo();
		if (superInfo != null) {
			return superInfo;
		}
		TimeStamp data = loadDataSet();
		if (data == null) {
			return null;
		}
		GridInfo info = data.getGridInfo();
		if (info == null) {
			Object[] e = new Object[]{data.getWindow().getPathname()};
			report(23404, e, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return info;
	}

	/**
	 * Called by the grid listener when the temperature grid changes: the snapshot and the daily
	 * range grids are dropped so the next use reads the grid again.
	 */
	void invalidateCache() {
		dataSet = null;
		meanGrid = null;
		maxGrid = null;
		minGrid = null;
	}

	/** Returns the air temperature grid data set */
	private TimeStamp loadDataSet() {
		if (dataSet == null) {
			CropGrid atg = null;
			String name = getGridName();
			if ((name != null) && (name.length() > 0)) {
				atg = ProjectDataRegistry.getGridData().findGrid(name, DataType.TEMPERATURE);
			}
			if (atg == null) {
				Object[] e = new Object[]{name};
				ErrorProcessor.notifyError(21600, e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}
			dataSet = atg.getSnapshot();
		}
		return dataSet;
	}

	/**
	 * Requires date to be set; callers check meanGrid first.
	 */
	private boolean isOnDate(TimeStep time) {
		return (getDate().equals(time.getDate()));
	}
	
	private LocalDate getDate() {
		return date;
	}

	private void setDate(TimeStep time) {
		this.date = time.getDate();
	}

	/**
	 * Keys are matched case-insensitively; lines already used are skipped, empty keys are
	 * consumed, and unknown keys stay unused. Notifications are off while reading so the
	 * individual setters do not announce each change.
	 */
	@Override
	public void readParametersSection(List<ParsedLine> keyList) {
		setNotificationsEnabled(false);
		readBaseProperties(keyList);
		int count = 0;
		HecDouble[] ranges = new HecDouble[12];
		ParameterValue param = new ParameterValue();
		for (ParsedLine p : keyList) {
			if (p.used) {
				continue;
			}
			if (p.key == null || p.key.length() < 1) {
				p.used = true;
				continue;
			}
			String paramName = "AirTemperatureGridName";
			if (p.key.equalsIgnoreCase(paramName)) {
				setGridName(p.value);
				p.used = true;
				continue;
			}

			paramName = "ClearSkyTransmittance";
			if (p.key.equalsIgnoreCase(paramName)) {
				param.parse(p.value, 2);
				setTransmittance(param.toHecDouble());
				p.used = true;
				continue;
			}

			paramName = "Temperature-RangeExponent";
			if (p.key.equalsIgnoreCase(paramName)) {
				param.parse(p.value, 2);
				setTempExponent(param.toHecDouble());
				p.used = true;
				continue;			
			}

			paramName = "AverageDailyTemperatureRange";
			if (p.key.equalsIgnoreCase(paramName)) {
				// Range lines fill months in order, and any beyond the twelfth are consumed but
				// ignored.
				if (count < 12) {
					param.parse(p.value, 2);
					ranges[count++] = new HecDouble(param.toHecDouble());
				}
				p.used = true;
				continue;
			}

			paramName = "End";
			if (p.key.equalsIgnoreCase(paramName)) {
				p.used = true;
			}
		}
		// Only the months read are replaced; three range lines set January to March and leave the
		// other months as they were.
		if (count > 0) {
			setTempRanges(ranges, count);
		}
		setNotificationsEnabled(true);
	}

	@Override
	public int writeProperties(PrintWriter out) {
		// Writes the base properties, transmittance, exponent and all twelve ranges, then the grid
		// name when one is set. The closing "End:" line is the key readParametersSection consumes.
		super.writeProperties(out);

		getTransmittanceParam().writeSummary(out);
		getTempExponentParam().writeSummary(out);

		ShortwaveType type = getType();
		if (type.equals(ShortwaveType.GRIDDED_BRISTOW_CAMPBELL)) {
			ModelParameter[] params = getTempRangeParams();
			for (int i = 0; i < 12; ++i) {
				params[i].writeSummaryDetail(out, true);
			}
		}

		String name = getGridName();
		if ((name != null) && (name.length() > 0)) {
			out.println("     Air Temperature Grid Name: " + name);
		}
		out.println("End:");
		return 0;
	}

	/**
	 * These three templates are shared by every instance; the constructors build per-instance
	 * parameters from them, and PARAMETERS lists them.
	 */
	private static final ModelParameter TRANSMITTANCE_PARAM =  new ModelParameter(BristowCampbellParameter.TRANSMITTANCE,
			new ParameterValue(0.0,1.0,4,UnitDimension.NON_DIMENSIONAL,"",""));

	private ModelParameter transmittanceParam;

	private ModelParameter getTransmittanceParam() {
		return transmittanceParam;
	}

	/**
	 * Returns a new value built from the stored one under the lock; the parameter getters below
	 * follow the same pattern.
	 */
	public ParameterValue getTransmittanceData() {
		lock.lock();
		try {
			return new ParameterValue(getTransmittanceParam().getParams());
		} finally {
			lock.unlock();
		}
	}

	private static final ModelParameter TEMP_EXPONENT_PARAM = new ModelParameter(BristowCampbellParameter.TEMP_EXPONENT, new ParameterValue(1.0,4.0,3,UnitDimension.NON_DIMENSIONAL,"",""));

	private ModelParameter tempExponentParam;

	private ModelParameter getTempExponentParam() {
		return tempExponentParam;
	}

	public ParameterValue getTempExponentData() {
		lock.lock();
		try {
			return new ParameterValue(getTempExponentParam().getParams());
		} finally {
			lock.unlock();
		}
	}


	private static final ModelParameter TEMP_RANGE_PARAM = new ModelParameter(BristowCampbellParameter.TEMP_RANGE,
			new ParameterValue(0.0,60.0,3,UnitDimension.TEMPERATURE_RANGE,"DEG C","DEG F"));

	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

	static {
		PARAMETERS.add(TRANSMITTANCE_PARAM);
		PARAMETERS.add(TEMP_EXPONENT_PARAM);
		PARAMETERS.add(TEMP_RANGE_PARAM);
	}

	private ModelParameter[] tempRangeParams;

	private ModelParameter[] getTempRangeParams() {
		return tempRangeParams;
	}

	public int setTransmittance(HecDouble v) {
		lock.lock();
		try {
			return setParameter(getTransmittanceParam(), v);
		} finally {
			lock.unlock();
		}
	}

	public int setTempExponent(HecDouble value) {
		lock.lock();
		try {
			return setParameter(getTempExponentParam(), value);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns 0 without notifying when the first count values all equal the stored ones. Otherwise
	 * it writes in order and stops at the first negative result, keeping earlier writes and
	 * returning that result. Methods are notified after the lock is released.
	 */
	public int setTempRanges(HecDouble[] values, int count) {
		int status = 0;
		boolean notify = false;
		lock.lock();
		try {
			int same = 0;
			for (int i = 0; (i < count) && (i < 12); ++i) {
				HecDouble hd0 = tempRangeParams[i].getParams().toHecDouble();
				if (hd0.equals(values[i])) {
					++same;
				}
			}
			// When count exceeds 12, same can never equal count, so the values are always written.
			if (same == count) {
				return status;
			}
			for (int i = 0; (i < count) && (i < 12); ++i) {
				int result = tempRangeParams[i].getParams().setValue(values[i]);
				if (result < 0) {
					status = result;
					break;
				}
			}
			notify = true;
		} finally {
			lock.unlock();
			if (notify) {
				notifyGridReleased();
			}
		}
		return status;
	}

	/**
	 * The month argument is 1-based; 0 or 13 is out of range for the array.
	 */
	public ParameterValue getTempRangeData(int i) {
		lock.lock();
		try {
			return new ParameterValue(getTempRangeParams()[i - 1].getParams());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public ShortwaveType getType() {
		return ShortwaveType.GRIDDED_BRISTOW_CAMPBELL;
	}

	@Override
	public boolean isDailyOnly() {
		return false;
	}
	
	public synchronized String getGridName() {
		return gridName;
	}

	/**
	 * A name equal to the current one under the collator is ignored. Otherwise the old listener is
	 * released, caches are cleared, a listener is attached to the new grid if found, and methods
	 * are told the new name.
	 */
	public synchronized void setGridName(String name) {
		if (gridName != null && name != null && DataUtil.getCollator().equals(gridName, name)) {
			return;
		}
		gridName = name;
		if (listener != null) {
			listener.release();
			listener = null;
		}
		invalidateCache();

		CropGrid atg = ProjectDataRegistry.getGridData().findGrid(gridName, DataType.TEMPERATURE);
		if (atg != null) {
			listener = new GriddedDataListener(this, atg);
			dataSet = atg.getSnapshot();
		}

		notifyGridChanged(gridName);
	}
	
	/**
	 * Adds a temperature reference only when a grid name is set.
	 */
	@Override
	public void registerDataReference(DataSource2 source) {
		if (gridName != null && gridName.length() > 0) {
			source.addItem(new GageReference(source, gridName, DataType.TEMPERATURE));
		}
	}

	@Override
	public void registerData(DataSource2 source) {
		super.registerData(source);
		registerDataReference(source);
	}
	
	/**
	 * Renames the grid only for temperature replacements whose old name matches, and counts that
	 * as one replacement.
	 */
	@Override
	public int replaceDataCategories(String s1, String s2, DataType gridType) {
		int count = super.replaceDataCategories(s1, s2, gridType);
		if (gridType.equals(DataType.TEMPERATURE)) {
			String oldValue = getGridName();
			if (DataUtil.getCollator().equals(s1, oldValue)) {
				setGridName(s2);
				++count;
			}
		}
		return count;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<GriddedParamListener> getTemperatureListeners() {
		List<GriddedParamListener> list = new ArrayList();
		Iterator<MetMethod> iterator = getMethods().iterator();
		while (iterator.hasNext()) {
			MetMethod next = iterator.next();
			if (next instanceof GriddedParamListener) {
				list.add((GriddedParamListener) next);
			}
		}
		return list;
	}
	
	/**
	 * Every method is cast to the listener type; any other method throws ClassCastException, which
	 * is logged, and the loop goes on.
	 */
	private void notifyGridChanged(String gridName) {
		markModified();
		Iterator<MetMethod> iterator = getMethods().iterator();
		while (iterator.hasNext()) {
			try {
				((GriddedParamListener) iterator.next()).onTemperatureGridChanged(gridName);
			} catch (ClassCastException e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}
	}
	
	private void notifyGridReleased() {
		markModified();
		Iterator<MetMethod> iterator = getMethods().iterator();
		while (iterator.hasNext()) {
			try {
				((GriddedParamListener) iterator.next()).onDataReset();
			} catch (ClassCastException e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}
	}
	
	/**
	 * The parameter's owner must be a BristowCampbellParameter. Range changes reach no listener
	 * here; setTempRanges announces them through onDataReset instead.
	 */
	@Override
	protected void parameterModified(Parameter<?> source) {
		markModified();
		ParameterValue pv = new ParameterValue((ParameterValue)source.getValue());
		Object owner = source.getOwner();
		BristowCampbellParameter e = (BristowCampbellParameter)owner;
		List<GriddedParamListener> list = getTemperatureListeners();
		Iterator<GriddedParamListener> iterator = list.iterator();
		while (iterator.hasNext()) {
			GriddedParamListener next = iterator.next();
			switch (e) {
			case TRANSMITTANCE:
				next.onTransmittanceChanged(pv);
				break;
			case TEMP_EXPONENT:
				next.onTempExponentChanged(pv);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean isGridded() {
		return true;
	}

	/**
	 * Returns an empty set; this component has no required inputs.
	 */
	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	@Override
	public void computeAll(List<? extends MetComponent> children, String subbasin, Set<MetComponentType2> inputs) {
		// Does nothing unless this component's type is among the requested inputs, or when a
		// defined execution time is later than every child's data time.
		if (!inputs.contains(getComponentType())) {
			return;
		}
		Project2 project = getProject();
		HecTime execTime = project.getExecutionTime();
		if (execTime.isDefined()) {
			HecTime maxTime = getDataTime(children);
			if (execTime.greaterThan(maxTime)) {
				return;
			}
		}
		List<MetComponent> list = new ArrayList<>();
		// Apply the model state of each subbasin whose data does not end before the execution time.
		Iterator<? extends MetComponent> iterator = children.iterator();
		while (iterator.hasNext()) {
			MetComponent next = iterator.next();
			if (next instanceof SubbasinMet) {
				SubbasinMet sub  = (SubbasinMet)next;
				list.clear();
				list.add(next);
				if (execTime.isDefined()) {
					HecTime maxTime = getDataTime(list);
					if (execTime.greaterThan(maxTime)) {
						continue;
					}
				}
				sub.getShortwaveMethod().simulate(project);
			}
		}
		Thread.yield();
	}

	@Override
	public double getValueFor(Element2 e, TimeStep time) {
		// Only visible elements are computed from the grid; others take the value of the component
		// named after their basin, or NaN when there is none.
		if (e.isVisible()) {
			FloatGrid grid = computeDailyGrid(time);
			int[] indices;
			// With no grid and no cached indices, indices is null, but averageOverCells returns
			// NaN on the null grid before reading them.
			if (cellIndices.containsKey(e) || (grid == null)) {
				indices = cellIndices.get(e);
			} else {
				// Cell indices are cached per element
				indices = e.getVertexIndices(grid.getGrid());
				cellIndices.put(e, indices);
			}
			double t0 = averageOverCells(grid, indices);

			ShortwaveCalculator calc = getAccumulator();
			// Canvas Y and X are passed as latitude and longitude, and the month of the step
			// selects which monthly range value is passed on.
			calc.setLatitude(e.getCanvasY());
			calc.setLongitude(e.getCanvasX());
			calc.setElevation(getTempRangeData(time.getDate().getMonthValue()).getHecDouble().value());
			return calc.attenuateAt(time, t0);
		}
		ShortwaveRadiationMethod m = lookupComponent(e.getBasin().getName());
		if (m != null) {
			return m.getShortwaveAt(time);
		}
		return Double.NaN;
	}
	
	/**
	 * Returns the mean value of grid cells that touch an element.
	 */
	private double averageOverCells(FloatGrid grid, int[] indices) {
		// A single cell is returned as is, even when it is no-data; otherwise no-data cells are
		// skipped. Example: 10, no-data and 14 average to 12.
		if (grid == null) {
			return Double.NaN;
		}
		int size = indices.length;
		if (size == 0) {
			return Double.NaN;
		}
		if (size == 1) {
			return grid.getValue(indices[0], 1);
		}
		double a = 0.0;
		int n = 0;
		for (int i : indices) {
			double v = grid.getValue(i, 1);
			if (v != -Float.MAX_VALUE) {
				a += v;
				++n;
			}
		}
		return (n == 0) ? Double.NaN : a / n;
	}
}
