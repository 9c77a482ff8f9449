package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.IntUnaryOperator;
import java.util.logging.Logger;

/**
 * Annual pattern data, stored in a DSS file as a one-year time series.
 *
 */
public class PatternPairedData extends AnnualPatternData {

	private static final Logger LOGGER = Logger.getLogger(PatternPairedData.class.getName());

	// The interface with the DSS file
	private HecTimeSeries timeSeries;

	// The two class arrays hold the break points used to interpolate the ordinate values
	private double[] breakTimes = null;
	private double[] breakValues = null;
	
	private int granularity;

	// Unit system of the cached break values
	private int cachedUnitSystem = 0;

	/**
	 * Constructor
	 *
	 */
	public PatternPairedData(String name, PairedDataType type) {
		super(name, type);
		// The time series must exist before setUseDss and setStored, which call loadData and
		// readFrom on it.
		this.notifyVirtualChanged();
		this.setUseDss(true, false);
		this.setStored(false);
	}
	/**
	 * Copy constructor using the given DSS file
	 * @param original - original paired data
	 * @param copyName - new name for the copy
	 * @param newDSSFile - file name to use for the copy
	 */
	public PatternPairedData(PatternPairedData original, String copyName, String newDSSFile) {
		super(original, copyName, newDSSFile);
		this.copyFromFile(original, newDSSFile);
	}
	/**
	 * Copy constructor
	 * @param original - original paired data
	 * @param copyName - new name for the copy
	 */
	public PatternPairedData(PatternPairedData original, String copyName) {
		super(original, copyName);
		// The copy gets a lock of its own before copyFrom reads and writes data under it.
		super.dataLock = new ReentrantLock();
		this.copyFrom(original);
	}

	@Override
	public PairedData withName(String newDSSFile) {
		// An empty DSS file is created first so the copy's loadData has a file to open.
		if (!HecDSSFileAccess.doesDSSFileExist(newDSSFile)) {
			HecDataManager m = new HecDataManager (newDSSFile);
			m.close();
		}
		PatternPairedData copy = new PatternPairedData(this.getPatternName(), this.getType());
		copy.setDescription(this.getLabel());
		copy.loadData(newDSSFile, false, false);
		copy.readFrom(this.getPathname(), false);
		copy.setEnabled(false);
		// If this object's description names no existing DSS file, the copy keeps its pathname but
		// gets no data.
		if (!HecDSSFileAccess.doesDSSFileExist(this.getDescription())) {
			return copy;
		}

		// Read data from this object's file and write it to copy
		HecDoubleArray yValues = new HecDoubleArray();
		HecTimeArray xValues = new HecTimeArray();
		this.readData(xValues, yValues);
		copy.getTimeSeries().setLocalUnitSystem(this.getUnitSystem());
		copy.setUnitName(this.getUnitName(), false);
		copy.getTimeSeries().setType(getTimeSeries().type());
		copy.getTimeSeries().setStoreDoubles(true);
		copy.writeData(xValues, yValues);
		return copy;
	}
	@Override
	public void initialize() {
		super.initialize();
		Optional.ofNullable(this.timeSeries).ifPresent(HecDSSFileAccess::close);
	}
	// Some methods need access to the timeSeries object, so provide a 
	// protected getter.
	@Override
	protected HecTimeSeries getTimeSeries() {
		return this.timeSeries;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PatternPairedData))
			return false;
		PatternPairedData d = (PatternPairedData) o;
		// Equal when the names match under the collator and the types are equal.
		return DataUtil.getCollator().equals(this.getPatternName(), d.getPatternName()) 
					&& this.getType().equals(d.getType());
	}
	@Override
	public int compareValues(PairedData d) throws ClassCastException {
		// Only pattern names are compared; an argument that is not AnnualPatternData throws
		// ClassCastException.
		AnnualPatternData data = (AnnualPatternData)d;
		String name = this.getPatternName();
		String name2 = data.getPatternName();
		return DataUtil.getCollator().compare(name, name2);
	}
	@Override
	public String getPathname() {
		return this.timeSeries.pathname();
	}
	/**
	 * Delete the records matching this time series' pathname from the DSS file.
	 */
	@Override
	public void clearData() {
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName(this.source);
		String aPart = this.timeSeries.aPart();
		String bPart = this.timeSeries.bPart();
		String cPart = this.timeSeries.cPart();
		String dPart = this.timeSeries.dPart();
		String ePart = this.timeSeries.ePart();
		String fPart = this.timeSeries.fPart();
		DSSPathname pathname = new DSSPathname();
		pathname.setAPart(aPart);
		pathname.setBPart(bPart);
		pathname.setCPart(cPart);
		pathname.setDPart(dPart);
		pathname.setEPart(ePart);
		pathname.setFPart(fPart);
		// The full pathname serves as a catalog filter, and every matching record is deleted.
		String[] k = dss.getCatalog(true, pathname.toString());
		Vector<String> v = new Vector<>(List.of(k));
		dss.delete(v);
		dss.done();
	}

	/**
	 * Set the unit system - fills the cached break arrays from the DSS file and converts
	 * them to the desired unit system, unless they are already cached in that system.
	 *
	 * @param newUnitSystem
	 * @return 0 on success, -1 if no data could be read
	 */
	private int setUnitSystem(int newUnitSystem) {
		// if the two class arrays exist and the cached unit system is the desired one, do
		// nothing.
		if (this.breakTimes != null && this.breakTimes.length >= 2
				&& this.breakValues != null && this.breakValues.length >= 2
				&& this.cachedUnitSystem == newUnitSystem) {
			return 0;
		}
		//  Fill the two class arrays
		intArrayContainer bTimes = new intArrayContainer();
		// fillFlags also records the granularity that valueAt builds its time with.
		this.fillFlags(bTimes);
		doubleArrayContainer bValues = new doubleArrayContainer();
		this.fillValues(bValues);
		// An empty read returns -1 and leaves whatever arrays were there before.
		if (bTimes.array == null
				|| bTimes.length == 0
				|| bValues.array == null
				|| bValues.length == 0) {
			return -1;
		}
		int numOrdinates = bValues.array.length;
		// We need to add two points, one from the beginning (a duplicate of the last point),
		// and one from the end (a duplicate of the first point)
		int numberOfValues = numOrdinates + 2;
		// For 3 ordinates the arrays get 5 slots: slot 0 repeats the last ordinate dated in 1999,
		// slots 1 to 3 hold the ordinates, and slot 4 repeats the first ordinate dated in 2000 or
		// 2001, so interpolation can wrap across the year boundary.
		this.breakTimes = new double[numberOfValues];
		this.breakValues = new double[numberOfValues];
		for (int i = 0; i < numOrdinates; ++i) {
			this.breakTimes[i + 1] = bTimes.array[i];
			this.breakValues[i + 1] = bValues.array[i];
		}
		// Deal with the first point
		HecTime t = new HecTime(1);
		t.set(bTimes.array[numOrdinates - 1]);

		// To do comparisons, set the first point in the breakTimes array to the
		// correct time in 1999
		t.set(t.date(4).substring(0, 5) + "1999");
		this.breakTimes[0] = t.value();
		this.breakValues[0] = bValues.array[numOrdinates - 1];

		// & the last point
		t.set(bTimes.array[0]);
		String endDate = t.date(4);
		// When the first ordinate's time value exceeds 1440 its wrap point is dated in 2001,
		// otherwise in 2000.
		if (t.value() > 1440) {
			endDate = endDate.substring(0, 5) + "2001";
		} else {
			endDate = endDate.substring(0, 5) + "2000";
		}
		t.set(endDate);
		this.breakTimes[numberOfValues - 1] = t.value();
		this.breakValues[numberOfValues - 1] = bValues.array[0];

        // The target system is recorded before converting, and values are scaled only when the
        // unit system of the series units differs from it.
        this.cachedUnitSystem = newUnitSystem;
        int _unitSystem = HecDataConversion.getUnitSystem(this.timeSeries.units());
        if (_unitSystem != this.cachedUnitSystem) {
            this.convertValues(this.breakValues, _unitSystem, this.cachedUnitSystem);
        }
		return 0;
	}

	/**
	 * Get the pattern value for the given time
	 *
	 * @param timeStamp - the time stamp
	 * @param desiredUnitSystem - the desired unit system
	 * @return the ordinate at the specified date and time
	 */
	@Override
	public double valueAt(HecTime timeStamp, int desiredUnitSystem) {

		// The array test below, not the return status, decides whether any data is usable.
		this.setUnitSystem(desiredUnitSystem);

		// If we failed to get data, return no valid value
		if (this.breakTimes == null || this.breakTimes.length <= 2
				|| this.breakValues == null || this.breakValues.length <= 2) {
			// -Float.MAX_VALUE marks no value; fewer than three break points also count as no
			// data.
			return -Float.MAX_VALUE;
		}
        //  Move the input time into the year 2000, which the break times
        //  are anchored on
		HecTime t = new HecTime(this.granularity);
		t.set(timeStamp.date(4).substring(0, 5) + "2000");
		t.setTime(timeStamp.time());
		double stampVal = t.value();
		int breakValuesIndex = 0;
		// Finds the interval with breakTimes[i] <= stamp < breakTimes[i+1]; when none matches,
		// index 0 is used.
		for (int i = 0; i < this.breakTimes.length - 1; ++i) {
			if (stampVal >= this.breakTimes[i] && stampVal < this.breakTimes[i + 1]) {
				breakValuesIndex = i;
				break;
			}
		}
		double resultDouble;
		// An exact break time returns the stored value without interpolating.
		if (this.breakTimes[breakValuesIndex] == stampVal) {
			resultDouble = this.breakValues[breakValuesIndex];
		} else {
			// Linear interpolation, e.g. break times 10 and 20 with values 2 and 4 give 3 at time
			// 15.
			double fraction = (this.breakValues[breakValuesIndex + 1] - this.breakValues[breakValuesIndex])
							/ (this.breakTimes[breakValuesIndex + 1] - this.breakTimes[breakValuesIndex]);
			resultDouble = this.breakValues[breakValuesIndex] + fraction * (stampVal - this.breakTimes[breakValuesIndex]);
		}
		return resultDouble;
	}
	@Override
	public int fillValues(doubleArrayContainer dac) {
		this.dataLock.lock();
		try {
			this.timeSeries.setStartTime(START_TIME);
			this.timeSeries.setEndTime(END_TIME);
			return this.timeSeries.getData(dac);
		} finally {
			this.dataLock.unlock();
		}
	}
	@Override
	public int fillFlags(intArrayContainer iac) {
		this.dataLock.lock();
		try {
			this.timeSeries.setStartTime(START_TIME);
			this.timeSeries.setEndTime(END_TIME);
			HecTimeArray hta = new HecTimeArray();
			int status = this.timeSeries.getTimes(hta);
			if (hta.numberElements() > 0)
				this.granularity = hta.element(0).getTimeGranularity();
			iac.length = hta.numberElements();
			iac.array = new int[iac.length];
			for (int i = 0; i < hta.numberElements(); i++)
				iac.array[i] = hta.element(i).value();
			return status;
		} finally {
			this.dataLock.unlock();
		}
	}
	@Override
	public int getPrecision() {
		return this.timeSeries.precision();
	}

	@Override
	public String getTypeName() {
		return this.timeSeries.type();
	}

	@Override
	public boolean isValid() {
		// Ends true only when the file exists and holds the record; otherwise error 13553 is
		// reported.
		boolean invalid = true;
		String fileName = null;
		String pathname = null;
		if (this.timeSeries != null) {
			fileName = this.timeSeries.DSSFileName(false);
			pathname = this.timeSeries.pathname();
		}
		if (fileName == null || fileName.length() < 1) {
			invalid = false;
		} else if (pathname == null || pathname.length() < 1) {
			invalid = false;
		} else {
			invalid = HecDSSFileAccess.doesDSSFileExist(fileName);
			if (invalid) {
				HecDSSUtilities dss = new HecDSSUtilities();
				dss.setDSSFileName(fileName);
				DSSPathname path = new DSSPathname(pathname);
				// set this way to make sure the correct date
				// is being selected...
				path.setDPart("01JAN2000");
				// With the D part fixed to 01JAN2000, the check looks for the record holding the
				// year-2000 data.
				invalid = dss.recordExists(path.toString());
			}
		}
		if (!invalid) {
			Object[] args = {this.getPatternName(), this.getType().toString()};
			ErrorProcessor.notifyError(13553, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
		}
		return invalid;
	}

	/**
	 * @return the later of the stored time stamp and the last write time of the time series
	 */
	@Override
	public HecTime getTimeStamp() {
		HecTime result = this.getModifiedTime();
		try {
			HecTime otherTime = new HecTime(10);
			// The later of the stored time and the last write time wins; an undefined stored time
			// takes the write time outright.
			otherTime.set(this.timeSeries.getLastWriteTime());
			if (!result.isDefined()) {
				result.set(otherTime);
			} else if (otherTime.isDefined() && otherTime.greaterThan(result)) {
				result.set(otherTime);
			}
		} catch (NullPointerException | ModelException npe) {
			// A missing series or a failed time lookup leaves the stored modified time as the
			// result.
			return result;
		}
		return result;
	}
	/**
	 * Write the contents of this object to a simulation run file
	 * @param writer - the PrintWriter
	 */
	@Override
	public void writeTo(PrintWriter writer) {
		writer.println("Pattern: " + this.getPatternName());
		writer.println("     Data Type: " + this.getType().toString());
		String desc = this.getLabel();
		if (desc != null && desc.length() > 0) {
			writer.println("     Description: " + desc);
		}
		super.writeBaseProperties(writer);
		String units = this.getUnitName();
		if (units != null && units.length() > 0) {
			writer.println("     Units: " + units);
		}
		if (this.isUseExternalDss()){
			writer.println("     Use External DSS File: YES");
		} else {
			writer.println("     Use External DSS File: NO");
		}
		writer.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.source));
		writer.println("     Pathname: " + this.getPathname());
		writer.println("End:");
		writer.println();
	}
	/**
	 * Parse a list of parsed lines to assign attribute values
	 * @param lines - file lines for this object
	 * @param workingDirectory - the directory the DSS file name is resolved against
	 * @param fileNames - map from listed file names to the file names to use
	 * @param projDirectory - the project directory
	 * @param useExternal - flag to indicate whether to use external or internal dss file
	 * @return 0
	 */
	@Override
	public int parseProperties(List<ParsedLine> lines, String workingDirectory,
					HashMap<String, String> fileNames, String projDirectory, boolean useExternal) {
		// Notifications are off while the lines are applied and turned back on at the end.
		this.setNotificationsEnabled(false);
        super.parseCommonProperties(lines);
		int size = lines.size();
		for (int i = 0; i < size; ++i) {
			ParsedLine pLine = lines.get(i);
			// Lines already consumed by parseCommonProperties are skipped.
			if (pLine.used) continue;
			if (pLine.key.equalsIgnoreCase("Description")) {
				this.setDescription(pLine.value);
				pLine.used = true;
			} else if (pLine.key.equalsIgnoreCase("UseExternalDssFile")) {
				this.parseVirtual(pLine.value);
				pLine.used = true;
			} else if (pLine.key.equalsIgnoreCase("DssFile")) {
				// When neither this object nor the caller uses an external file, the project DSS
				// file is used and the listed name is ignored.
				if (!this.isUseExternalDss() && !useExternal) {
					this.setUseDss(true, false);
				} else if (pLine.value.length() > 0) {
					// A mapped name gets a .dss extension if it lacks one; an unmapped value is
					// normalized against the project directory. Both are joined to the working
					// directory.
					String fileName = fileNames.get(pLine.value);
					String nextFileName = "";
					if (fileName != null) {
						if (fileName.toLowerCase().indexOf(".dss") < 0) {
							fileName = FileUtil.buildSafeFileName(fileName, "dss");
						}
						nextFileName = FileUtil.joinPath(workingDirectory, fileName);
					}
					else {
						fileName = FileUtil.normalizeSeparators(pLine.value, projDirectory);
						nextFileName = FileUtil.joinPath(workingDirectory, fileName);
					}
					File file = new File(nextFileName);
					// A missing file is reported as error 13554 but is still loaded.
					if (!file.exists()) {
						Object[] args = {this.getPatternName(), nextFileName};
						ErrorProcessor.notifyError(13554, args, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
					}
					this.loadData(nextFileName, true, false);
				}
				pLine.used = true;
			} else if (pLine.key.equalsIgnoreCase("DssPath")) {
				this.timeSeries.setPathnameParts(pLine.value);
				pLine.used = true;
			} else if (pLine.key.equalsIgnoreCase("Pathname")) {
				this.timeSeries.setPathname(pLine.value);
				pLine.used = true;
			} else if (pLine.key.equalsIgnoreCase("Units")) {
				this.setUnitName(pLine.value, false);
				pLine.used = true;
			}
		}
		this.setNotificationsEnabled(true);
		return 0;
	}
	/**
	 * Set the DSS file; a name without a path is resolved against the working directory.
	 * @param path - path of the DSS file
	 * @param isRelative - flag to indicate relative path
	 * @param useExternal - flag to indicate use of external file
	 * @return status of setting the DSS file, 0 if it is unchanged
	 */

	@Override
	public int loadData(String path, boolean isRelative, boolean useExternal) {
		// A name with no file separator is resolved against the working directory; one with a
		// separator is kept as given.
		if (isRelative && path.indexOf(System.getProperty("file.separator")) < 0) {
			path = FileUtil.joinPath(DataUtil.getWorkingDir(), path);
		}
		this.source = path;
		int status = 0;
		// The same file, compared ignoring case, returns 0 without notifying views or clearing the
		// cache; source is updated either way.
		if (this.timeSeries.DSSFileName(false).compareToIgnoreCase(path) == 0) {
			return status;
		}
		status = this.timeSeries.setDSSFileName(path, true);
		this.notifyFileChanged(path);
        this.afterUnitChange();
		return status;
	}

	/**
	 * Set the DSS file and the pathname, notifying views of what changed.
	 * @param path - DSS file name and path
	 * @param isRelative - flag for relative path
	 * @param pathname - pathname of time series
	 * @param useExternal - flag for use of external DSS file
	 * @return - success code
	 */

	@Override
	public int loadDataFromDss(String path, boolean isRelative, String pathname,
					boolean useExternal) {
		if (isRelative && path.indexOf(System.getProperty("file.separator")) < 0) {
			path = FileUtil.joinPath(DataUtil.getWorkingDir(), path);
		}
		this.source = path;
		int status = 0;
		// Status 1 marks an unchanged file and 0 a newly set one; any negative status from
		// setDSSFileName returns -1.
		if (this.timeSeries.DSSFileName(false).compareToIgnoreCase(path) == 0) {
			status = 1;
		} else {
			status = this.timeSeries.setDSSFileName(path, true);
		}
		if (status < 0) {
			return -1;
		}
		boolean fileChanged = false;
		if (status == 0) fileChanged = true;
		DSSPathname fullPathname = new DSSPathname();
		fullPathname.setPathname(pathname);
		// A pathname needs an A, B or F part; otherwise status is -3.
		if ((fullPathname.aPart() != null && fullPathname.aPart().length() > 0)
				|| (fullPathname.bPart() != null && fullPathname.bPart().length() > 0)
				|| (fullPathname.fPart() != null && fullPathname.fPart().length() > 0)) {
			if (this.getPathname().compareToIgnoreCase(pathname) == 0) {
				status = 1;
			} else {
				status = this.timeSeries.setPathname(fullPathname.pathname());
				if (status == 0) {
					// After a pathname change the D part is blanked, an empty E part becomes
					// IR-YEAR and an empty F part is blanked.
					this.setDPathPart(" ");
					Vector pathParts = DSSPathname.parseDssPath(pathname);
					String ePath = (String) pathParts.get(4);
					String fPath = (String) pathParts.get(5);
					if (ePath.length() == 0) {
						this.setEPathPart("IR-YEAR");
					}
					if (fPath.length() == 0) {
						this.setFPathPart(" ");
					}
				}
			}
		} else {
			status = -3;
		}
		// Views hear of the file, the pathname or both as they changed; every other combination,
		// including an unchanged file with an unchanged or rejected pathname, returns 0.
		if (status == 1 && fileChanged) {
			this.notifyFileChanged(path);
		} else if (status < 0 && fileChanged) {
			this.notifyFileChanged(path);
		} else if (status == 0 && !fileChanged) {
			this.notifyPathnameChanged(pathname);
		} else if (status == 0 && fileChanged) {
			this.notifyFileAndPathname(path, pathname);
		} else
			status = 0;

        this.afterUnitChange();

		return status;
	}

	/**
	 * Set the enabled flag from a "Yes" or "No" value
	 *
	 * @param s
	 */
	@Override
	public void parseVirtual(String s) {
		if (s.equalsIgnoreCase("Yes")) {
			this.setEnabled(true);
		} else if (s.equalsIgnoreCase("No")) {
			this.setEnabled(false);
		}
	}

	/**
	 * Convert the cached break values from one unit system to another.
	 *
	 * @param elevs
	 */
	protected void convertValues(double[] elevs, int fromUnit, int toUnit) {
		double convFactor = this.conversionFactor(fromUnit, toUnit);
		// The factor is applied to the cached break values.
		for (int i = 0; i < this.breakValues.length; ++i) {
			this.breakValues[i] = this.breakValues[i] * convFactor;
		}
	}

	protected double conversionFactor(int fromUnit, int toUnit) {
		// -1.0 remains for any type not listed below.
		double convFactor = -1.0;
		if (this.getType().equals(PairedDataType.GROUNDMELT_PATTERN)) {
			// Ground melt converts only between unit systems 1 and 2; any other pair keeps the
			// values.
			if (fromUnit == 2
					&& toUnit == 1) {
				convFactor = HecDataConversion.conversionFactor(101, 201);
			} else if (fromUnit == 1
					&& toUnit == 2) {
				convFactor = HecDataConversion.conversionFactor(201, 101);
			} else {
				convFactor = 1.0;
			}
		} else if (this.getType().equals(PairedDataType.STORAGE_PATTERN)) {
			// Unit system 1 maps to one code and every other system to the other, so equal systems
			// give the library's factor between identical codes.
			IntUnaryOperator lamda = i -> (i == 1)
					? 222
					: 122;
			convFactor = HecDataConversion.conversionFactor(lamda.applyAsInt(fromUnit), lamda.applyAsInt(toUnit));
		} else if (this.getType().equals(PairedDataType.ELEVATION_PATTERN)) {
			// FEET <-> METERS
			IntUnaryOperator lamda = i1 -> (i1 == 1)
					? 200
					: 100;
			convFactor = HecDataConversion.conversionFactor(lamda.applyAsInt(fromUnit), lamda.applyAsInt(toUnit));
		} else if (this.getType().equals(PairedDataType.PERCENT_PATTERN)) {
			convFactor = 1.0;
		}
		return convFactor;
	}

	/**
	 * Read data into given HecTimeArray/HecDoubleArray.
	 *
	 * @return the status of the read
	 */
	@Override
	public int readData(HecTimeArray xvalues, HecDoubleArray yvalues) {
		this.dataLock.lock();
		try {
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			this.timeSeries.setTimeWindow(START_TIME, END_TIME);
			boolean retrieveQuality = false;
			int result = this.timeSeries.read(tsc, retrieveQuality);
			if (xvalues == null) xvalues = new HecTimeArray();
			if (yvalues == null) yvalues = new HecDoubleArray();
			// Missing times or values leave the arrays undefined, which copyFromFile tests with
			// isDefined before writing.
			boolean timesPresent = tsc.times != null && tsc.times.length > 0;
			boolean valuesPresent = tsc.values != null && tsc.values.length > 0;
			if (timesPresent) {
				xvalues.set(tsc.times);
			} else {
				xvalues.setUndefined();
			}
			if (valuesPresent) {
				yvalues.set(tsc.values);
			} else {
				yvalues.setUndefined();
			}
			return result;
		} finally {
			this.dataLock.unlock();
		}
	}
	/**
	 * Read the data stored around the year 1900 and write it back moved to the years 1999 to 2001
	 */
	@Override
	public void refresh() {
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// Only the 1900 window is read; the loop maps years 1899, 1900 and 1901 to 1999, 2000 and
		// 2001 and leaves other years as read.
		HecTime start = new HecTime("01JAN1900", "00:00", 1);
		HecTime end = new HecTime("31DEC1900", "24:00", 1);
		dataLock.lock();
		try {
			this.timeSeries.setTimeWindow(start, end);
			boolean retrieveQuality = false;
			this.timeSeries.read(tsc, retrieveQuality);
		} finally {
			this.dataLock.unlock();
		}
		int valueCount = tsc.numberValues;
		// Nothing is written when the window holds no values.
		if (valueCount > 0) {
			HecTimeArray hta = new HecTimeArray();
			hta.set(tsc.times);
			HecTimeArray xvalues = new HecTimeArray();
			xvalues.setSize(hta.numberElements());
			for (int i = 0; i <= hta.lastDefined(); i++) {
				HecTime t = hta.element(i);
				HecTime t2 = new HecTime(t);
				// Keeps the first five characters of the date text and replaces the year, the same
				// step used in setUnitSystem and valueAt.
				String month = t.date(4);
				if (t2.year() == 1899) {
					month = month.substring(0, 5) + "1999";
				} else if (t2.year() == 1900) {
					month = month.substring(0, 5) + "2000";
				} else if (t2.year() == 1901) {
					month = month.substring(0, 5) + "2001";
				}
				t2.set(month);
				xvalues.set(i, t2);
			}
			HecDoubleArray yvalues = new HecDoubleArray();
			yvalues.set(tsc.values);
			this.writeData(xvalues, yvalues);
		}
	}

	@Override
	public int writeData(HecTimeArray xvalues, HecDoubleArray yvalues) {
		int result = 0;
		// External DSS data is never written here; -1 is returned.
		if (this.isUseExternalDss()) {
			return -1;
		}
		boolean notify = false;
		this.dataLock.lock();
		try {
			// The pathname parts are reset to the standard pattern pathname and the series cleared
			// before the old data is read back for comparison.
			this.resetTimeSeries();
			int pdxvLen;
			int pdyvLen;
			HecTimeArray pdxv = new HecTimeArray();
			HecDoubleArray pdyv = new HecDoubleArray();
			// readData takes the same lock again, which works only because the lock is reentrant.
			int failIndicator = this.readData(pdxv, pdyv);
			// A status of -1 or higher counts as a readable record; lower statuses always notify.
			if (failIndicator >= -1) {
				pdxvLen = pdxv.numberDefinedElements();
				pdyvLen = pdyv.numberValidElements();
				if (pdyvLen != yvalues.numberValidElements() || pdxvLen != xvalues.numberDefinedElements()) {
					//If the lengths differ, then values must have been changed so notify is true
					notify = true;
				} else {
					pdyv.setPrecision(yvalues.precision());
					for (int i = 0; i < yvalues.numberElements(); i++) {
						// If either value or time is different from previous value at corresponding
						// index, notify needs to be true
						if (!yvalues.value(i).equals(pdyv.value(i))
										|| !xvalues.element(i).equalTo(pdxv.element(i))) {
							notify = true;
							break;
						}
					}
				}
			} else {
				// readData(...) failed so set notify to true because something must have changed
				notify = true;
			}
			// Records at the pathname are deleted first so no old values remain next to the new
			// ones.
			this.clearData();
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			this.fillContainer(tsc, xvalues, yvalues);
			result = this.timeSeries.write(tsc);
			if (notify) {
				this.notifyDataWritten();
			}
            this.afterUnitChange();
		} catch (Exception e) {
			LOGGER.warning(e.getMessage());
			result = -1;
		} finally {
			this.dataLock.unlock();
		}
		return result;
	}

    @Override
    protected void afterUnitChange() {
        // Clearing the cache makes the next valueAt re-read the series and convert it afresh; this
        // runs after any change of file, pathname or data.
        this.breakTimes = null;
        this.breakValues = null;
        this.cachedUnitSystem = 0;
    }

	private void setDPathPart(String s) {
		this.timeSeries.setDPart(s);
	}

	private void setEPathPart(String s) {
		this.timeSeries.setEPart(s);
	}

	private void setFPathPart(String s) {
		this.timeSeries.setFPart(s);
	}

	@Override
	public void setUseDss(boolean selected, boolean changeDss) {
		// The series is pointed at the project DSS file, named after the project, in the project
		// directory, whatever the arguments.
		String projName = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
		String dssFile = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), projName);
		this.loadData(dssFile, true, false);
	}
	@Override
	public void setStored(boolean stored) {
		// The standard pattern pathname; resetTimeSeries sets the same parts.
		DSSPathname pathname = new DSSPathname();
		pathname.setAPart(" ");
		pathname.setBPart(this.getPatternName());
		pathname.setCPart(this.getType().getDefaultParameter());
		pathname.setDPart(" ");
		pathname.setEPart("IR-YEAR");
		pathname.setFPart("TABLE");
		this.readFrom(pathname.pathname(), stored);
	}
	@Override
	public int readFrom(String pathname, boolean useUnits) {
		int status = 0;
		DSSPathname _pathname = new DSSPathname();
		_pathname.setPathname(pathname);
		if ((_pathname.aPart() != null && _pathname.aPart().length() > 0)
				|| (_pathname.bPart() != null && _pathname.bPart().length() > 0)
				|| (_pathname.fPart() != null && _pathname.fPart().length() > 0)) {
			// An identical pathname, ignoring case, returns 0 without notifying.
			if (this.getPathname().compareToIgnoreCase(pathname) == 0) {
				status = 0;
			} else {
				status = this.timeSeries.setPathname(_pathname.pathname());
				if (status == 0) {
					this.setDPathPart(" ");
					Vector pathParts = DSSPathname.parseDssPath(pathname);
					String ePath = (String) pathParts.get(4);
					String fPath = (String) pathParts.get(5);
					if (ePath.length() == 0) {
						this.setEPathPart("IR-YEAR");
					}
					if (fPath.length() == 0) {
						this.setFPathPart(" ");
					}
				}
				// Views are told of the current pathname even when setPathname reported a failure.
				this.notifyPathnameChanged(this.getPathname());
			}
		} else {
			status = -3;
		}

        this.afterUnitChange();
		return status;
	}

	/**
	 * Check the object - the DSS record, the C part and the data units.
	 * @return the number of errors detected in the process
	 */
	@Override
	public int countErrors() {
		// Each failing check reports its own error and adds one to the count.
		int errorCount = 0;
		if (!this.isValid()) {
			errorCount++;
		}
		if (!this.checkCPart(this.timeSeries.cPart())) {
			errorCount++;
		}
		if (!this.checkUnits(this.getUnitName())) {
			errorCount++;
		}
		return errorCount;
	}

	private boolean checkUnits(String units) {
		boolean result = true;
		PairedDataType type = this.getType();
		// Only ground melt and percent patterns have their units checked; other types pass.
		if (type.equals(PairedDataType.GROUNDMELT_PATTERN)) {
			if (units.compareToIgnoreCase("IN/DAY") != 0
							&& units.compareToIgnoreCase("MM/DAY") != 0) {
				result = false;
			}
		} else if (type.equals(PairedDataType.PERCENT_PATTERN)) {
			if (units.compareToIgnoreCase("%") != 0) {
				result = false;
			}
		}
		if (!result) {
			Object[] args = {units, this.getPatternName(), type.toString()};
			ErrorProcessor.notifyError(13555, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
		}
		return result;
	}

	private boolean checkCPart(String cPart) {
		boolean result = true;
		String cParam = cPart.toUpperCase();
		PairedDataType type = this.getType();
		if (type.equals(PairedDataType.GROUNDMELT_PATTERN)) {
			// A blank C part is accepted; otherwise it must contain the type's keyword, and
			// percent patterns also accept MELTRATE.
			if (cParam.trim().length() > 0
							&& cParam.indexOf("GROUNDMELT") < 0) {
				result = false;
			}
		} else if (type.equals(PairedDataType.PERCENT_PATTERN)) {
			if (cParam.trim().length() > 0
							&& cParam.indexOf("PERCENT") < 0
							&& cParam.indexOf("MELTRATE") < 0) {
				result = false;
			}
		}
		if (!result) {
			Object[] args = {cPart, type.toString()};
			ErrorProcessor.notifyError(12461, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
		}
		return result;
	}

	/**
	 * Notify views of desired object changes
	 * (file, pathname, etc)
	 */
	private void notifyFileChanged(String fileName) {
		this.notifyModified();
		Iterator it = super.getViews().iterator();
		while (it.hasNext()) {
			try {
				// Views that are not PairedDataView are skipped.
				PairedDataView view = (PairedDataView) it.next();
				view.setDescription(fileName);
			} catch (ClassCastException cce) {
			}
		}
	}

	private void notifyPathnameChanged(String pathname) {
		this.notifyModified();
		Iterator it = super.getViews().iterator();
		while (it.hasNext()) {
			try {
				PairedDataView view = (PairedDataView) it.next();
				view.setUnits(pathname);
			} catch (ClassCastException cce) {
			}
		}
	}

	private void notifyFileAndPathname(String fileName, String pathname) {
		this.notifyModified();
		Iterator it = super.getViews().iterator();
		while (it.hasNext()) {
			try {
				PairedDataView view = (PairedDataView) it.next();
				view.setNameAndDescription(fileName, pathname);
			} catch (ClassCastException cce) {
			}
		}
	}

	/**
	 * Place the pattern data in a time series container
	 * @param tsc
	 * @param xvalues
	 * @param yvalues
	 */
	@Override
	protected void fillContainer(TimeSeriesContainer tsc, HecTimeArray xvalues,
					HecDoubleArray yvalues) {
		tsc.units = this.getUnitName();
		tsc.precision = this.getPrecision();
		tsc.type = DssDataType.INST_VAL.toString();
		tsc.fullName = this.getPathname();
		int[] times = definedTimes(xvalues);
		// With no defined times the container keeps only units, precision, type and name.
		if (times.length == 0) {
			return;
		}
		tsc.times = times;
		tsc.startTime = times[0];
		tsc.endTime = times[times.length - 1];
		tsc.values = yvalues.getDoubleArray();
		tsc.numberValues = times.length;
	}
	private int[] definedTimes(HecTimeArray hta) {
		// Takes the first numberDefinedElements() times, so defined times are expected at the
		// front of the array.
		int definedCount = hta.numberDefinedElements();
		int[] times = new int[definedCount];
		for (int j = 0; j < times.length; j++) {
			times[j] = hta.element(j).value();
		}
		return times;
	}
	/**
	 * Create the time series and set its time window
	 */
	private void notifyVirtualChanged() {
		this.timeSeries = new HecTimeSeries();
		this.timeSeries.setStartTime(START_TIME);
		this.timeSeries.setEndTime(END_TIME);
	}
	private void copyFrom(PatternPairedData pd) {
		this.copyFromFile(pd, "");
	}
	private void copyFromFile(PatternPairedData pd, String newDSSFile) {
		HecTimeSeries ts = pd.getTimeSeries();
		// The new DSS file is used only when one is given and the copy is not external; otherwise
		// the original's description names the file.
		boolean useNew = newDSSFile != null && !newDSSFile.isEmpty();
		String fileName;
		if (!this.isUseExternalDss() && useNew) {
			fileName = newDSSFile;
		} else {
			fileName = pd.getDescription();
		}
		this.timeSeries = new HecTimeSeries();
		this.timeSeries.setTimeWindow(ts.startTime(), ts.endTime());
		this.timeSeries.setInterval(ts.interval());
		this.timeSeries.setDSSFileName(fileName);
		this.timeSeries.setAPart(ts.aPart());
		// An internal copy stores its data under its own pattern name.
		this.timeSeries.setBPart(this.isUseExternalDss()
						? ts.bPart() : this.getPatternName());
		this.timeSeries.setCPart(ts.cPart());
		this.timeSeries.setDPart(ts.dPart());
		this.timeSeries.setEPart(ts.ePart());
		this.timeSeries.setFPart(ts.fPart());
		HecDoubleArray yvalues = new HecDoubleArray();
		HecTimeArray xvalues = new HecTimeArray();
		pd.readData(xvalues, yvalues);
		this.timeSeries.setLocalUnitSystem(pd.getUnitSystem());
		this.setUnitName(pd.getUnitName(), false);
		this.timeSeries.setType(ts.type());
		this.timeSeries.setStoreDoubles(true);
		// Data is written only for internal copies and only when both times and values were read.
		if (!this.isUseExternalDss() && xvalues.isDefined() && yvalues.isDefined()) {
			this.writeData(xvalues, yvalues);
		}
	}

	private void resetTimeSeries() {
		this.timeSeries.setAPart(" ");
        this.timeSeries.setBPart(this.getPatternName());
		this.timeSeries.setCPart(this.getType().getDefaultParameter());
		this.timeSeries.setDPart(" ");
		this.timeSeries.setEPart("IR-YEAR");
		this.timeSeries.setFPart("TABLE");
		this.timeSeries.setType(DssDataType.INST_VAL.toString());
		this.timeSeries.setStoreDoubles(true);
		this.timeSeries.setPrecision(this.getPrecision());
		this.timeSeries.clear();
	}
	@Override
	public int compareTo(Object o) {return this.compareValues((PairedData)o);}
}
