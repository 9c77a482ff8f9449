/*
 * Loads an observed gage time-series record from a DSS file onto the model time window, then
 * derives from it either a difference series against a computed target or a running accumulated
 * total. Both compute methods call loadFromDss first, which records success in the valid flag so
 * that later calls return at once. setRecordName clears that flag, invalidates the basin element
 * and re-binds the refresh listener. Subclasses supply the gage type, the series to fill and the
 * names used in warnings. Missing values are marked with a large negative sentinel, and counting
 * these markers decides the warnings and the failures.
 */
package hms.model.basin;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.results.TimeSeriesResultsManager;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;

public abstract class ClarkTransform {

	//#region Fields 
	private static final Logger logger = Logger.getLogger(ClarkTransform.class.getName());
	
	private final BasinElement2 context;
	/**
	 * Empty when no record is chosen; it is changed only through setRecordName so that validity
	 * and the listener stay in step with it.
	 */
	private String recordName;
	/**
	 * Set true by loadFromDss only when at least one loaded value is defined; any record change
	 * resets it.
	 */
	private boolean valid;
	/**
	 * Listener bound to the entry that matches the current record name, or null when the registry
	 * had no such entry.
	 */
	private BasinRefreshListener dataHandle;
	//#endregion
	
	//#region Structors 
	public ClarkTransform(BasinElement2 context) {
		this.context = context;
		recordName = "";
		valid = false;
	}

	/**
	 * recordName starts null here, so setRecordName skips its equality check and always rebinds;
	 * context must be assigned first because setRecordName invalidates it.
	 */
	public ClarkTransform(ClarkTransform other, BasinElement2 context) {
		this.context = context;
		setRecordName(other.getRecordName());
		valid = false;
	}
	//#endregion

	public abstract GageType getDataType();

	public abstract SimulationTimeSeries getSeries();
	
	public abstract SimulationTimeSeries getWorkSeries();
	
	public abstract SimulationTimeSeries getResultSeries();
	
	public abstract void setSeries(SimulationTimeSeries series);

	public abstract void setParameters(TimeSeriesResultsManager resultsManager);

	protected abstract String getDisplayName();
	
	protected abstract String getOutputName();

	//#region Methods 
	public void release() {
        // Detaching and nulling makes a repeated release call harmless.
        if ( dataHandle != null ) {
            dataHandle.detach();
            dataHandle = null;
        }
    }

	public boolean hasRecord() {
		boolean result = false;
		String name = getRecordName();
		if ( name != null && !name.isEmpty() ) {
			// A name alone is not enough; the entry must also resolve through the listener or the
			// registry.
			if ( getRecord() != null ) {
				result = true;
			}
		}
		return result;
    }
	
	public DataEntry getRecord() {
		DataEntry entry = null;
		// The listener's owner is preferred, and the registry lookup by name and gage type is the
		// fallback when no listener is bound or it has no owner.
		if ( dataHandle != null ) {
			entry = dataHandle.getOwner2();
		}
		if ( entry == null ) {
			String name = getRecordName();
			GageType type = getDataType();
			entry = ProjectDataRegistry.getGageData().findEntry(name, type);
		}
		return entry;
	}

	public int loadFromDss(Project2 project) {
		// Once loaded successfully, the series is reused until setRecordName resets the flag.
		if ( isValid() ) {
			// Already done
			return 0;
		}
		BasinElement2 element = getContext();
		// Parameters are applied before any early return, so they are set even when loading fails.
		setParameters(project.getSpecification().getResultsManager());
		if ( recordName == null || recordName.isEmpty() ) {
			report(
				40012,
				new Object[] {getDisplayName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return -1;
		}
		DataEntry entry = getRecord();
		if ( entry == null ) {
			report(
				40012,
				new Object[] {getDisplayName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return -2;
		}
		// Entries with a positive index are refused with the same -3 that the irregular-interval
		// check uses.
		if ( entry.getIndex() > 0 ) {
			report(
				40019,
				new Object[] {getDataType().getDisplayName(), element.getName(), getDisplayName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return -3;
		}

		DataSourceFactory source = entry.getPathname();
		String fileName = source.getFileName();
		String pathname = source.getPathname();
		DSSPathname dssPath = new DSSPathname(pathname);
		String ePart = dssPath.ePart().toLowerCase();
		if ( ePart.startsWith("ir-") ) {
			report(
				40018,
				new Object[] {entry.getName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return -3;
		}
					
		LocalDateTime modelStart = project.getStartTime().getLocalDateTime();
		LocalDateTime modelEnd = project.getEndTime().getLocalDateTime();
		int interval = project.getInterval();
		// For a 1440-minute window and a 60-minute interval, 1440 / 60 + 1 = 25 values, which
		// counts both endpoints.
		int count = (int)(modelStart.until(modelEnd, ChronoUnit.MINUTES) / interval + 1L);
		double[] data = new double[count];
		// Every slot starts as undefined; slots never written by the read or the interpolation
		// stay undefined.
		Arrays.fill(data, -3.4028234663852886E38);

		// Use HecTime to get the proper start and end times
		HecTime readStart = TimeConverter.toHecTimeUtc(modelStart);
		// The read window is widened by a day on each side so that records reaching the model
		// edges are captured.
		readStart.subtractDays(1);
		HecTime readEnd = TimeConverter.toHecTimeUtc(modelEnd);
		readEnd.addDays(1);

		// Open and read the DSS time-series record
		HecTimeSeries timeSeries = new HecTimeSeries();
		timeSeries.setDSSFileName(fileName);
		TimeSeriesContainer container = new TimeSeriesContainer();
		container.setStartTime(readStart);
		container.setEndTime(readEnd);
		container.setFullName(pathname);
		int status = timeSeries.read(container, false);
		// A failed read is only logged; it then shows up as zero values and an all-undefined
		// result below.
		if ( status != 0 ) {
			String str = "Status = " + status
				+ System.lineSeparator() + "Filename: " + fileName
				+ System.lineSeparator() + "Pathname: " + pathname;
			logger.warning(str);
		}
		timeSeries.done();

		// Check against known DSS file formats
		int numberValues = container.getNumberValues();
		DssDataType type = DssDataType.fromString(container.getType());

		if ( numberValues > 0 ) {
        	if ( type == DssDataType.PER_AVER || type == DssDataType.PER_CUM ) {
				// Should be regular interval time-series with one value per period
				doubleArrayContainer temp = new doubleArrayContainer();
				// Unit system 2 is metric
				entry.getView().readValuesArray(modelStart, modelEnd, interval, 2, 0, temp);
				// Only the first count values are copied, so temp.array must hold at least count
				// entries.
				System.arraycopy(temp.array, 0, data, 0, count);
			}
			else {
				// Irregular series (which shouldn't happen since we catch in the ir-epart check)
				HecDataConversion.convertUnits(container, 2);
				double[] times = Arrays.stream(container.getTimes().getIntArray()).mapToDouble(t -> t).toArray();
				double[] values = container.getValues();
				UnivariateFunction function = new LinearInterpolator().interpolate(times, values);
				double firstTime = times[0];
				double lastTime = times[times.length - 1];
				HecTime modelTime = TimeConverter.toHecTimeUtc(modelStart);
				// modelTime steps by the model interval in parallel with index, so each slot gets
				// the record value at its own model time.
				for ( int index = 0; index < count; ++index ) {
					// Interpolate the value at the model time when it lies within the record
					int dataTime = modelTime.value();
					// Times outside the record's span are not extrapolated and stay undefined.
					if ( dataTime >= firstTime && dataTime <= lastTime ) {
						double value = function.value(dataTime);
						// Interpolated values that are zero or negative are left undefined rather
						// than stored.
						if ( value > 0.0 ) {
							data[index] = value;
						}
					}
					modelTime.addMinutes(interval);
				}
			}
		}
	
		// Count the undefined values
		int undefinedCount = 0;
		for ( double datum : data ) {
			if ( Double.compare(datum, -3.4028234663852886E38) == 0 ) {
				++undefinedCount;
			}
		}
		// If every value is undefined, the valid flag stays false but the method still stores the
		// data and returns 0, so callers must check isValid rather than the status.
		if ( undefinedCount == count ) {
			setValid(false);
			report(
				40012,
				new Object[] {getDisplayName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
		}
		else if ( undefinedCount > 0 ) {
			setValid(true);
			report(
				40017,
				new Object[] {getDataType().getDisplayName(), getRecordName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
		}
		else {
			setValid(true);
		}

		// Store the retrieved data in the series
		SimulationTimeSeries target = getSeries();
		target.setTimeWindow(modelStart, modelEnd, interval);
		target.setUnitSystem(2);
		target.setOutputUnitSystem(element.getUnitSystem());
		target.setValues(data);
		target.refreshBuffer();
		setSeries(target);

		return 0;
	}
	
	/**
	 * Fills the work series step by step with the target value minus the loaded observed value,
	 * returning a negative loadFromDss status as is, -2 when every step is undefined and -3 when
	 * loading left no valid data.
	 */
	public int computeDifference(Project2 project, SimulationTimeSeries target) {
		int result = 0;
		
		int status = loadFromDss(project);
		if ( status < 0 ) {
			return status;
		}
		
		BasinElement2 element = getContext();
		SimulationTimeSeries source = getSeries();
		SimulationTimeSeries work = getWorkSeries();
		work.setUnitSystem(2);
		work.setOutputUnitSystem(element.getUnitSystem());
            
		// The step count comes from the target, not from the project.
		int count = target.getValueCount();
		if ( isValid() ) {
			// Work in metric units
			target.changeUnitSystem(2);
			source.changeUnitSystem(2);
			int undefinedCount = 0;
			TimeStep timeStep = TimeStep.of(target.getStartTime(), target.getSimulationInterval());
			// The first step reads at the start time; each later step reads the value after the
			// current step and then advances, so the steps from 1 to count-1 cover the rest of the
			// window.
			double targetValue = source.getValueAt(timeStep);
			double value;
			// A missing observed value makes that step undefined whatever the target holds.
			if ( targetValue == -3.4028234663852886E38 ) {
				value = -3.4028234663852886E38;
				++undefinedCount;
			}
			else {
				value = target.getValueAt(timeStep) - targetValue;
			}
			work.setValue(timeStep, value);
			for ( int count2 = 1; count2 < count; ++count2 ) {
				targetValue = source.getValueAfter(timeStep);
				if ( targetValue == -3.4028234663852886E38 ) {
					value = -3.4028234663852886E38;
					++undefinedCount;
				}
				else {
					value = target.getValueAfter(timeStep) - targetValue;
				}
				work.setValueAfter(timeStep, value);
				timeStep = timeStep.next();
			}
			work.refreshBuffer();
			if ( undefinedCount >= count ) {
				// Treat ALL undefined as failure
				result = -2;
			}
		}
		else {
			// Source of target data failed
			double[] data = new double[count];
			Arrays.fill(data, -3.4028234663852886E38);
			work.setValues(data);
			work.refreshBuffer();
			result = -3;
		}

		if ( result != 0 ) {
			report(
				40013,
				new Object[] {getOutputName(), element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
		}
		return result;
	}

	/**
	 * Builds a running total of the observed series into the result series using the trapezoid
	 * rule and reports a warning rather than returning a status.
	 */
	public void computeAccumulation(Project2 project) {
		int result = 0;
        
		if ( loadFromDss(project) < 0 ) {
			return;
		}
		
		BasinElement2 element = getContext();
		SimulationTimeSeries source = getSeries();
		SimulationTimeSeries accumulated = getResultSeries();
		accumulated.setUnitSystem(2);
		accumulated.setOutputUnitSystem(element.getUnitSystem());

		int count = project.getStepCount() + 1;
		if ( isValid() ) {
			source.changeUnitSystem(2);
			double total = 0.0;
			int undefinedCount = 0;
			int interval = project.getInterval();
			TimeStep timeStep = TimeStep.of(source.getStartTime(), interval);
			LocalDateTime dataEnd = source.getEndTime();
			LocalDateTime specStart = project.getSpecification().getTimeWindow().getStart().getLocalDateTime();
			// When the result series starts after the specification start, the run continues an
			// earlier one, so the total resumes from the value already stored at the first step.
			if ( accumulated.getStartTime().isAfter(specStart) ) {
				double previous = accumulated.getValueAt(timeStep);
				if ( previous != -3.4028234663852886E38 ) {
					// Interval-update a continuous simulation
					total = previous;
				}
			}
			// Each pass writes the slot after the current step, so the first slot is written only
			// through the seeding above or an earlier run.
			while ( timeStep.getTime().isBefore(dataEnd) ) {
				double start = source.getValueAt(timeStep);
				double end = source.getValueAfter(timeStep);
				double value;
				// A gap marks that step undefined, but the total carries over unchanged, so later
				// steps keep accumulating from it.
				if ( start == -3.4028234663852886E38 || end == -3.4028234663852886E38 ) {
					value = -3.4028234663852886E38;
					++undefinedCount;
				}
				else {
					// Average flow * # iterations
					total += ((start + end) / 2.0) * 60.0 * interval / 1000.0;
					value = total;
				}
				accumulated.setValueAfter(timeStep, value);
				timeStep = timeStep.next();
			}
			accumulated.refreshBuffer();
			// There are count - 1 intervals, so failure means every interval was undefined.
			if ( undefinedCount > 0 && undefinedCount >= count - 1 ) {
				// Treat ALL undefined as failure
				result = -2;
			}
		}
		else {
			// Source of target data failed
			double[] data = new double[count];
			Arrays.fill(data, -3.4028234663852886E38);
			accumulated.setValues(data);
			accumulated.refreshBuffer();
			result = -3;
		}

		if ( result != 0 ) {
			report(
				40026,
				new Object[] {element.getName()},
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
		}
	}
	//#endregion

	//#region Accessors and Mutators 
	public boolean isValid() {
		return valid;
	}

	protected void setValid(boolean value) {
		valid = value;
	}

	protected BasinElement2 getContext() {
		return context;
	}

	private void report(int code, Object[] arguments, ErrorLevel level, ErrorDestination destination) {
		getContext().reportMessage(code, arguments, level, destination);
	}

	public String getRecordName() {
		return recordName;
	}

	public boolean setRecordName(String name) {
		// Names that the collator treats as equal count as no change; the method returns false and
		// keeps the current state.
		if ( recordName != null
			&& name != null
			&& DataUtil.getCollator().compare(recordName, name) == 0 ) {
			return false;
		}
		if ( name != null && name.length() > 0 ) {
			recordName = name;
		}
		else {
			recordName = "";
		}
		// Any real change clears the loaded data and invalidates the element so that the next
		// compute reloads.
		setValid(false);
		BasinElement2 context = getContext();
		context.invalidate();
		if ( dataHandle != null ) {
			dataHandle.detach();
			dataHandle = null;
		}
		// When no entry matches, dataHandle stays null and getRecord falls back to the registry
		// lookup.
		if ( recordName != null && recordName.length() > 0 ) {
			DataEntry entry = ProjectDataRegistry.getGageData().findEntry(recordName, getDataType());
			if ( entry != null ) {
				dataHandle = new BasinRefreshListener(context, entry);
			}
		}
		return true;
	}
	//#endregion
	
}
