/*
 * Binds one met component's longwave radiation to a named radiation gage in the project data
 * registry. setGageName replaces the GageObserver so edits to the gage entry reach this object,
 * and it tells GageNameListener2 listeners about the new name after the lock is released.
 * prepareRun copies the gage values into the data series. onStep reads the whole simulation again
 * into a separate raw series with a unit conversion, in blocks no longer than the registry's array
 * buffer length. Missing values found on that read raise a ModelException2. The remaining methods
 * parse and write the gage name and count validation errors.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetLabeled;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LongwaveGage extends AbstractLongwaveMethod implements MetLabeled {
	/**
	 * Read and written under the lock; it starts empty, and setGageName(null) can make it null.
	 */
	private String gageName;
	/**
	 * Null whenever no radiation record matches the gage name.
	 */
	private GageObserver observer;
	/**
	 * Stays null until getRawSeries creates it on first use.
	 */
	private DssRecord rawSeries;

	public LongwaveGage(final MetComponent component, final int count) {
		super(component, count);
		this.gageName = "";
		this.observer = null;
	}

	/**
	 * Only the name is copied; the copy builds its own observer, so releasing one object's
	 * observer does not detach the other's.
	 */
	public LongwaveGage(final LongwaveGage method, final MetComponent component) {
		super(method, component);
		this.gageName = method.gageName;
		this.observer = null;
		if (this.gageName != null && this.gageName.length() > 0) {
			final GageTimeSeriesSource series = this.findRecord(this.gageName);
			if (series != null) {
				final DataEntry entry = ProjectDataRegistry.getGageData().getTypedElement(series.getName(), series.getType());
				this.observer = new GageObserver(this, entry);
			}
		}
	}

	/**
	 * Lookups are always limited to radiation data, so a gage of another type with the same name
	 * is not found.
	 */
	GageTimeSeriesSource findRecord(final String name) {
		return ProjectDataRegistry.getGageData().getSeriesData(name, GageType.RADIATION);
	}

	@Override
	public LongwaveMethod getType() {
		return LongwaveMethod.GAGE_LONGWAVE;
	}

	@Override
	public void dispose() {
		if (this.observer != null) {
			this.observer.release();
			this.observer = null;
		}
		super.dispose();
	}

	public Set<MetGageType> getStations() {
		return Collections.emptySet();
	}

	/**
	 * There are three outcomes: no name gives one error, a name with no record gives one error,
	 * and a record with validation errors gives one report that adds that record's full count, for
	 * example 3 errors for a record with 3 problems.
	 */
	@Override
	public int countErrors() {
		int errors = 0;
		final String name = this.getGageName();
		if (name != null && name.length() != 0) {
			final GageTimeSeriesSource series = this.findRecord(name);
			if (series == null) {
				report(25051, new Object[] { name },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				final int subtotal = series.validationErrors();
				if (subtotal > 0) {
					report(25052,
							new Object[] { this.getName() },
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors += subtotal;
				}
			}
		} else {
			report(25050,
					new Object[] { this.getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		return errors;
	}

	/**
	 * Lazily creates the raw longwave radiation series, converted from
	 * WATT/M2 to LANG/MIN.
	 *
	 * @see DssRecord
	 */
	private DssRecord getRawSeries() {
		// addRecord and setTimeWindow both go through this getter, so they configure the same
		// instance whatever order they are called in.
		if (this.rawSeries == null) {
			final double factor = UnitConversion.scaleFor(150, 250);
			this.rawSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2", "LANG/MIN", factor));
			this.rawSeries.setRecordType(SeriesKind.LONG_WAVE_RADIATION);
		}
		return this.rawSeries;
	}

	@Override
	public void addRecord(final String filePath, final String name, final String location) {
		super.addRecord(filePath, name, location);
		// The "-RAW" suffix on part B keeps the raw record separate from the normal series that
		// super.addRecord places at the same path, name and location.
		final String partB = DataUtil.getRadiationLong() + "-RAW";
		this.getRawSeries().setLocation(filePath, name, partB, location);
	}

	/**
	 * set the start and end times for both normal and raw series data.
	 */
	@Override
	public void setTimeWindow(final LocalDateTime fromT, final LocalDateTime toT, final int minutes) {
		super.setTimeWindow(fromT, toT, minutes);
		this.getRawSeries().setTimeWindow(fromT, toT, minutes);
	}

	/**
	 * Reads the gage's longwave radiation values for the project's simulation
	 * period, starting one interval after the start time, into the data series.
	 */
	@Override
	public void prepareRun(final Project2 project) {
		// Reading starts one interval after the project start; for example, a 00:00 start with
		// 60-minute steps reads from 01:00 through the end time.
		final GageTimeSeriesSource series = this.findRecord(this.getGageName());
		final int minutes = project.getInterval();
		final LocalDateTime start = project.getStartTime().getLocalDateTime().plusMinutes(minutes);
		final LocalDateTime end = project.getEndTime().getLocalDateTime();
		final doubleArrayContainer container = new doubleArrayContainer();
		series.readValuesArray(start, end, minutes, 2, 1, container);
		// The container's whole array becomes the series values, and the buffer is refreshed after
		// they are set.
		this.getDataSeries().setValues(container.array);
		this.getDataSeries().refreshBuffer();
	}

	/* look for information encoded in each line of props */
	@Override
	public void readProperties(final List<ParsedLine> props) {
		this.setModified(false);
		// Three key spellings set the gage name, and a later one overwrites an earlier one; the
		// first of the three end keys stops the scan and leaves later lines unused.
		for (final ParsedLine line : props) {
			if (!line.used) {
				if (line.key.equalsIgnoreCase("BeginLongwaveRadiation")) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("EndLongwaveRadiation")) {
					line.used = true;
					break;
				} else if (line.key.equalsIgnoreCase("LongwaveRadiationGageName")) {
					this.setGageName(line.value);
					line.used = true;
				} else if (line.key.equalsIgnoreCase("Long-WaveRadiationGageName")) {
					this.setGageName(line.value);
					line.used = true;
				} else if (line.key.equalsIgnoreCase("EndRadiation")) {
					line.used = true;
					break;
				} else if (line.key.equalsIgnoreCase("EndLong-WaveRadiation")) {
					line.used = true;
					break;
				} else if (line.key.equalsIgnoreCase("RadiationGageName")) {
					this.setGageName(line.value);
					line.used = true;
				}
			}
		}
		this.setModified(true);
	}

	/**
	 * The closing line is always printed, even when no gage name is set, and the result is always
	 * 0.
	 */
	@Override
	public synchronized int writeSummary(final PrintWriter writer) {
		super.writeSummary(writer);
		final String name = this.getGageName();
		if (name != null && name.length() > 0) {
			writer.println("     Longwave Radiation Gage Name: " + name);
		}
		writer.println("     End Longwave Radiation: ");
		return 0;
	}

	/** @return the name of the gage for longwave radiation */
	public String getGageName() {
		this.lock.lock();
		try {
			return this.gageName;
		} finally {
			this.lock.unlock();
		}
	}

	/** establish the gage for longwave radiation */
	public void setGageName(final String name) {
		this.lock.lock();
		boolean changed = false;
		String clone = "";
		try {
			// Names equal under the collator count as no change. A null on either side is always
			// treated as a change.
			if (this.gageName != null && name != null && DataUtil.getCollator().equals(this.gageName, name)) {
				return;
			}
			this.gageName = name;
			// The old observer is released before the new lookup, so at most one observer is
			// attached; if no record is found, none is attached.
			if (this.observer != null) {
				this.observer.release();
				this.observer = null;
			}
			final GageTimeSeriesSource series = this.findRecord(this.gageName);
			if (series != null) {
				final DataEntry entry = ProjectDataRegistry.getGageData().getTypedElement(series.getName(), series.getType());
				this.observer = new GageObserver(this, entry);
			}
			changed = true;
			// The name is captured under the lock so that listeners receive the value that was
			// set, even if another thread changes it after unlock.
			clone = this.gageName;
		} finally {
			this.lock.unlock();
			// Listeners are notified only after the lock is released, so their code does not run
			// while holding it.
			if (changed) {
				this.notifyListeners(clone);
			}
		}
	}

	/**
	 * @param gageName may match this method's gage
	 */
	@Override
	public int importData(final String gageName, final String recordName, final GageType type) {
		int count = super.importData(gageName, recordName, type);
		// This applies only when a radiation gage named like this method's gage is imported under
		// recordName; the method adopts the new name, an empty recordName clears it, and the count
		// rises by one.
		if (type.equals(GageType.RADIATION)
				&& DataUtil.getCollator().equals(gageName, this.getGageName())) {
			if (recordName.length() > 0) {
				this.setGageName(recordName);
			} else {
				this.setGageName("");
			}
			++count;
		}
		return count;
	}

	@Override
	public void collectData(final DataSource2 source) {
		super.collectData(source);
		final String name = this.getGageName();
		// A reference is added only when a gage is named, so an unset gage contributes no data
		// item.
		if (name != null && name.length() > 0) {
			source.addItem(new GageReference(source, name, GageType.RADIATION));
		}
	}

	private void notifyListeners(final String gageName) {
		this.notifyModified();
		List<Object> copy;
		// The listener list is copied under its own monitor, so listeners can add or remove
		// entries during their callbacks without disturbing the loop.
		synchronized (this.getListeners()) {
			copy = new ArrayList<>(this.getListeners());
		}
		for (final Object listener : copy) {
			try {
				((GageNameListener2) listener).onGageNameChanged(gageName);
			} catch (final ClassCastException e) {
				// listeners of other kinds are skipped
			}
		}
	}

	@Override
	public void setLabel(final String gageID) { this.setGageName(gageID); }

	@Override
	public String getLabel() { return this.getGageName(); }

	@Override
	public GageType getLabeledData() {
		return GageType.RADIATION;
	}

	/**
	 * The raw series is re-read for the whole simulation each time a step runs, after the base
	 * step work.
	 */
	@Override
	public void onStep(final TimeStep step) {
		super.onStep(step);
		this.readRawSeries();
	}

	/** Reads the gage values for the whole simulation into the raw series, in blocks when needed. */
	private void readRawSeries() {
		final Project2 project = this.getProject();
		final int minutes = project.getInterval();
		final LocalDateTime fromT = project.getStartTime().getLocalDateTime();
		final LocalDateTime toT = project.getEndTime().getLocalDateTime();
		// mock is the number of whole intervals in the run; for example, 2880 minutes at 60
		// minutes gives 48.
		final long length = fromT.until(toT, ChronoUnit.MINUTES);
		final int mock = (int) (length / minutes);
		final int limit = ProjectDataRegistry.getSettings().getArrayBufferLength();
		final String record = this.getGageName();
		final SimulationTimeSeries series = this.getRawSeries();
		int missingTotal = 0;
		int iterator = 0;
		// Block reading happens only when the buffer limit is smaller than the interval count; for
		// example, a limit of 20 with 48 intervals reads blocks of 20, 20 and 8.
		if (limit < mock) {
			double[] values;
			LocalDateTime left = fromT;
			int remain = mock;
			while (remain > 0) {
				// Each block reads from one interval after its left edge up to left plus its
				// interval count, so consecutive blocks meet at their shared edge.
				final LocalDateTime right = left.plusMinutes(minutes);
				final LocalDateTime next = left.plusMinutes(Math.min(remain, limit) * (long) minutes);
				values = this.readValues(record, right, next, minutes);
				if (values != null) {
					// Only the first block counts all its values; later blocks subtract one for
					// the edge value shared with the block before.
					if (iterator == 0) {
						iterator += values.length;
					} else {
						iterator += values.length - 1;
					}
					for (final double value : values) {
						// missing-value marker
						if (value == -3.4028234663852886E38) {
							++missingTotal;
						}
					}
					// Each block's window and values are applied to the raw series in turn, and
					// the full-run window is set again at the end.
					series.setTimeWindow(left, next, minutes);
					series.setUnitSystem(2);
					series.setOutputUnitSystem(2);
					series.setValues(values);
					series.applyOutputUnitSystem(2);
				}
				left = next;
				remain -= Math.min(remain, limit);
			}
		} else {
			// In the single-read case the values start one interval after the run start, but the
			// series window covers the whole run.
			final double[] values = this.readValues(record, fromT.plusMinutes(minutes), toT, minutes);
			if (values != null) {
				for (final double value : values) {
					if (value == -3.4028234663852886E38) {
						++missingTotal;
					}
				}
				series.setTimeWindow(fromT, toT, minutes);
				series.setUnitSystem(2);
				series.setOutputUnitSystem(2);
				series.setValues(values);
				series.applyOutputUnitSystem(2);
			}
		}
		// Missing values are counted over all blocks before the error is raised, so one message
		// reports the total; for example, 5 missing values across two blocks report 5.
		if (missingTotal != 0) {
			final Object[] arguments = new Object[3];
			arguments[0] = record;
			arguments[1] = this.getType().toString();
			arguments[2] = Integer.toString(missingTotal);
			this.report(25053, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(ErrorProcessor.getMessage(25053, arguments));
		}
		this.getRawSeries().setTimeWindow(fromT, toT, minutes);
	}

	private double[] readValues(final String record, final LocalDateTime start, final LocalDateTime end, final int minutes) {
		final GageTimeSeriesSource series = this.findRecord(record);
		// An unknown record is reported through ErrorProcessor and yields null, which the callers
		// skip.
		if (series == null) {
			final Object[] objs = new Object[2];
			objs[0] = record;
			objs[1] = this.getName();
			ErrorProcessor.notifyError(25054, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}

		final doubleArrayContainer container = new doubleArrayContainer();
		series.readValuesArray(start, end, minutes, 2, 1, container);
		// copy only the number of values the container reports
		final double[] values = new double[container.length];
		System.arraycopy(container.array, 0, values, 0, values.length);
		return values;
	}

	/**
	 * A gage method declares no station dependencies, because getStations is always empty.
	 */
	@Override
	public Collection getDependencies() {
		return this.getStations();
	}
}
