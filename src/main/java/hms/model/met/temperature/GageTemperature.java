/*
 * Supplies one met component's air temperature from a named temperature gage. It keeps the gage
 * name, a lazily found gage entry, and a listener that drops that entry when the gage is renamed,
 * repathed or reset. Before a run, update sets unit system and results manager on the instant and
 * daily series, registers the daily series, and refreshes the lapse rate. computeValues then reads
 * and checks the gage over the run window, stores the instant series and aggregates daily average,
 * minimum and maximum. Name changes go through setParameterString, which re-resolves the gage and
 * notifies GageNameListeners.
 */
package hms.model.met.temperature;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.Messages;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.daily.DailyAggregator;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.GageSource;
import hms.model.met.MetComponent;
import hms.model.met.MetListener;
import hms.model.project.Project2;
import hms.results.TimeSeriesResultsManager;
import hms.results.TimeSeriesSpec;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GageTemperature extends TemperatureTimeSeriesMethod implements GageSource {

	/**
	 * Guarded by the inherited lock in its getter and setter; empty means no gage is chosen.
	 */
	private String gageName;
	/**
	 * Cached gage entry; null until found, and cleared whenever the name or the gage itself
	 * changes.
	 */
	private DataEntry gage;
	/**
	 * Watches the current gage entry; updateGage detaches it before attaching a new one.
	 */
	private GageTemperatureListener gageListener;

	public GageTemperature(MetComponent owner, int bandIndex) {
		super(owner, bandIndex);
		gageName = "";
		gage = null;
		gageListener = null;
	}

	public GageTemperature(GageTemperature temperature, MetComponent owner) {
		super(temperature, owner);
		// Takes the source's gage name and resolves the gage again, so the copy gets its own
		// listener rather than sharing one.
		gageName = temperature.getParameterString();
		gage = null;
		gageListener = null;
		updateGage(gageName);
	}

	@Override
	public AirTemperatureType getType() {
		return AirTemperatureType.GAGE_TEMPERATURE;
	}

	@Override
	public int validate() {
		// Errors add up: an empty name counts 1 (24300), an unknown gage counts 1 (24301), and a
		// gage with errors adds its own count (24302). The lapse rate's count is added too.
		// Example: a gage with 2 errors and an undefined lapse rate give 3 plus the base count,
		// and 24303 is logged.
		int errors = super.validate();
		String name = getParameterString();
		if (name == null || name.length() == 0) {
			logMessage(24300, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		} else {
			GageTimeSeriesSource source = findGage(name);
			if (source == null) {
				logMessage(24301, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			} else {
				int sourceErrors = source.validationErrors();
				if (sourceErrors > 0) {
					logMessage(24302, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors += sourceErrors;
				}
			}
		}
		errors += getLapseRateMethod().getCount();
		if (errors > 0) {
			logMessage(24303, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return errors;
	}

	GageTimeSeriesSource findGage(String name) {
		// Looks only among temperature gages, so a gage of another type with the same name is not
		// found.
		return ProjectDataRegistry.getGageData().getSeriesData(name, GageType.TEMPERATURE_GAGE);
	}
	
	@Override
	public void update() {
		int unitSystem = getUnitSystem();
		// Instant and daily series all report in the component's unit system.
		getAirTemperatureSeries().setOutputUnitSystem(unitSystem);
		getDailyAverageSeries().setOutputUnitSystem(unitSystem);
		getDailyMinimumSeries().setOutputUnitSystem(unitSystem);
		getDailyMaximumSeries().setOutputUnitSystem(unitSystem);
		TimeSeriesResultsManager manager = getOwner().getProject().getSpecification().getResultsManager();
		getAirTemperatureSeries().setResultsManager(manager);
		SimulationTimeSeries simulationSeries = getDailyAverageSeries();
		simulationSeries.setResultsManager(manager);
		simulationSeries = getDailyMinimumSeries();
		simulationSeries.setResultsManager(manager);
		simulationSeries = getDailyMaximumSeries();
		simulationSeries.setResultsManager(manager);
		String componentName = getOwner().getName();
		// The three daily series are registered under the component's name with the 24-hour
		// control label.
		String control = Messages.getString("Control_24hr");
		SeriesType type = SeriesType.forKind(SeriesKind.DAILY_AVERAGE_TEMPERATURE);
		TimeSeriesSpec spec = new TimeSeriesSpec(type, control);
		manager.addSeries(componentName, spec);
		type = SeriesType.forKind(SeriesKind.DAILY_MINIMUM_TEMPERATURE);
		spec = new TimeSeriesSpec(type, control);
		manager.addSeries(componentName, spec);
		type = SeriesType.forKind(SeriesKind.DAILY_MAXIMUM_TEMPERATURE);
		spec = new TimeSeriesSpec(type, control);
		manager.addSeries(componentName, spec);
		// Refreshes the cached lapse rate, which the fixed method returns only after this call.
		getLapseRateMethod().update();
	}

	public void computeValues(Project2 project) {
		String name = getParameterString();
		GageTimeSeriesSource source = findGage(name);
		int interval = project.getIntervalMinutes();
		// Reading starts one interval after the project start and ends at the project end, giving
		// one value per interval.
		LocalDateTime start = project.getStartHecTime().getLocalDateTime().plusMinutes(interval);
		LocalDateTime end = project.getEndHecTime().getLocalDateTime();
		doubleArrayContainer valuesContainer = new doubleArrayContainer();
		source.readValuesArray(start, end, interval, 2, 1, valuesContainer);
		int validationError = FileUtil.validateValues(valuesContainer.array);
		// A nonzero check result is logged as 24250 and stops the run with the same formatted
		// message.
		if (validationError != 0) {
			Object[] args = new Object[] { name, getName(), Integer.toString(validationError) };
			logMessage(24250, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(HmsModelData.formatMessage(24250, args));
		}
		getAirTemperatureSeries().setValues(valuesContainer.array);
		// The buffer is refreshed after the new values are set, before any step reads them.
		getAirTemperatureSeries().refreshBuffer();
		SimulationTimeSeries averageSeries = getDailyAverageSeries();
		SimulationTimeSeries minimumSeries = getDailyMinimumSeries();
		SimulationTimeSeries maximumSeries = getDailyMaximumSeries();
		// Daily average, minimum and maximum are aggregated from the gage source for the project,
		// not from the instant series.
		DailyAggregator.create(source, project).aggregate(averageSeries, minimumSeries, maximumSeries);
	}
	
	@Override
	public double getAirTemperature(TimeStep step) {
		// The value after the step from the instant series; daily getters read the value for the
		// step's date.
		return getAirTemperatureSeries().getValueAfter(step);
	}
	
	@Override
	public double getAverageTemperature(TimeStep step) {
		return getDailyAverageSeries().getDateValue(step);
	}
	
	@Override
	public double getMinimumTemperature(TimeStep step) {
		return getDailyMinimumSeries().getDateValue(step);
	}
	
	@Override
	public double getMaximumTemperature(TimeStep step) {
		return getDailyMaximumSeries().getDateValue(step);
	}

	public void setIndex2(int index) {
		// Passed to the lapse-rate method, which moves its parameter to that index.
		getLapseRateMethod().setBandIndex(index);
	}

	@Override
	double getElevationBasis() {
		// NaN when no gage entry can be found; otherwise the entry's default quantity.
		double result = Double.NaN;
		DataEntry entry = getGage();
		if (entry != null) {
			result = entry.getDefaultQuantity().value();
		}
		return result;
	}

	@Override
	public double getLapseRateValue() {
		// NaN when no gage entry can be found; otherwise the entry's quantity.
		double result = Double.NaN;
		DataEntry entry = getGage();
		if (entry != null) {
			result = entry.getQuantity().value();
		}
		return result;
	}

	@Override
	public String getParameterString() {
		lock.lock();
		try {
			return gageName;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setParameterString(String name) {
		lock.lock();
		boolean changed = false;
		String componentName = "";
		try {
			// Names are compared with the data comparator. A null on either side always counts as
			// a change.
			if ((gageName != null) && (name != null) && DataUtil.stringComparator().equals(gageName, name)) {
				return;
			}
			gageName = name;
			// The cached entry is cleared and found again for the new name, with a new listener.
			gage = null;
			updateGage(gageName);
			changed = true;
			componentName = gageName;
		} finally {
			lock.unlock();
			// Listeners are told after the lock is released, and not on the early return.
			// componentName holds the new gage name.
			if (changed) {
				notifyNameChanged(componentName);
			}
		}
	}
	
	/**
	 * Called by the gage listener when the temperature gage changes; the entry is resolved again.
	 */
	void refreshDependents() {
		gage = null;
	}

	private void updateGage(String name) {
		// The old listener is detached first so it stops calling back into this object for a gage
		// no longer used.
		if (gageListener != null) {
			gageListener.detach();
			gageListener = null;
		}
		if ((name != null) && (name.length() > 0)) {
			GageTimeSeriesSource source = findGage(name);
			if (source != null) {
				// The entry is found by the source's own name and type. With no source, no
				// listener is attached and the entry stays as it was.
				gage = ProjectDataRegistry.getGageData().findEntry(source.getName(), source.getType());
				gageListener = new GageTemperatureListener(this, gage);
			}
		}
	}
	
	private DataEntry getGage() {
		// Found lazily by the current name among temperature gages; it stays null for an empty
		// name or no match, which makes the elevation and lapse getters return NaN.
		if (gage == null) {
			String name = getParameterString();
			if ((name != null) && (name.length() > 0)) {
				gage = ProjectDataRegistry.getGageData().findEntry(name, GageType.TEMPERATURE_GAGE);
			}
		}
		return gage;
	}

	@Override
	public int importData(String oldName, String newName, GageType type) {
		int errors = super.renameGage(oldName, newName, type);
		// Only a temperature gage whose old name matches the current one is switched. Example:
		// renaming G1 to G2 for a component using G1 sets G2 and returns the base count plus 1.
		if (type.equals(GageType.TEMPERATURE_GAGE) && DataUtil.stringComparator().equals(oldName, getParameterString())) {
			if (newName.length() > 0) {
				setParameterString(newName);
			} else {
				setParameterString("");
			}
			errors++;
		}
		return errors;
	}

	@Override
	public void collectData(DataSource2 source) {
		super.collectData(source);
		String name = getParameterString();
		// A reference is added only when a gage is named; a null source fails at once.
		if (name != null && name.length() > 0) {
			Objects.requireNonNull(source);
			source.addReference(new GageReference(source, name, GageType.TEMPERATURE_GAGE));
		}
	}

	@Override
	public void applyCommands(List<ParsedLine> lines) {
		setNotificationsEnabled(false);
		for (ParsedLine current : lines) {
			if (current.used)
				continue;
			if (current.key.equalsIgnoreCase("TemperatureGageName")) {
				setParameterString(current.value);
				current.used = true;
			} else if (current.key.equalsIgnoreCase("EndAirTemperature")) {
				break;
			}
		}
		super.applyCommands(lines);
	}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		super.printParameters(pw);
		String name = getParameterString();
		// The gage line is written only when a name is set, and the end line is always written.
		if (name != null && name.length() > 0) {
			pw.println("     Temperature Gage Name: " + name);
		}
		pw.println("     End Air Temperature: ");
		return 0;
	}

	private synchronized List<GageNameListener> getNameListeners() {
		List<GageNameListener> results = new ArrayList<>();
		for (MetListener temp2 : getListeners())
			if (temp2 instanceof GageNameListener)
				results.add((GageNameListener)temp2);
		return results;
	}

	private void notifyNameChanged(String newName) {
		// Cached state is invalidated and the owner marked dirty before name listeners run.
		invalidate();
		getOwner().setDirty(true);
		for (GageNameListener lst : getNameListeners()) {
			lst.onGageNameChanged(newName);
		}
	}
	
	// The gage name (the component's own name stays its subbasin's, which a subbasin rename sets)
	@Override
	public void setSourceName(String name) {
		setParameterString(name);
	}
	
	@Override
	public String getSourceName() {
		return getParameterString();
	}
	
	@Override
	public GageType getDataType() {
		return GageType.TEMPERATURE_GAGE;
	}
}
