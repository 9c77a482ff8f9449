package hms.model.data.gage;

import hec.heclib.dss.DSSErrorMessage;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.load.migrate.DssPath;
import hms.model.data.DssCatalogCache;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;
import hms.model.met.gridded.PrecipType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.DssUtil;

/**
 * Rewrites, copies and deletes the DSS records behind a data entry.
 */
public final class DataEntryCopier {
	private static final Logger logger = Logger.getLogger(DataEntryCopier.class.getName());
	
	private final DataEntry data;
	
	private DataEntryCopier(DataEntry data) {
		this.data = data;
	}
	
	public static DataEntryCopier create(DataEntry data) {
		return new DataEntryCopier(data);
	}
	
	
	/**
	 * Converts the series to a different precipitation type
	 */
	public void setType(PrecipType precipType) {
		// Converting to the current type is a no-op and rewrites no records.
		if (data.getPrecipType().equals(precipType)) return;
		
		DataSourceFactory factory = data.getPathname();
		String parameter = precipType.getParameterName();
		DssPath path = DssPath.parse(factory.getDssPathname()).withCPart(parameter);
		DataSourceFactory newFactory = factory.withDssPathname(path.toString());
		// getSourceFile is passed as the units string, as in the other writers here.
		String units = data.getSourceFile();
		DssDataType dataType = precipType.getDataType();
		
		// Each window is read through the old path and written to the new one before any old
		// record is deleted.
		for (TimeWindow window : data.getTimeWindows()) {
			TimeSeriesContainer tsc = data.getView().toContainer(window);
			double[] values = tsc.values;
			
			// If there are no values, clear the data by fabricating missing values
			if (values == null) {
				// The missing-value marker that countMissing counts.
				values = new double[] { -3.4028234663852886E38 };
			}
			writeSeries(newFactory, window, values, units, dataType, tsc.precision);
		}
		
		DataSource2.invalidateCache(data); // Close any open data sources
		// When the C-part is unchanged the new records overwrote the old ones in place, so
		// deleting here would remove the data just written.
		if (!factory.equals(newFactory)) {
			deleteRecords(factory);
			data.setRelativePath(path.toString());
		}
		
		// Notify listeners
		data.notifyListenersReset();
	}
	
	/**
	 * Converts the series to a different unit of measure
	 */
	public void setUnits(Unit<?> units) {
		setUnits(DssUtil.getUnitsString(units));
	}
	
	/**
	 * Converts the series to a different unit of measure
	 */
	public void setUnits(String units) {
		if (data.getSourceFile().equalsIgnoreCase(units)) return;
		
		DataSourceFactory factory = data.getPathname();
		// Falls back to the C-part and interval when the stored type is INVAL.
		DssDataType dataType = resolveDataType(data);
		
		for (TimeWindow window : data.getTimeWindows()) {
			TimeSeriesContainer tsc = data.getView().toContainer(window);
			double[] values = tsc.values;
			
			// If there are no values, clear the data by fabricating missing values
			if (values == null) {
				values = new double[] { -3.4028234663852886E38 };
			}
			// Values are written as read; only the units string and the data type stored with them
			// change.
			writeSeries(factory, window, values, units, dataType, tsc.precision);
		}
		DataSource2.invalidateCache(data); // Close any open data sources before assigning units
		// The unit system is derived from the new units string and stored with setIndex.
		int system = HecDataConversion.getUnitSystem(units);
		data.setIndex(system);
		
		// Notify listeners
		data.notifyListenersReset();
	}
	
	/**
	 * Changes the series to a different interval
	 */
	public void setInterval(int minutes) {
		// getCount holds the current interval in minutes; an unchanged interval writes nothing.
		if (data.getIntervalMinutes() == minutes) return;

		// Old records are found through the entry's current pathname, so it must still hold the
		// old E-part here. The path is updated only after this call; otherwise the delete inside
		// changeInterval would hit the records it just wrote.
		changeInterval(data, minutes);
		
		// Update the DssPath with the new e-part
		String ePart = HecTimeSeriesBase.getEPartFromInterval(minutes);
		DssPath path = DssPath.parse(data.getPathname().getDssPathname()).withEPart(ePart);
		data.setRelativePath(path.toString());
		
		// Notify listeners
		data.notifyListenersReset();
	}
	
	/**
	 * Writes values for one time window of the series
	 * @param window the time window the values cover
	 * @param values the timeseries values to write
	 * @param precision the precision to store with the values
	 */
	public void writeValues(TimeWindow window, double[] values, int precision) {
		writeSeries(data.getPathname(), window, values, storedUnits(), resolveDataType(data), precision);
		
		// Notify listeners
		data.notifyListenersReset();
	}
	
	/**
	 * The units of the entry's records. A manual gage with none stored yet takes its type's default
	 * units of the project's unit system, the units its gage tab shows.
	 */
	private String storedUnits() {
		String units = data.getSourceFile();
		if (units.isBlank() && data.getPathname().getEntryType().isManualEntry())
			units = ProjectDataRegistry.getSettings().getUnitSystem() == 2 ? data.getGageType().getDefaultSiUnits()
					: data.getGageType().getDefaultEnglishUnits();
		return units;
	}
	
	/**
	 * Deletes all records of this entry's series.
	 */
	void clearRecords() {
		// Deletes every record that findPaths matches for the entry's path, then squeezes the
		// file.
		deleteRecords(data.getPathname());
	}
	
	/**
	 * Creates a duplicate of the source series by replacing the B-part
	 * of each of its records with the name of the target series.
	 * 
	 * @param source the source series
	 * @param target the target series whose name becomes the new B-part
	 */
	static void copyRecords(DataEntry source, DataEntry target) {
		DataSourceFactory factory = source.getPathname();
		
		HecDSSUtilities heclib = new HecDSSUtilities();
		heclib.setDSSFileName(factory.getDssFileName());
		
		Set<DssPath> paths = findPaths(factory);
		
		Vector<String> from = new Vector<String>(paths.size());
		Vector<String> to = new Vector<String>(paths.size());

		for (DssPath path : paths) {
			from.add(path.toString());
			// Only the B-part changes, so each copy keeps the source's A, C, D, E and F parts. The
			// vectors are paired by index.
			to.add(path.withBPart(target.getName()).toString());
		}
		
		// When the source does not exist the path set is empty and nothing is duplicated.
		heclib.duplicateRecords(from, to);
		heclib.done();
	}
	
	/**
	 * <p>This method properly resolves the data type for this data entry. In certain situations,
	 * the data type can be {@link DssDataType#INVAL}. In that case the data type is derived
	 * from the C-part and the interval of the series.
	 */
	private static DssDataType resolveDataType(DataEntry data) {
		DssDataType dataType = data.getDataType();
		// Any type other than INVAL is returned as stored.
		if (!dataType.equals(DssDataType.INVAL)) return dataType;
		
		String cPart = DssPath.parse(data.getPathname().getDssPathname()).getCPart();
		int eMinutes = data.getIntervalMinutes();
		return GageType.dataTypeFor(cPart, eMinutes);
	}
	
	/**
	 * Writes the single series.
	 */
	private static void writeSeries(DataSourceFactory factory, TimeWindow window, double[] values, String units, DssDataType dataType, int precision) {
		// Ensure doubles are used
		ensureDoubleStorage(factory);
		
		// Ensured double storage first, because this container is always flagged as doubles.
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.setFullName(factory.getDssPathname());
		tsc.setStartTime(window.getStartTime());
		tsc.setEndTime(window.getEndTime());
		tsc.setValues(values);
		tsc.setStoreAsDoubles(true);
		tsc.setUnits(units);
		tsc.setType(dataType.toString());
		tsc.precision = precision;

		HecTimeSeries heclib = new HecTimeSeries(factory.getDssFileName());
		
		// A failed write is only logged; callers still notify listeners.
		int status = heclib.write(tsc);
		if (status != 0) {
			DSSErrorMessage error = heclib.getLastError();
			logger.warning(error::message);
		}
		heclib.done();
	}
	
	/**
	 * <p>Ensures this factory stores doubles in its DSS file.
	 * If the factory's source is not writable, this method does nothing.
	 * <p>If the series already stores doubles, this method does nothing.
	 * Otherwise the records are deleted and written again as doubles.
	 */
	private static void ensureDoubleStorage(DataSourceFactory factory) {
		// A source that is not writable is left untouched.
		if (!java.nio.file.Files.isWritable(java.nio.file.Path.of(factory.getSourceFile()))) return;
		
		DssPath path = DssPath.parse(factory.getDssPathname()).withDPart("");
		
		HecTimeSeries timeSeries = new HecTimeSeries(factory.getDssFileName());
		try {
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			tsc.setFullName(path.toString());
			timeSeries.read(tsc, false);

			// If already storing doubles, nothing to do
			if (tsc.getStoreAsDoubles()) return;
			
			// The D-part is blank, so the read and this delete cover every record of the series.
			// The records are deleted and then rewritten from the container just read, now flagged
			// as doubles.
			deleteRecords(factory.withDssPathname(path.toString()));
			tsc.setStoreAsDoubles(true);
			int status = timeSeries.write(tsc);
			if (status != 0) logger.warning(() -> "Non-zero DSS status: " + status);
		} finally {
			timeSeries.done();
		}
	}
	
	/**
	 * Counts the number of missing values in a time series container.
	 * For period types, a missing first value is not counted.
	 */
	private static int countMissing(TimeSeriesContainer tsc) {
		double[] values = tsc.values;
		if (values.length == 0) return 0;
		int count = 0;
		for (double d : values) if (d == -3.4028234663852886E38) count++;
		// For period types a missing first value does not count. For example, [missing, 1.0,
		// missing] counts 1.
		if (tsc.getType().toUpperCase().startsWith("PER")) {
			if (values[0] == -3.4028234663852886E38) {
				// Discount the missing initial value for PER types
				count--;
			}
		}
		return count;
	}
	
	/**
	 * Handles changing the interval of a DSS series from one interval to another.
	 * Since all "new" records will be created, this method should <em>only</em>
	 * be called from {@link #setInterval(int)}.
	 */
	private static void changeInterval(DataEntry gageVariant, int newInterval) {
		HmsTimeSeries source = gageVariant.getView().timeSeries();
		// A gage whose DSS file is not written yet (a new manual gage) has no records to resample
		if (source == null) return;
		
		List<Runnable> tasks = new ArrayList<Runnable>();
		
		// Note:
		// We're relying on the original time windows
		// We'll adjust the target (end time) to the
		// appropriate value AFTER the read operation
		for (TimeWindow original : gageVariant.getTimeWindows()) {
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			source.setStartTime(original.getStartTime());
			source.setEndTime(original.getEndTime());
			source.read(tsc, false);
			// A window with nothing stored is skipped, writes no record and adds no registry
			// entry.
			if (tsc.values == null) continue; // There is no data to resample
			
			TimeSeriesContainer resampled = new TimeSeriesContainer();
			String newE = HecTimeSeriesBase.getEPartFromInterval(newInterval);
			DssPath path = DssPath.parse(tsc.fullName).withEPart(newE);
			int numVals = tsc.values.length;
			
			// The new end keeps the same value count at the new spacing. For example, 24 values at
			// a 60-minute interval end 60 * 23 = 1380 minutes after the start.
			TimeWindow destination = original.withEnd(original.getStart().plusMinutes((long) newInterval * (numVals - 1)));
			resampled.setFullName(path.toString());
			resampled.setStartTime(destination.getStartTime());
			resampled.setEndTime(destination.getEndTime());
			resampled.interval = newInterval;
			
			// The array is sized for the new window; only the numVals read values are copied into
			// it.
			double[] newValues = new double[destination.countValues(newInterval)];
			System.arraycopy(tsc.values, 0, newValues, 0, numVals);
			
			resampled.setValues(newValues);
			resampled.setStoreAsDoubles(true); // Ensure doubles are used
			resampled.setUnits(tsc.units);
			resampled.parameter = tsc.parameter;
			resampled.precision = tsc.precision;
		
			int status = source.write(resampled);
			if (status != 0) {
				DSSErrorMessage error = source.getLastError();
				logger.info(error::message);
			} else {
				// Prepare the map table entry only if the windows actually resized
				if (!destination.getEnd().equals(original.getEnd())) {
					tasks.add(() -> ProjectDataRegistry.getGageData().replaceTimeRange(gageVariant.getName(), gageVariant.getGageType(), original.getStartTime(), original.getEndTime(), original.getStartTime(), destination.getEndTime()));
				}
			}
		}
		// The old records are deleted only after every window has been written. Registry time
		// ranges are committed last, and only for windows whose write succeeded and whose end
		// changed.
		source.clear();
		
		// Delete the old pathname records
		deleteRecords(gageVariant.getPathname());
		
		// Commit all map table entries
		tasks.forEach(Runnable::run);
	}
	
	/**
	 * Deletes series from the factory and squeezes its DSS file.
	 * If the factory's source does not exist, no records are deleted.
	 * @see #findPaths(DataSourceFactory)
	 */
	private static void deleteRecords(DataSourceFactory factory) {
		HecDSSUtilities heclib = new HecDSSUtilities();
		heclib.setDSSFileName(factory.getDssFileName());
		
		List<String> paths = findPaths(factory).stream().map(DssPath::toString).toList();
		
		// The file is squeezed after every delete, even when no paths matched.
		heclib.delete(new Vector<>(paths));
		heclib.done();
		
		// Remove the blanks left by the deleted records
		squeezeFile(factory);
	}
	
	/**
	 * The DSS file is closed first so the squeeze works on a file with no open handle.
	 */
	private static void squeezeFile(DataSourceFactory factory) {
		// Close the file before squeezing it
		HecDSSFileAccess.close(factory.getDssFileName(), true);
		
		HecDSSUtilities heclib = new HecDSSUtilities();
		heclib.setDSSFileName(factory.getDssFileName());
		heclib.squeeze();
		heclib.done();
	}
	
	/**
	 * Returns set of all paths similar to the supplied data source factory.
	 * 
	 * @param factory
	 */
	private static Set<DssPath> findPaths(DataSourceFactory factory) {
		// A source that does not exist yields an empty set, which makes deleteRecords and
		// copyRecords do nothing to records.
		if (!DataSourceFactory.hasSource(factory)) return Collections.emptySet();
		
		DssPath path = DssPath.parse(factory.getDssPathname());
		String dPart = path.getDPart();
		// A blank or "*" D-part matches every D-part, so all blocks of the series are selected.
		boolean anyDPart = dPart.isBlank() || dPart.equals("*");
		
		Predicate<DssPath> pathPredicate = other -> matchesPath(path, other, anyDPart);
		
		return DssCatalogCache.INSTANCE.getCatalog(factory.getDssFileName()).stream()
				.map(DssPath::parse)
				.filter(pathPredicate)
				.collect(Collectors.toSet());
	}
	
	private static boolean matchesPath(DssPath target, DssPath other, boolean anyDPart) {
		boolean equalA = target.getAPart().equalsIgnoreCase(other.getAPart());
		boolean equalB = target.getBPart().equalsIgnoreCase(other.getBPart());
		boolean equalC = target.getCPart().equalsIgnoreCase(other.getCPart());
		// Only compare the D-Part if it is NOT empty or "*"
		boolean equalD = anyDPart || target.getDPart().equalsIgnoreCase(other.getDPart());
		// E-parts are compared by the interval they parse to, not as text. A, B, C and F parts are
		// compared ignoring case.
		boolean eIntervals = sameInterval(target, other);
		boolean equalF = target.getFPart().equalsIgnoreCase(other.getFPart());
		
		return equalA && equalB && equalC && equalD && eIntervals && equalF;
	}
	
	private static boolean sameInterval(DssPath p1, DssPath p2) {
		int int1 = HecTimeSeriesBase.getIntervalFromEPart(p1.getEPart());
		int int2 = HecTimeSeriesBase.getIntervalFromEPart(p2.getEPart());
		return int1 == int2;
	}
	
	/**
	 * Stores the container under this entry's pathname and notifies
	 * listeners if the stored data changed.
	 */
	public void storeSeries(TimeSeriesContainer tsc) {
		DataSourceFactory factory = data.getPathname();
		
		// Nothing is stored, and no listener is notified, when the source is not writable.
		if (!java.nio.file.Files.isWritable(java.nio.file.Path.of(factory.getSourceFile()))) return;
		
		String ePart = HecTimeSeriesBase.getEPartFromInterval(tsc.interval);
		DssPath path = DssPath.parse(factory.getDssPathname()).withEPart(ePart);
		
		// Update grid-data manager file path
		data.setRelativePath(path.toString());
		
		tsc.fullName = path.toString();
		// The note reports missing values before the write; it does not stop the write.
		int numMissingValues = countMissing(tsc);
		if (numMissingValues > 0) {
			Object[] fields = { Integer.toString(numMissingValues), data.getName(), data.getGageType().getDisplayName() };
			ErrorProcessor.notifyError(10604, fields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		
		// We need to check whether the data is actually different
		// Read the values currently stored in the DSS file to compare
		TimeSeriesContainer oldTSC = new TimeSeriesContainer();
		oldTSC.setName(path.toString());
		HecTimeSeries heclib = new HecTimeSeries();
		heclib.setDSSFileName(factory.getDssFileName());
		int status = heclib.read(oldTSC, true);
		
		HecDouble oldVal = new HecDouble();
		HecDouble newVal = new HecDouble();
		boolean update = false;
		
		// Series or at least one record of series exists
		if (status >= -1) { 
			// A different value count or units string counts as a change. Otherwise values are
			// compared at the new series' precision.
			if (oldTSC.numberValues != tsc.numberValues || oldTSC.units.compareTo(data.getSourceFile()) != 0) {
				update = true;
			} else {
				for (int i = 0; i < tsc.numberValues; ++i) {
					oldVal.set(oldTSC.values[i], tsc.precision);
					newVal.set(tsc.values[i], tsc.precision);
					if (!oldVal.equals(newVal)) {
						update = true;
						break;
					}
				}
			}
		} else { 
			// New series -- update unless every value is missing
			if (status == -2) {
				// A new series counts as changed only if at least one value is not missing.
				if (numMissingValues < tsc.numberValues) {
					update = true;
				}
			} else {
				update = true;
			}
		}
		
		// Set storage type (float vs double)
		tsc.setStoreAsDoubles(status != 0 || oldTSC.getStoreAsDoubles());

		// Write whether it's a new file or completely new record
		heclib.setStoreDoubles(true);
		heclib.setPrecision(tsc.precision);
		// The write happens whether or not the data differs; update only decides whether listeners
		// are notified.
		heclib.write(tsc);
		heclib.done(); // close DSS file
		
		if (update) data.notifyListenersReset();
	}
	
	/**
	 * Write group of data values to DSS file
	 * @param startTime starting date & time of the data values
	 * @param endTime ending date & time of the data values
	 * @param interval data values time interval in minutes
	 * @param data array of data values to write to DSS
	 * @return -1 for non-existing source; otherwise the DSS write status
	 */
	public int writeArray(HecTime startTime, HecTime endTime, int interval, HecDoubleArray data) {
		DataSourceFactory factory = this.data.getPathname();
		int status = -1;
		
		// Returns -1 without touching the registry or the entry when the source does not exist.
		if (!DataSourceFactory.hasSource(factory)) return status;

		HecTime startDate = new HecTime(startTime);
		HecTime endDate = new HecTime(endTime);
		// Get old data from the DSS
		String name = this.data.getName();
		HmsTimeSeries oldDssSeries = AbutmentType.INSTANCE.getTimeSeriesReader(new DataEntryChangedEvent(name, factory));
		oldDssSeries.setDSSFileName(factory.getDssFileName());
		oldDssSeries.setPathname(factory.getDssPathname());
		oldDssSeries.setStartTime(startDate);
		oldDssSeries.setEndTime(endDate);
		oldDssSeries.setInterval(interval);
		// The written window is added to the registry only if the entry does not already list it.
		if (!this.data.getTimeWindows().contains(TimeWindow.of(startDate, endDate))) {
			ProjectDataRegistry.getGageData().addTimeWindow(this.data, TimeWindow.of(startDate, endDate));
		}
		String ePart = HecTimeSeriesBase.getEPartFromInterval(interval);
		DssPath path = DssPath.parse(factory.getDssPathname()).withEPart(ePart);	
		this.data.setRelativePath(path.toString());
		if (this.data.getPrecipType().equals(PrecipType.INCREMENTAL_PRECIP)) {
			// For incremental precipitation a lone missing value is reported only when element 0
			// is defined, so a missing first value alone raises no note.
			if (data.numberMissingElements() > 1 || (data.numberMissingElements() == 1 && data.element(0).isDefined())) {
				Object[] fields = { Integer.toString(data.numberMissingElements()), name, this.data.getGageType().getDisplayName() };
				ErrorProcessor.notifyError(10604, fields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		} else {
			if (data.numberMissingElements() > 0) {
				Object[] fields = { Integer.toString(data.numberMissingElements()), name, this.data.getGageType().getDisplayName() };
				ErrorProcessor.notifyError(10604, fields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}
		
		TimeSeriesContainer oldTSC = new TimeSeriesContainer();
		int result = oldDssSeries.read(oldTSC, false);

		// Compare with old data to see if new data is different
		HecDouble oldDssValue = new HecDouble();
		boolean update = false;
		// Series or at least one record of series exists
		if (result >= -1) { 
			if (oldTSC.numberValues != data.numberElements() || oldTSC.units.compareTo(this.data.getSourceFile()) != 0) {
				update = true;
			} else {
				for (int i = 0; i < data.numberElements(); ++i) {
					oldDssValue.set(oldTSC.values[i]);
					oldDssValue.setPrecision(data.precision());
					if (!oldDssValue.equals(data.value(i))) { 
						update = true;
						break;
					}
				}
			}	
		} else { 
			// New series
			if (result == -2) { 
				if (data.numberMissingElements() < data.numberElements()) {
					update = true;
				}
			} else {
				update = true;
			}
		}
		
		// Write out data to DSS
		oldDssSeries.setType(GageType.dataTypeFor(oldDssSeries.cPart(), this.data.getIntervalMinutes()).toString());
		oldDssSeries.setUnits(this.data.getSourceFile());
		oldDssSeries.setStoreDoubles(true);
		oldDssSeries.setPrecision(data.precision());		
		// Written even when update is false.
		status = oldDssSeries.write(data.getDoubleArray(), data.numberElements(), true);
		
		// Notify listeners if the data changed
		if (update) this.data.notifyListenersReset();
		return status;
	}
}
