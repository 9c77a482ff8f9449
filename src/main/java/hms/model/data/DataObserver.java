package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.PairedDataContainer;
import hec.model.PairedValues;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.data.math.NonMonotonicLinearInterpolator;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import mil.army.usace.hec.vortex.util.UnitUtil;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.DividedDifferenceInterpolator;
import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.analysis.interpolation.NevilleInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.exception.MathIllegalArgumentException;

import systems.uom.common.USCustomary;

/**
 * A paired-data table kept in a DSS record. After the first read the values are cached in xValues
 * and yValues and may be converted to another unit system. Any modification drops the cache. An
 * internal table owns its record in the project DSS file and may rewrite it; an external table
 * only reads its record.
 */
public class DataObserver extends TimestampTracker implements PairedData, Comparable  {

	/**
	* The name of the table.
	*/ 
	protected String						tableName;			
	/**
	 * The table description.
	 */
	protected String						description;
	/**
	 * The DSS file name of the paired data record.
	 */
	private String							dssFileName;
	/**
	 * The type of the paired data table.
	 */
	protected PairedDataType					tableType;
	/**
	* Object being read from or written to the DSS file.
	*/
	protected HecPairedData 			pairedData;
	/**
	 * If true, read data from an external DSS file and treat this
	 * object as a reference to the record.  This object cannot
	 * modify the contents of the DSS record.
	 */
	protected boolean						useExternalDss;
	/**
	 * A local copy of the X units.
	 */
	protected String 						xUnits;
	
	/**
	 * A local copy of the Y units.
	 */
	protected String						yUnits;
	/**
	 * A local copy of the X values.
	 */
	protected double[]					xValues;
	/**
	 * Precision of the X values.
	 */
	protected int							xPrecision;
	/**
	 * A local copy of the Y values.
	 */
	protected double[]					yValues;
	/**
	 * Precision of the Y values.
	 */
	protected int 							yPrecision;
	/**
	 * Number of ordinate values.
	 */
	protected int 							ordinateCount;
	/**
	 * System of units (metric or us).
	 */
	protected int 							unitSystem = 0;

	/**
	 * Label of the cached xValues after a unit conversion; xUnits keeps the label stored in the
	 * record.
	 */
	protected String 						convertedXUnits;
	
	protected String 						convertedYUnits;
	/**
	 * The interpolation method used for table lookups.
	 */
	protected InterpolationType 	interpolation;

	/**
	 * Built from interpolation by createInterpolator in the constructors and when the
	 * interpolation is parsed.
	 */
	private UnivariateInterpolator interpolator;

	/**
	 * Guards the cached values, labels and unitSystem. It is reentrant because locked methods call
	 * loadData, convertUnits and writeOrdinates, which lock again.
	 */
	private ReentrantLock lock = new ReentrantLock();	

	private static boolean useLastWriteTime=true;

	/**
	 * Constructor for a new object.
	 */
	public DataObserver(String name, PairedDataType type) {
		tableName = name;
		description = null;
		tableType = type;
		pairedData = null;
		useExternalDss = false;
		xValues = null;
		yValues = null;
		xPrecision = -1;
		yPrecision = -1;
		xUnits = "";
		yUnits = "";
		convertedXUnits = "";
		convertedYUnits = "";
		ordinateCount = 0;
		interpolation = InterpolationType.linear;
		// pairedData must exist before setUseDss so the file can be set, and the default pathname
		// is written only after the file is chosen. Default units come last and notify listeners.
		interpolator = createInterpolator(interpolation);
		pairedData = new HecPairedData();
		setUseDss(true, false);
		writeDefaultPathname(false);
		setDefaultUnits( ProjectDataRegistry.getSettings().getUnitSettings().getUnitSystem());
	}
	

	
	/**
	 * Constructor for a copy of another paired data object.
	 * @param other
	 */
	public DataObserver(DataObserver other, String tablename, String dssFileName) {
		super(other);
		
		tableName = tablename;
		if (other.getLabel() != null)
			description=other.getLabel();
		else
			description = "";

		tableType = other.getType();
		pairedData = new HecPairedData();
		
		xValues = null;
		yValues = null;
		xPrecision = -1;
		yPrecision = -1;
		
		HecDoubleArray xOrdinates = new HecDoubleArray();
		HecDoubleArray yOrdinates = new HecDoubleArray();

		// The ordinates are read from the other table before this record gets its file, so they
		// can be written back under the new name. The result is -1 when the other table has no
		// data.
		ordinateCount = other.readOrdinates(xOrdinates, yOrdinates);
		
		if (other.getXUnits() != null)
			xUnits = other.getXUnits();
		else
			xUnits = "";
		
		if (other.getYUnits() != null)
			yUnits = other.getYUnits();
		else 
			yUnits = "";
		
		useExternalDss = other.isUseExternalDss();
		
		interpolation = other.getInterpolation();
		interpolator = createInterpolator(interpolation);
		// An external copy keeps the other table's file and B part, so both refer to the same
		// record. An internal copy goes into dssFileName under its own table name as B part.
		if (useExternalDss)
			loadData(other.getDescription(), true, false);
		else
			loadData(dssFileName, true, false);
		pairedData.setAPart(other.getPairedData().aPart());
		if (useExternalDss)
			pairedData.setBPart(other.getPairedData().bPart());
		else
			pairedData.setBPart(tableName);
		pairedData.setCPart(other.getPairedData().cPart());
		pairedData.setDPart(other.getPairedData().dPart());
		pairedData.setEPart(other.getPairedData().ePart());
		pairedData.setFPart(other.getPairedData().fPart());

		// Only internal copies write, and only when the other table delivered values for both
		// axes.
		if (!useExternalDss && xOrdinates.isDefined() && yOrdinates.isDefined())
			writeOrdinates(xOrdinates, yOrdinates);
	}
	
	/**
	 * Constructor for a copy of another paired data object that keeps
	 * the DSS file of the other object.
	 * @param other
	 */
	public DataObserver(DataObserver other, String tablename) {
		super(other);
		
		tableName = tablename;
		if (other.getLabel() != null)
			description=other.getLabel();
		else
			description = "";

		tableType = other.getType();
		pairedData = new HecPairedData();
		
		xValues = null;
		yValues = null;
		xPrecision = -1;
		yPrecision = -1;
		
		HecDoubleArray xOrdinates = new HecDoubleArray();
		HecDoubleArray yOrdinates = new HecDoubleArray();

		ordinateCount = other.readOrdinates(xOrdinates, yOrdinates);
		
		if (other.getXUnits() != null)
			xUnits = other.getXUnits();
		else
			xUnits = "";
		
		if (other.getYUnits() != null)
			yUnits = other.getYUnits();
		else 
			yUnits = "";
		
		useExternalDss = other.isUseExternalDss();
		
		interpolation = other.getInterpolation();
		interpolator = createInterpolator(interpolation);
		// Unlike the three-argument form, the file always comes from the other table, even for an
		// internal copy.
		loadData(other.getDescription(), true, false);
		pairedData.setAPart(other.getPairedData().aPart());
		if (useExternalDss)
			pairedData.setBPart(other.getPairedData().bPart());
		else
			pairedData.setBPart(tableName);
		pairedData.setCPart(other.getPairedData().cPart());
		pairedData.setDPart(other.getPairedData().dPart());
		pairedData.setEPart(other.getPairedData().ePart());
		pairedData.setFPart(other.getPairedData().fPart());

		if (!useExternalDss && xOrdinates.isDefined() && yOrdinates.isDefined())
			writeOrdinates(xOrdinates, yOrdinates);
	}
	
	/**
	 * Creates a copy of this table that uses the given DSS file. The DSS file
	 * is created if it does not exist yet. When this table's own DSS file exists,
	 * its ordinates and units are copied into the new table.
	 *   
	 * @param dssFileName The DSS file name to associate the definition with.
	 * @return A newly constructed copy of this object. 
	 * Note that the caller is responsible for inserting the new object into the configuration.
	 */
	@Override
	public PairedData withName(String dssFileName) {
		// Opening and closing a manager creates the missing DSS file.
		if (!HecDSSFileAccess.doesDSSFileExist(dssFileName))
			new HecDataManager(dssFileName).close();

		DataObserver other = new DataObserver(getPatternName(), getType());
		other.setDescription(getLabel());
		other.loadData(dssFileName, false, false);
		other.readFrom(getPathname(), false);
		other.setEnabled(false);
		
		// When this table's own file is missing, the copy is returned with the default pathname
		// and no ordinates.
		if (!HecDSSFileAccess.doesDSSFileExist(getDescription()))
			return other;
		
		HecDoubleArray xOrdinates = new HecDoubleArray();
		HecDoubleArray yOrdinates = new HecDoubleArray();

		readOrdinates(xOrdinates, yOrdinates);

		// Units are set before writing so the new record is stored with them.
		other.setXUnits(getXUnits());
		other.setYUnits(getYUnits());

		other.writeOrdinates(xOrdinates, yOrdinates);
		
		return other;
	}
	

	/**
	 * Detaches the listeners and closes the DSS record.
	 */
	@Override
	public void initialize() {
		// A repeated call finds pairedData null; the resulting NullPointerException is swallowed.
		super.detachListeners();
		try {
			this.pairedData.close();
			this.pairedData = null;
		} catch (NullPointerException npe) {/* intentionally blank */}
	}

	/**
	 * Renames the table. For an internal record the ordinates are
	 * re-written under the new name.
	 * @param label The new table name.
	 * @see #setName(String)
	 */
	@Override
	public void setLabel(String label) {
		if (useExternalDss) {
			setName(label);
		} else {
			// this is an internal paired data object
			
			// preserve the ordinates
			HecDoubleArray xOrdinates = new HecDoubleArray();
			HecDoubleArray yOrdinates = new HecDoubleArray();
			// The ordinates must be read before clearData deletes the record, otherwise nothing
			// would be left to write under the new name.
			int countOrdinates = readOrdinates(xOrdinates, yOrdinates);
			// remove the old data, but leave the file and pathname intact.
			clearData();
			setName(label);
			// set the B part to the new table name.
			pairedData.setBPart(tableName);
			// write the ordinates, since we had cleared out the data
			if (countOrdinates > 0) {
				// A table that had no ordinates is not written again and is left without a record.
				writeOrdinates (xOrdinates, yOrdinates);
				pairedData.getPathnameList(false);
			}
		}

	}

	/**
	 * Set the table name, which can be different than the label or descriptive title.
	 * @param name New value for the table name.
	 * @see #getPatternName()
	 */
	public void setName(String name) {
		// Names are compared with the shared collator; names it treats as equal count as no
		// change, and listeners are not notified.
		if (tableName != null && name != null && DataUtil.getCollator().equals(tableName, name)) {
			// no change, so do nothing
			return;
		}
		tableName = name;
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setPathname(name);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
		// notifyModified also drops the cached ordinates.
		notifyModified();
	}

	/**
	 * Set the description of this table and notify the listeners.
	 * @param description text to place in the description field.
	 */
	@Override
	public void setDescription(String description) {
		if (this.description != null && description != null && DataUtil.getCollator().compare(this.description, description) == 0) {
			// no change, so do nothing
			return;
		}
		this.description = description;
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).onPathChanged(this.description);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
		notifyModified();
	}
	
	/**
	 * Set the X units.
	 * 
	 * @param xUnits
	 */
	private void setXUnits(String xUnits) {
		// Compared case-sensitively, unlike setUnits. convertedXUnits is not touched here.
		if (this.xUnits != null && xUnits != null && this.xUnits.compareTo(xUnits) == 0) return;
		this.xUnits = xUnits;
		if (this.pairedData != null)
			pairedData.setXUnits(xUnits);
		
		int system = unitSystemOf(xUnits);
		
		notifyUnitSystemChanged(system);
	}
	
	/**
	 * Set the Y units.
	 * @param yUnits
	 */
	private void setYUnits(String yUnits) {
		
		if (this.yUnits != null && yUnits != null && this.yUnits.compareTo(yUnits) == 0) return;
		this.yUnits = yUnits;
		if (this.pairedData != null)
			pairedData.setYUnits(yUnits);
		
		int system = unitSystemOf(yUnits);
		
		notifyUnitSystemChanged(system);

	}
	
	/**
	 * Sets the unit system of the paired data internal record.
	 * If <code>convertData</code> is set to false, then only the unit label is changed.
	 * If <code>convertData</code> is set to true, then the x and y values are converted
	 * to the new unit system.
	 *  
	 * @param xUnits X-axis units label.
	 * @param yUnits Y-axis units label.
	 * @param convertData Flag to control data unit conversion.
	 */
	public void setUnits(String xUnits, String yUnits, boolean convertData) {
		// External records are never relabelled or converted.
		if (isUseExternalDss()) return;
		lock.lock();
		try {
			// The cache must be loaded before labels or values change, because the cached values
			// are what gets written back.
			xValues = null;
			yValues = null;
			loadData();
			
			// If both labels match without regard to case, the method returns early; the finally
			// block still releases the lock.
			if (this.xUnits != null && xUnits != null && this.yUnits != null && yUnits != null && this.xUnits.compareToIgnoreCase(xUnits) == 0 && this.yUnits.compareToIgnoreCase(yUnits) == 0) return;
			// Relabel only: the numbers are written back unchanged under the new labels.
			if (convertData == false) {
				this.xUnits = xUnits;
				this.convertedXUnits = xUnits;
				this.yUnits = yUnits;
				this.convertedYUnits = yUnits;
				unitSystem = unitSystemOf(this.xUnits);
				if (unitSystem == 0)
					unitSystem = unitSystemOf(this.yUnits);
				if (ordinateCount > 0)
					writeOrdinates(new HecDoubleArray(xValues), new HecDoubleArray(yValues));
			} else {
				int sourceUnits = unitSystemOf(this.xUnits);
				if (sourceUnits == 0)
					sourceUnits = unitSystemOf(this.yUnits);
				
				int targetUnits = unitSystemOf(xUnits);
				if (targetUnits == 0)
					targetUnits = unitSystemOf(yUnits);
				
				// Area tables convert by label, since the Y unit decides the factor. Other types
				// convert by unit system, where the requested labels only pick the target system.
				if (getType().equals(PairedDataType.ELEVATION_AREA_TABLE))
					convertAreaLabels(convertedXUnits, convertedYUnits, xUnits, yUnits);
				else
					convertUnits(sourceUnits, targetUnits);
				
				// The record takes the labels of the converted values, which may differ from the
				// requested ones.
				this.xUnits = convertedXUnits;
				this.yUnits = convertedYUnits;
				
				if (ordinateCount > 0) 
					writeOrdinates(new HecDoubleArray(xValues), new HecDoubleArray(yValues));
			}
			int newUnitSystem = unitSystemOf(this.xUnits);
			if (newUnitSystem == 0) newUnitSystem = unitSystemOf(this.yUnits);
			notifyUnitSystemChanged(newUnitSystem);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Sets the DSS file of the paired data record and notifies the listeners.
	 * 
	 * @param pathname DSS file name.
	 * @param resolveRelative If true, prepend the working directory onto the file name when
	 * the file name does not have a separator char in it.
	 * @param suppressNotifications If true, refresh the cached unit system afterwards.
	 * @return An integer status code. Zero means success, negative means failure.
	 * @see HecPairedData
	 * @see #setPathnameParts(String, boolean)
	 */
	@Override
	public int loadData (String pathname, boolean resolveRelative, boolean suppressNotifications) {
		if (resolveRelative) {
			String separator = System.getProperty("file.separator");
			// A bare file name such as "project.dss" is joined to the working directory; a name
			// containing the platform separator is kept as given.
			if (pathname != null && pathname.length() > 0 && pathname.indexOf(separator) < 0) {
				pathname = FileUtil.joinPath(DataUtil.getWorkingDir(), pathname);
			}
		}
		dssFileName = pathname;
		int status = 0;
		if (this.pairedData != null) {
			// The same file, compared without case, returns 0 without notifying listeners.
			if (pairedData.DSSFileName(false).compareToIgnoreCase(pathname) == 0) {
				// the file is already set, nothing to do.
				return status;
			}
			status = this.pairedData.setDSSFileName(pathname, true);
		}
		
		// notifyPathChanged also drops the cached ordinates, so the next query reads the new file.
		notifyPathChanged(pathname);

		// getUnitSystem reloads from the new file only when the cached labels give no unit system.
		if (suppressNotifications) {
			// update the local cache (x unit, y unit, and interpolation values)
			getUnitSystem();
		}
		return status; 
	}
	
	/**
	 * Sets the DSS file and the pathname of the paired data record.
	 * @param dssFileName File name on the disk, with .dss extension.
	 * @param resolveRelative If true, prepend the working directory onto the file name when
	 * the file name does not have a separator char in it.
	 * @param pathname Pathname of the paired data, with / dividers between parts.
	 * @param suppressNotifications If true, refresh the cached unit system afterwards.
	 * @return An integer status code. A value of zero means success. A value less than zero means an error occurred.
	 * @see HecPairedData
	 * @see #setPathnameParts(String, boolean)
	 */
	@Override
	public int loadDataFromDss (String dssFileName, boolean resolveRelative, String pathname, boolean suppressNotifications) {
		if (resolveRelative) {
			String separator = System.getProperty("file.separator");
			if (dssFileName != null && dssFileName.length() > 0 && dssFileName.indexOf(separator) < 0) {
				dssFileName = FileUtil.joinPath(DataUtil.getWorkingDir(), dssFileName);
			}
		}

		this.dssFileName = dssFileName;
		int status = 0;
		if (this.pairedData != null) {
			if (pairedData.DSSFileName(false).compareToIgnoreCase(dssFileName) == 0) {
				// the file is already set.
				status = 1;
			} else {
				status = this.pairedData.setDSSFileName(dssFileName, true);
			}
		}
		
		if (status < 0)
			return -1;
		
		boolean setDssFile = false;
		if (status == 0) setDssFile = true;
		
		DSSPathname dssPath = new DSSPathname();
		dssPath.setPathname(pathname);

		// make sure that we at least have something valid
		if ((dssPath.aPart() == null || dssPath.aPart().length() <= 0)
				&& (dssPath.bPart() == null || dssPath.bPart().length() <= 0)
				&& (dssPath.fPart() == null || dssPath.fPart().length() <= 0)) {
			status = -3;
		} else if (pairedData == null) {
			status = -1;
		} else if (pairedData.pathname().compareToIgnoreCase(pathname) == 0 && status == 1) {
			// the file and the pathname are already set.
			status = 1;
		} else {
			status = this.pairedData.setPathname(dssPath.pathname());
			if (status == 0) {
				Vector vpathname = DSSPathname.parseDssPath(pathname);
				// Empty D, E and F parts are stored as a single blank, the same form that
				// writeDefaultPathname and writeOrdinates use. Only the E part's status is kept.
				if (((String)vpathname.get(3)).length() == 0) {
					this.pairedData.setDPart(" ");
				}
				if (((String)vpathname.get(4)).length() == 0) {
					status = this.pairedData.setEPart(" ");
				}
				if (((String)vpathname.get(5)).length() == 0) {
					this.pairedData.setFPart(" ");
				}
			}
		}

		// A changed file with status 1 or a failure reports the file. An unchanged file with a new
		// pathname reports the pathname, and both changed report both. Every other combination
		// returns 0 and sends nothing.
		if (status == 1 && setDssFile) {
			notifyPathChanged(dssFileName);
		} else if (status < 0 && setDssFile) { 
			notifyPathChanged(dssFileName);
		} else if (status == 0 && setDssFile == false) {
			notifyPathnameChanged(pathname);
		} else if (status == 0 && setDssFile) {
			notifyPartsChanged(dssFileName, pathname);
		} else {
			status = 0;
		}
		
		if (suppressNotifications)
			// update the local cache (x unit, y unit, and interpolation values)
			getUnitSystem();

		return status; 

	}

	/**
	 * Sets the pathname of the paired data record.
	 * @param pathname Pathname of the paired data, with / dividers between parts.
	 * @param suppressNotifications If true, refresh the cached unit system afterwards.
	 * @return An integer status code. A value of zero means success. A value less than zero means an error occurred.
	 * @see HecPairedData
	 * @see #setPathnameParts(String, boolean)
	 */
	@Override
	public int readFrom (String pathname, boolean suppressNotifications) {
		int status = 0;
		DSSPathname dssPath = new DSSPathname();
		dssPath.setPathname(pathname);

		// make sure that we at least have something valid
		if ((dssPath.aPart() == null || dssPath.aPart().length() <= 0)
				&& (dssPath.bPart() == null || dssPath.bPart().length() <= 0)
				&& (dssPath.fPart() == null || dssPath.fPart().length() <= 0)) {
			status = -3;
		} else if (pairedData == null) {
			status = -1;
		} else if (pairedData.pathname().compareToIgnoreCase(pathname) == 0) {
			// pathname is already set to this string, so do nothing.
			status = 0;
		} else {
			status = this.pairedData.setPathname(dssPath.pathname());
			if (status == 0) {
				Vector vpathname = DSSPathname.parseDssPath(pathname);
				if (((String)vpathname.get(3)).length() == 0)
					this.pairedData.setDPart(" ");
				if (((String)vpathname.get(4)).length() == 0)
					status = this.pairedData.setEPart(" ");
				if (((String)vpathname.get(5)).length() == 0)
					this.pairedData.setFPart(" ");
			}
			// Listeners get the pathname as the record stores it, after the blank parts are
			// filled.
			notifyPathnameChanged(pairedData.pathname());
		}

		
		if (suppressNotifications)
			// update the local cache (x unit, y unit, and interpolation values)
			getUnitSystem();

		return status; 
	}
	
	/**
	 * Set the pathname parts, but not the DSS file.
	 * 
	 * @param pathname raw DSS pathname string, using / as a divider.
	 * @param suppressNotifications If true, refresh the cached unit system afterwards.
	 * 
	 */
	public int setPathnameParts (String pathname, boolean suppressNotifications) {

		DSSPathname dssPath;
		// Starts from the current pathname when a record exists, otherwise from an empty one, and
		// hands the result to readFrom.
		if (pairedData != null)
			dssPath = new DSSPathname(pairedData.pathname());
		else
			dssPath = new DSSPathname();
		
		dssPath.setPathnameParts(pathname);
		
		int status = readFrom(dssPath.pathname(), suppressNotifications);
		
		return status;
	}


	/**
	 * Count the number of fields that are invalid for this table.
	 * This is used to quickly determine if the table has been set properly.
	 * Tables that return a nonzero value are considered unuseable.
	 * @return A nonzero value means the table has invalid contents.
	 */
	public int countInvalidFields() {
		// Every check runs and each posts its own error, so one table can produce several
		// messages. The label checked is the C part, and the unit checks may load the record to
		// find the labels.
		int countInvalid = 0;
		if (isValid() == false) countInvalid ++;
		if (validateTableLabel(getPairedData().cPart()) == false) countInvalid++;
		if (validateXUnits(getXUnits()) == false) countInvalid++;
		if (validateYUnits(getYUnits()) == false) countInvalid++;
		if (hasUndefinedValues() == true) countInvalid ++;
		return countInvalid;
	}
	

	/**
	 * Only 1 selects US units; 0, 2 or any other value gives metric. Types not listed keep their
	 * current labels. Each call goes through setXUnits or setYUnits and notifies listeners.
	 */
	private void setDefaultUnits(int unitSystem) {
		if (unitSystem == 1) {
			if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
				this.setXUnits("MI2");
				this.setYUnits("");
			} else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
				this.setXUnits("DEGF-D");
				this.setYUnits("IN/DEG-D");
			} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
				this.setXUnits("DEGF-D");
				this.setYUnits("IN/DEG-D");
			} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				this.setXUnits("IN");
				this.setYUnits("%");
			} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("FT");
			} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("ACRE");
			} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("CFS");
			} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
				this.setXUnits("FT");
				this.setYUnits("IN/DAY");
			} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("ACRE-FT");
			} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("FT");
			} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("FT");
			} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
				this.setXUnits("CFS");
				this.setYUnits("HR");
			} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
				this.setXUnits("CFS");
				this.setYUnits("HR");
			} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
				this.setXUnits("CFS");
				this.setYUnits("CFS");
			} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
				this.setXUnits("HR");
				this.setYUnits("IN");
			} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
				this.setXUnits("IN");
				this.setYUnits("IN/DAY");
			} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
				this.setXUnits("FT");
				this.setYUnits("CFS");
			} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
				this.setXUnits("ACRE-FT");
				this.setYUnits("CFS");
			} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
				this.setXUnits("%");
				this.setYUnits("%");
			} else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
				this.setXUnits("");
				this.setYUnits("");
			} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
				this.setXUnits("DEG F");
				this.setYUnits("IN/DAY");
			}
		} else {
			// default to metric values for undefined unit systems.
			if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
				this.setXUnits("KM2");
				this.setYUnits("");
			} else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
				this.setXUnits("DEGC-D");
				this.setYUnits("MM/DEG-D");
			} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
				this.setXUnits("DEGC-D");
				this.setYUnits("MM/DEG-D");
			} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				this.setXUnits("MM");
				this.setYUnits("%");
			} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("M");
			} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("THOU M2");
			} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("M3/S");
			} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
				this.setXUnits("M");
				this.setYUnits("MM/DAY");
			} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("THOU M3");
			} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("M");
			} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("M");
			} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
				this.setXUnits("M3/S");
				this.setYUnits("HR");
			} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
				this.setXUnits("M3/S");
				this.setYUnits("HR");
			} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
				this.setXUnits("M3/S");
				this.setYUnits("M3/S");
			} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
				this.setXUnits("HR");
				this.setYUnits("MM");
			} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
				this.setXUnits("MM");
				this.setYUnits("MM/DAY");
			} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
				this.setXUnits("M");
				this.setYUnits("M3/S");
			} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
				this.setXUnits("THOU M3");
				this.setYUnits("M3/S");
			} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
				this.setXUnits("%");
				this.setYUnits("%");
			} else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
				this.setXUnits("");
				this.setYUnits("");
			} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
				this.setXUnits("DEG C");
				this.setYUnits("MM/DAY");
			}
		}
		
	}

	private boolean validateXUnits(String xUnits) {
		boolean validXUnits = true;
		// Labels are trimmed and upper-cased first, so "ft" passes as "FT" does. Types not listed
		// accept any X label.
		String locX = xUnits.trim().toUpperCase();
		if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
			if (locX.compareTo("MI2") != 0 && locX.compareTo("KM2") != 0)
			validXUnits = false;
		} else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
			if (locX.compareTo("DEGF-D") != 0 && locX.compareTo("DEGF-DAY") != 0 && locX.compareTo("DEGC-D") != 0 && locX.compareTo("DEGC-DAY") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
			if (locX.compareTo("DEGF-D") != 0 && locX.compareTo("DEGF-DAY") != 0 && locX.compareTo("DEGC-D") != 0 && locX.compareTo("DEGC-DAY") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
			validXUnits = locX.equals("HR") || locX.equals("HOUR");
		} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			validXUnits = locX.equals("FT") || locX.equals("M");
		} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
			validXUnits = locX.equals("FT") || locX.equals("M");
		} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
			if (locX.compareTo("CFS") != 0 && locX.compareTo("M3/S") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
			if (locX.compareTo("CFS") != 0 && locX.compareTo("M3/S") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
			if (locX.compareTo("CFS") != 0 && locX.compareTo("M3/S") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			if (locX.compareTo("%") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
			// any X units are accepted
		} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
			if (locX.compareTo("IN") != 0 && locX.compareTo("MM") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
			if (locX.compareTo("FT") != 0 && locX.compareTo("M") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			if (locX.compareTo("ACRE-FT") != 0 && locX.compareTo("AC-FT") != 0 && locX.compareTo("THOU M3") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
			if (locX.compareTo("DEG F") != 0 && locX.compareTo("DEG C") != 0)
				validXUnits = false;
		} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
			if (locX.compareTo("IN") != 0 && locX.compareTo("MM") != 0)
				validXUnits = false;
		}
		if (validXUnits == false) {
			Object[] objErr = { locX, this.tableName, tableType.toString() };
			ErrorProcessor.notifyError(12463, objErr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return validXUnits;
	}

	private boolean validateYUnits(String yUnits) {
		boolean validUnits = true;
		// ATI rates match by prefix, so "IN/DEG-DAY" passes as well as "IN/DEG-D". A probability
		// distribution needs an empty Y label.
		String locY = yUnits.trim().toUpperCase();
		if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
			String uY = locY.toUpperCase();
			if (uY.startsWith("IN/DEG-D") == false && uY.startsWith("MM/DEG-D") == false)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
			String uY = locY.toUpperCase();
			if (uY.startsWith("IN/DEG-D") == false && uY.startsWith("MM/DEG-D") == false)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			if (locY.compareTo("FT") != 0 && locY.compareTo("M") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
			validUnits = locY.equals("IN") || locY.equals("MM");
		} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
			// Area Y units may be ACRE, THOU M2, M2, or any label the unit parser reads as square
			// feet.
			validUnits = locY.equals("ACRE") || locY.equals("THOU M2") || isSquareFoot(locY) || locY.equals("M2");
		} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
			if (locY.compareToIgnoreCase("CFS") != 0 && locY.compareToIgnoreCase("M3/S") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
			if (locY.compareTo("IN") != 0 && locY.compareTo("MM") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
			if (locY.compareTo("AC-FT") != 0 && locY.compareTo("ACRE-FT") != 0 && locY.compareTo("THOU M3") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			validUnits = locY.equals("FT") || locY.equals("M");
		} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
			validUnits = locY.equals("FT") || locY.equals("M");
		} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
			if (locY.compareTo("CFS") != 0 && locY.compareTo("M3/S") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
			if (locY.compareTo("HR") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
			if (locY.compareTo("HR") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			if (locY.compareTo("%") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
			if (locY.length() > 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
			if (locY.compareTo("IN") != 0 && locY.compareTo("MM") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
			if (locY.compareTo("CFS") != 0 && locY.compareTo("M3/S") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			if (locY.compareTo("CFS") != 0 && locY.compareTo("M3/S") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
			if (locY.compareTo("IN") != 0 && locY.compareTo("MM") != 0)
				validUnits = false;
		} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
			if (locY.compareTo("%") != 0 && locY.equals("PERCENT") == false)
				validUnits = false;
		}
		
		if (validUnits == false) {
			Object[] objErr = { locY, this.tableName, tableType.toString() };
			ErrorProcessor.notifyError(12463, objErr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		
		return validUnits;
	}

	private boolean validateTableLabel(String tableLabel) {
		boolean validLabel = true;
		String locLabel = tableLabel.toUpperCase();
		// An empty label always passes. Otherwise the label must contain either keyword of its
		// type; an elevation-area table accepts "ELEVATION" or "SURFACE AREA" but not "VOLUME".
		// Types not listed accept any label.
		if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("AREA") < 0) {
					if (locLabel.indexOf("FACTOR") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ATI") < 0) {
					if (locLabel.indexOf("COLD") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ATI") < 0) {
					if (locLabel.indexOf("MELT") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("DIST") < 0) {
					if (locLabel.indexOf("ELEV") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("AREA") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("CONV") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("EVAP") < 0)
					validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("STOR") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("PERIM") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("ELEV") < 0) {
					if (locLabel.indexOf("WIDTH") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("FLOW") < 0) {
					if (locLabel.indexOf("DIV") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("FLOW") < 0) {
					if (locLabel.indexOf("LAG") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("FLOW") < 0) {
					if (locLabel.indexOf("K") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("DUR") < 0) {
					if (locLabel.indexOf("PRECIP") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("PRECIP") < 0) {
					if (locLabel.indexOf("EVAP") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("S-GRAPH") < 0) {
					if (locLabel.indexOf("PERCENT") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("CUMULATIVE") < 0) {
					if (locLabel.indexOf("PROBABILITY") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("STAGE") < 0) {
					if (locLabel.indexOf("FLOW") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("STOR") < 0) {
					if (locLabel.indexOf("FLOW") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("TEMP") < 0) {
					if (locLabel.indexOf("EVAP") < 0)
						validLabel = false;
				}
			}
		} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
			if (locLabel.trim().length() > 0) {
				if (locLabel.indexOf("DIAMETER") < 0) {
					if (locLabel.indexOf("PERCENT") < 0)
						validLabel = false;
				}
			}
		}
		if (validLabel == false) {
			Object[] objErr = { tableLabel, tableType.toString() };
			ErrorProcessor.notifyError(12461, objErr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return validLabel;
	}
	
	/**
	 * Sets a true or a false flag to dicatate if the referenced DSS file is used
	 * or if an internal DSS file is used. If an internal DSS file is used, the file
	 * name contains the project directory. This function recognizes the strings
	 * YES and NO, but is not case-sensitive. 
	 * @param dssFlag String value to set a flag to use referenced DSS file or if an internal
	 * DSS file is used.
	 */
	public void parseUseExternalDss(String dssFlag) {
		// Any value other than YES or NO is ignored and leaves the flag as it was.
		if (dssFlag.compareToIgnoreCase("YES") == 0) setEnabled(true);
		else if (dssFlag.compareToIgnoreCase("NO") == 0) setEnabled(false);
	}
	

	/**
	 * Sets whether the record refers to an external DSS file. Switching to an
	 * internal record points it at the project DSS file and writes the default pathname.
	 * @param useExternal Boolean value for whether this DSS should read data from an external DSS (true) or not (false).
	 */
	@Override
	public void setEnabled(boolean useExternal) {
		
		// see if the value is the same as before.
		if (this.useExternalDss == useExternal) return;
		// Switching to internal points the record at the project-named DSS file in the project
		// directory and resets the pathname. Switching to external keeps the current file and
		// pathname.
		this.useExternalDss = useExternal;
		
		if (!this.useExternalDss) {
			String safeName = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
			loadData(FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), safeName), true, false);
			writeDefaultPathname(true);
		}
		notifyUseExternalChanged();
	}
	
	@Override
	public String getPatternName() {
		return tableName;
	}
	@Override
	public String getLabel() {
		return description;
	}
	@Override
	public PairedDataType getType() {
		return tableType;
	}
	@Override
	public boolean isUseExternalDss() {
		return useExternalDss;
	}
	
	@Override
	public boolean isValid() {
		boolean validData = true;
		String dssFilenm = null;
		String dssPathname = null;
		if (pairedData != null) {
			dssFilenm = pairedData.DSSFileName(false);
			dssPathname = pairedData.pathname();
		}

		// Valid means that a file name and pathname are set, the file exists and the record is in
		// it. Any failure posts one error naming the pathname, file, table and type.
		if (dssFilenm == null || dssFilenm.length() < 1) {
			validData = false;
		} else 	if (dssPathname == null || dssPathname.length() < 1) {
			validData = false;
		} else {
			if (HecDSSFileAccess.doesDSSFileExist(dssFilenm) == false) {
				validData = false;
			} else {
				HecDSSUtilities dssutil = new HecDSSUtilities();
				dssutil.setDSSFileName(dssFilenm);
				DSSPathname dssPath = new DSSPathname(dssPathname);
				if (dssutil.recordExists(dssPath.toString()) == false)
					validData = false;
			}
		}
		
		if (!validData) {
			Object[] objErr = new Object[4];
			objErr[0] = this.getPathname();
			objErr[1] = this.dssFileName;
			objErr[2] = this.tableName;
			objErr[3] = this.getType().toString();
			ErrorProcessor.notifyError(12466, objErr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		
		return validData;
	}
	
	@Override
	public HecTime getTimeStamp() {
		// Returns the later of the parent's last-modified time and the DSS write time; an
		// undefined parent time takes the DSS time. A missing record or a ModelException leaves
		// the parent time.
		HecTime parentTimestamp = getLastModified();
		try{
			if(useLastWriteTime){
				HecTime dssFileTimestamp = new HecTime(10);
				dssFileTimestamp.set(pairedData.getLastWriteTime());
				if(!parentTimestamp.isDefined())
					parentTimestamp.set(dssFileTimestamp);
				else if(dssFileTimestamp.isDefined() && dssFileTimestamp.greaterThan(parentTimestamp))
					parentTimestamp.set(dssFileTimestamp);
			}
		}catch(NullPointerException | ModelException npe){
			// intentional blank
		}
		return parentTimestamp;
	}
	
	@Override
	public String getDescription() {
		return dssFileName;
	}
	@Override
	public String getPathname() {
		String pathname = "";
		if (pairedData != null)
			pathname = pairedData.pathname();
		return pathname;
	}
	public String getXUnits() {
		lock.lock();
		try {
			// The record is loaded only while no label is known.
			if (xUnits != null && xUnits.length() > 0) return xUnits;
			loadData();
			return xUnits;
		} finally {
			lock.unlock();
		}
	}
	public String getYUnits() {
		lock.lock();
		try {
			if (yUnits != null && yUnits.length() > 0) return yUnits;
			loadData();
			return yUnits;
		} finally {
			lock.unlock();
		}
	}
	@Override
	public int getUnitSystem() {
		lock.lock();
		try {
			// Cached labels answer first. The record is read only when neither label gives a known
			// system, and 0 is returned when it still gives none.
			int xUnitSystem = unitSystemOf(xUnits);
			if (xUnitSystem == 0) xUnitSystem = unitSystemOf(yUnits);
			if (xUnitSystem != 0) return xUnitSystem;
			
			loadData();
			xUnitSystem = unitSystemOf(xUnits);
			if (xUnitSystem == 0) xUnitSystem = unitSystemOf(yUnits);

			return xUnitSystem;
		} finally {
			lock.unlock();
		}
	}
	
	public InterpolationType getInterpolation() {
		return interpolation;
	}
	public HecPairedData getPairedData() {
		return pairedData;
	}

	public boolean hasUndefinedValues() {
		boolean isUndefined = false;
		lock.lock();
		try {
			// A table that cannot be loaded or has no ordinates counts as undefined, without
			// posting the error below.
			if (!loadData())
				return true;

			// validate the data
			for (int i = 0; i < xValues.length; ++i) {
				// -3.4028234663852886E38 is the undefined marker used throughout this class;
				// writeOrdinates pads with it.
				if (xValues[i] == -3.4028234663852886E38) {
					isUndefined = true;
					break;
				}
			}
			for (int i = 0; i < yValues.length; ++i) {
				if (yValues[i] == -3.4028234663852886E38) {
					isUndefined = true;
					break;
				}
			}
			
			if (isUndefined) {
				Object[] objErr = new Object[1];
				objErr[0] = this.getPatternName();
				ErrorProcessor.notifyError(12468, objErr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}

			return isUndefined;
		} finally {
			lock.unlock();
		}
	}
	
	public boolean isMonotonic(int xMonotonic, int yMonotonic) {
		if (pairedData == null) return false;
		
		lock.lock();
		try {
			if (!loadData())
				return false;
	
			// Code 1 means non-decreasing and 2 strictly increasing; any other code skips that
			// axis. For example, 1, 2, 2, 3 passes code 1 but fails code 2. No record or no data
			// gives false.
			boolean monotonic = true;
			// 1 = increasing, 2 = strictly increasing
			if (xMonotonic == 1) {
				for (int i = 1; i < xValues.length; ++i) {
					if (xValues[i-1] > xValues[i]) {
						monotonic = false;
						break;
					}
				}
			} else if (xMonotonic == 2){
				for (int i = 1; i < xValues.length; ++i) {
					if (xValues[i-1] >= xValues[i]) {
						monotonic = false;
						break;
					}
				}
			}
			if (yMonotonic == 1) {
				for (int i = 1; i < yValues.length; ++i) {
					if (yValues[i-1] > yValues[i]) {
						monotonic = false;
						break;
					}
				}
			} else if (yMonotonic == 2){
				for (int i = 1; i < yValues.length; ++i) {
					if (yValues[i-1] >= yValues[i]) {
						monotonic = false;
						break;
					}
				}
			}
			
			return monotonic;
		} finally {
			lock.unlock();
		}
	}

	public double interpolateY(double x, int xUnitSystem) {
		lock.lock();
		try {
	    	// The undefined value -3.4028234663852886E38 is both the result when there is no data
	    	// and an accepted input meaning no x.
	    	if (!loadData() || x == -3.4028234663852886E38)
				return -3.4028234663852886E38;
	
			// The cache is converted to the caller's system first, so x must be given in
			// xUnitSystem. The cache stays converted for later calls until it is cleared.
			if (unitSystem != xUnitSystem) 
				convertUnits(unitSystem, xUnitSystem);
			
			// Avoid extrapolation error checks when x is basically equal to the min or max value.

	        // Do not allow extrapolation beyond the end points.
	        if (x < xValues[0]) {
	        	// The first and last values are taken as the X range, so xValues must be
	        	// ascending. An x within 1e-05 of an end returns that end's Y exactly, e.g. x =
	        	// 9.999995 with xValues[0] = 10. A wider miss posts a warning and returns the
	        	// undefined value.
	        	if (Math.abs(x - xValues[0]) < 1e-05)
	        		return yValues[0];
	        	
	    		Object[] errArgs = new Object[3];
	    		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
	    		df.setMaximumFractionDigits(4);
	    		errArgs[0] = df.format(x);
	    		errArgs[1] = df.format(xValues[0]);
	    		errArgs[2] = this.tableName;
	    		ErrorProcessor.notifyError(12464, errArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    		return -3.4028234663852886E38;
	        } else if (x > xValues[xValues.length-1]) {
	        	if (Math.abs(x - xValues[xValues.length-1]) < 1e-05)
	        		return yValues[xValues.length-1];

	    		Object[] errArgs = new Object[3];
	    		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
	    		df.setMaximumFractionDigits(4);
	    		errArgs[0] = df.format(x);
	    		errArgs[1] = df.format(xValues[xValues.length-1]);
	    		errArgs[2] = this.tableName;
	    		ErrorProcessor.notifyError(12465, errArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    		return -3.4028234663852886E38;
	        }
	        
	        try {
	        	// The function is rebuilt on every call. An interpolator that rejects the data
	        	// throws MathIllegalArgumentException, which ends in the undefined value;
	        	// SplineInterpolator, for example, rejects fewer than three points.
	        	UnivariateFunction func = interpolator.interpolate(xValues, yValues);
	        	return func.value(x);
	        } catch (MathIllegalArgumentException ex) {}
	        
			return -3.4028234663852886E38;			
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Return the interpolated y value for the specified x value and units,
	 * converting area values into the given unit label.
	 * 
	 * @param xValue The x value for which to return the interpolated y value.
	 * @param xUnitName The units for the value. if invalid, the result is not meaningful.
	 * @return The interpolated value. Undefined (-3.4E38)
	 * if the specified units are not valid.
	 *  
	 */
	public double interpolateYInUnits(double xValue, String xUnitName) {
		// The label names the area unit wanted for the result. Its unit system is also taken as
		// the system of xValue.
		xUnitName = xUnitName.toLowerCase().trim();
		int xUnitSystem = unitSystemOf(xUnitName);
		double yValue = interpolateY(xValue, xUnitSystem);

		// no interpolated value to convert, so return undefined.
		if (yValue == -3.4028234663852886E38)
			return yValue;

		String yUnits = getYUnits();
		
		// no need to convert if the units are the same or the Y units are not defined.
		if (yUnits == null || yUnits.length() == 0 || yUnits.toLowerCase().equals(xUnitName))
			return yValue;
		
		// convert between the area units, based on the converted Y units.
		String curYUnits = convertedYUnits.toLowerCase();
		
		if (xUnitName.equals("acre")) {
			if (isSquareFoot(curYUnits)) {
				yValue *= HecDataConversion.conversionFactor(210, 211);
			} else if (curYUnits.equals("thou m2")) {
				// THOU M2 values are first scaled by 1000 to square metres.
				yValue = yValue * 1000.0d * HecDataConversion.conversionFactor(110, 211);
			} else if (curYUnits.equals("m2")) {
				yValue *= HecDataConversion.conversionFactor(110, 211);
			}
		} else if (isSquareFoot(xUnitName)) {
			if (curYUnits.equals("acre")) {
				yValue *= HecDataConversion.conversionFactor(211, 210);
			} else if (curYUnits.equals("thou m2")) {
				yValue = yValue * 1000d * HecDataConversion.conversionFactor(110, 210);
			} else if (curYUnits.equals("m2")) {
				yValue *= HecDataConversion.conversionFactor(110, 210);
			}
		} else if (xUnitName.equals("thou m2")) {
			if (curYUnits.equals("acre")) {
				yValue *= HecDataConversion.conversionFactor(211, 110);
				yValue *= 0.001d;
			} else if (isSquareFoot(curYUnits)) {
				yValue *= HecDataConversion.conversionFactor(210, 110);
				yValue *= 0.001d;
			} else if (curYUnits.equals("m2")) {
				yValue *= 0.001d;
			}
		} else if (xUnitName.equals("m2")) {
			if (curYUnits.equals("acre")) {
				yValue *= HecDataConversion.conversionFactor(211, 110);
			} else if (isSquareFoot(curYUnits)) {
				yValue *= HecDataConversion.conversionFactor(210, 110);
			} else if (curYUnits.equals("thou m2")) {
				yValue *= 1000.0d;
			}
		} else {
			// Labels other than acre, square foot, thou m2 and m2 give the undefined value even
			// though the interpolation succeeded.
			return -3.4028234663852886E38;
		}
		return yValue;
	}
	
	public double interpolateX(double y, int yUnitSystem) {
		lock.lock();
		try {
			if (!loadData())
	    		return -3.4028234663852886E38;
			
			if (unitSystem != yUnitSystem) 
				convertUnits(unitSystem, yUnitSystem);

	        // Do not allow extrapolation beyond the end points.
	        if (y < yValues[0]) {
	        	// The inverse lookup needs ascending Y values and uses the same 1e-05 tolerance at
	        	// the ends.
	        	if (Math.abs(y - yValues[0]) < 1e-05)
	        		return xValues[0];
	        	
	    		Object[] errArgs = new Object[3];
	    		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
	    		df.setMaximumFractionDigits(4);
	    		errArgs[0] = df.format(y);
	    		errArgs[1] = df.format(yValues[0]);
	    		errArgs[2] = this.tableName;
	    		ErrorProcessor.notifyError(12464, errArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    		return -3.4028234663852886E38;
	        } else if (y > yValues[yValues.length-1]) {
	        	if (Math.abs(y - yValues[yValues.length-1]) < 1e-05)
	        		return xValues[yValues.length-1];
	        	
	    		Object[] errArgs = new Object[3];
	    		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
	    		df.setMaximumFractionDigits(4);
	    		errArgs[0] = df.format(y);
	    		errArgs[1] = df.format(yValues[yValues.length-1]);
	    		errArgs[2] = this.tableName;
	    		ErrorProcessor.notifyError(12465, errArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    		return -3.4028234663852886E38;
	        }
	        
	        try {
	        	// X and Y are swapped for the interpolator, so Y serves as the independent axis.
	        	UnivariateFunction func = interpolator.interpolate(yValues, xValues);
	        	return func.value(y);
	        } catch (MathIllegalArgumentException ex) {}

	        return -3.4028234663852886E38;
		} finally {
			lock.unlock();
		}
	}
	
	public double getMinX(int unitSystem) {
		lock.lock();
		try {
			if (!loadData())
		    	return -3.4028234663852886E38;
			// The minimum and maximum are the first and last cached values, so ascending data is
			// assumed. The cache is converted to the requested system first and stays converted.
			if (this.unitSystem != unitSystem) 
				convertUnits(this.unitSystem, unitSystem);

			return xValues[0];
		} finally {
			lock.unlock();
		}
	}
	public double getMinY(int unitSystem) {
		lock.lock();
		try {
			if (!loadData())
		    	return -3.4028234663852886E38;
			if (this.unitSystem != unitSystem) 
				convertUnits(this.unitSystem, unitSystem);

			return yValues[0];
		} finally {
			lock.unlock();
		}
	}
	public double getMaxX(int unitSystem) {
		lock.lock();
		try {
			if (!loadData())
		    	return -3.4028234663852886E38;
			if (this.unitSystem != unitSystem) 
				convertUnits(this.unitSystem, unitSystem);

			return xValues[xValues.length-1];
		} finally {
			lock.unlock();
		}
	}
	/** The y value of the last ordinate, in the unit system given. */
	public double getLastY(int unitSystem) {
		return getMaxY(unitSystem);
	}

	public double getMaxY(int unitSystem) {
		lock.lock();
		try {
			if (!loadData())
		    	return -3.4028234663852886E38;
			if (this.unitSystem != unitSystem) 
				convertUnits(this.unitSystem, unitSystem);

			return yValues[yValues.length-1];
		} finally {
			lock.unlock();
		}
	}
	
	public PairedValues toPairedValues(int unitSystem) {
		PairedValues pv = new PairedValues();
		lock.lock();
		try {
			// With no data the result is an empty PairedValues.
			if (!loadData())
				return pv;
			if (this.unitSystem != unitSystem) 
				convertUnits(this.unitSystem, unitSystem);
			
			for (int i = 0; i < ordinateCount; ++i) {
				pv.addPair(xValues[i], yValues[i]);
			}
			return pv;
		} finally {
			lock.unlock();
		}
	}
	
	public int getXCount() {
		lock.lock();
		try {
			// Returns 0 when nothing can be loaded.
			if (!loadData())
				return 0;
			
			return xValues.length;
		} finally {
			lock.unlock();
		}
	}

	public int getYCount() {
		lock.lock();
		try {
			if (!loadData())
				return 0;
			
			return yValues.length;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads values from the DSS record and caches the data locally.
	 * @return true if at least one ordinate is available.
	 */
	private boolean loadData() {
		// The lock is reentrant, so public methods that already hold it can call this.
		lock.lock();
		try {
			if (pairedData == null)
				return false;
			
			// A cache with values on both axes is returned as is, whatever unit system it was
			// converted into.
			if (xValues != null && xValues.length > 0) {
				if (yValues != null && yValues.length > 0) 
					return true;
			}
			
			PairedDataContainer pdc = new PairedDataContainer();
			this.pairedData.read(pdc);
	
			ordinateCount = pdc.numberOrdinates;
	
			xValues = null;
			if (ordinateCount > 0) {
				xValues = Arrays.copyOf(pdc.xOrdinates, ordinateCount);
				xPrecision = pdc.xprecision;
			}
			// Labels are replaced only by non-empty labels from the record, so a record without
			// units keeps the labels set locally.
			if (pdc.xunits.length() > 0) {
				xUnits = pdc.xunits;
				convertedXUnits = pdc.xunits;
			}
			
			yValues = null;
			if (ordinateCount > 0) {
				// Only the first curve of the record is used.
				yValues = Arrays.copyOf(pdc.yOrdinates[0], ordinateCount);
				yPrecision = pdc.yprecision;
			}
			if (pdc.yunits.length() > 0) {
				yUnits = pdc.yunits;
				convertedYUnits = pdc.yunits;
			}
			
			// The cache's unit system comes from the X label and falls back to the Y label; 0
			// means neither is recognised.
			unitSystem = unitSystemOf(xUnits);
			if (unitSystem == 0)
				unitSystem = unitSystemOf(yUnits);
			
			// A record without ordinates still refreshes the labels and unit system, but it
			// reports false and both arrays stay null.
			if (ordinateCount < 1)
				return false;
			
			return true;
		} finally {
			lock.unlock();
		}
	}
	

	/**
	 * Determine what system of units is used based on the unit label.
	 * 
	 * @param unitLabel The units label.
	 * @return The unit system, 0 when it is unknown.
	 */
	public static int unitSystemOf(String unitLabel) {
		// MI2 gives 1 and KM2 gives 2 when the library does not recognise them, so area-reduction
		// tables still get a unit system.
		int unitSystem = HecDataConversion.getUnitSystem(unitLabel);
		// fall back for square miles and square kilometers.
		if (unitSystem == 0) {
			if (unitLabel.equalsIgnoreCase("MI2"))
				unitSystem = 1;
			else if (unitLabel.equalsIgnoreCase("KM2"))
				unitSystem = 2;
		}
		return unitSystem;
	}

	/**
	 * Convert the X and Y values of the paired data table from one unit system to another.
	 * @param fromUnits - Source unit system.
	 * @param toUnits - Target unit system.
	 */
	private void convertUnits(int fromUnits, int toUnits) {
		lock.lock();
		try {
			// The early return compares the cached system, not fromUnits, with the target, so a
			// second call for the same target leaves the converted cache alone. Each table type
			// handles only the pairs 1 to 2 and 2 to 1 (1 gives the US labels such as FT and CFS,
			// 2 the metric ones). For any other pair the values stay as they are, while unitSystem
			// is still set to toUnits at the end.
			if (unitSystem == toUnits) return;

			if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
				if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					// Metric to US divides by the US-to-metric factor instead of asking for the
					// reverse conversion, so both directions use one factor. Only X is converted,
					// since the Y factor carries no units.
					double factor = 1.0 / HecDataConversion.conversionFactor(212, 112);
					for (int i = 0; i < dblValues.length; ++i) dblValues[i] *= factor;

					xValues = dblValues;
					convertedXUnits = "MI2";
				} else if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 212, 112);
					xValues = dblValues;
					convertedXUnits = "KM2";
				}
			} else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X Values
					for (int i = 0; i < xValues.length; ++i) xValues[i] *= (5d / 9d);
					convertedXUnits = "DEGC-DAY";
					// Y Values
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= 45.72;
					convertedYUnits = "MM/DEG-D";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					for (int i = 0; i < xValues.length; ++i) xValues[i] *= 1.8;
					convertedXUnits = "DEGF-D";
					// Y Values
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= 0.021872265966754158;
					convertedYUnits = "IN/DEG-D";
				}
			} else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X Values
					for (int i = 0; i < xValues.length; ++i) xValues[i] *= (5d / 9d);
					convertedXUnits = "DEGC-DAY";
					// Y Values
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= 45.72;
					convertedYUnits = "MM/DEG-D";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					for (int i = 0; i < xValues.length; ++i) xValues[i] *= 1.8;
					convertedXUnits = "DEGF-D";
					// Y Values
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= 0.021872265966754158;
					convertedYUnits = "IN/DEG-D";
				}
			} else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					xValues = dblValues;
					convertedXUnits = "MM";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					xValues = dblValues;
					convertedXUnits = "IN";
				}
			} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					yValues = dblValues;
					convertedYUnits = "M";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					yValues = dblValues;
					convertedYUnits = "FT";
				}
			} else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					// no change The X units are HRS in both systems.
					// Y Values
					double[] dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					yValues = dblValues;
					convertedYUnits = "MM";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X values
					// no change The X units are HRS in both systems.
					// Y Values
					double[] dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					yValues = dblValues;
					convertedYUnits = "IN";
				}
			} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
				String oldX = convertedXUnits;
				String oldY = convertedYUnits;
				String newX = "";
				String newY = "";
				// Need to check both x and y units to correctly convert area
				if (fromUnits == 2 && toUnits == 2) {
					newX = "M";
					if (oldY.equals("M2"))
						newY = "THOU M2";
					else
						newY = "M2";
				} else if (fromUnits == 2 && toUnits == 1) {
					newX = "FT";
					if (oldY.equalsIgnoreCase("THOU M2"))
						newY = "ACRE";
					else
						newY = "FT2";
				} else if (fromUnits == 1 && toUnits == 1) {
					newX = "FT";
					if (isSquareFoot(oldY))
						newY = "ACRE";
					else
						newY = "FT2";
				} else if (fromUnits == 1 && toUnits == 2) {
					newX = "M";
					if (isAcre(oldY))
						newY = "THOU M2";
					else
						newY = "M2";
				}
				// Labels are converted only when both targets were chosen, which holds for the
				// four handled pairs; any other pair leaves the cache unchanged.
				if (newX.isEmpty() == false && newY.isEmpty() == false)
					convertAreaLabels(oldX, oldY, newX, newY);
			} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					yValues = dblValues;
					convertedYUnits = "M3/S";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					yValues = dblValues;
					convertedYUnits = "CFS";
				}
			} else if (tableType.equals(PairedDataType.ELEVATION_EVAPORATION)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					yValues = dblValues;
					convertedYUnits = "MM/DAY";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					yValues = dblValues;
					convertedYUnits = "IN/DAY";
				}
			} else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					yValues = dblValues;
					convertedYUnits = "M";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					yValues = dblValues;
					convertedYUnits = "FT";
				}
			} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 222, 122);
					yValues = dblValues;
					convertedYUnits = "THOU M3";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 122, 222);
					yValues = dblValues;
					convertedYUnits = "ACRE-FT";
				}
			} else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					yValues = dblValues;
					convertedYUnits = "M";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					yValues = dblValues;
					convertedYUnits = "FT";
				}
			} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					xValues = dblValues;
					convertedXUnits = "M3/S";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					yValues = dblValues;
					convertedYUnits = "M3/S";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					xValues = dblValues;
					convertedXUnits = "CFS";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					yValues = dblValues;
					convertedYUnits = "CFS";
				}
			} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					xValues = dblValues;
					convertedXUnits = "M3/S";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					xValues = dblValues;
					convertedXUnits = "CFS";
				}
			} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					xValues = dblValues;
					convertedXUnits = "M3/S";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					xValues = dblValues;
					convertedXUnits = "CFS";
				}
			} else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			} else if (tableType.equals(PairedDataType.PRECIP_EVAPORATION)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					xValues = dblValues;
					convertedXUnits = "MM";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					yValues = dblValues;
					convertedYUnits = "MM/DAY";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					xValues = dblValues;
					convertedXUnits = "IN";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					yValues = dblValues;
					convertedYUnits = "IN/DAY";
				}
			} else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 200, 100);
					xValues = dblValues;
					convertedXUnits = "M";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					yValues = dblValues;
					convertedYUnits = "M3/S";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 100, 200);
					xValues = dblValues;
					convertedXUnits = "FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					yValues = dblValues;
					convertedYUnits = "CFS";
				}
			} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
				if (fromUnits == 2 && toUnits == 1) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 122, 222);
					xValues = dblValues;
					convertedXUnits = "ACRE-FT";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 120, 220);
					yValues = dblValues;
					convertedYUnits = "CFS";
				} else if (fromUnits == 1 && toUnits == 2) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 222, 122);
					xValues = dblValues;
					convertedXUnits = "THOU M3";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 220, 120);
					yValues = dblValues;
					convertedYUnits = "M3/S";
				}
			} else if (tableType.equals(PairedDataType.TEMPERATURE_EVAPORATION)) {
				if (fromUnits == 1 && toUnits == 2) {
					// X values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 230, 130);
					xValues = dblValues;
					convertedXUnits = "DEG C";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 201, 101);
					yValues = dblValues;
					convertedYUnits = "MM/DAY";
				} else if (fromUnits == 2 && toUnits == 1) {
					// X Values
					double[] dblValues = Arrays.copyOf(xValues, xValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 130, 230);
					xValues = dblValues;
					convertedXUnits = "DEG F";
					// Y Values
					dblValues = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertDoubleUnits(dblValues, dblValues.length, 101, 201);
					yValues = dblValues;
					convertedYUnits = "IN/DAY";
				}
			} else {
				if (fromUnits != toUnits) {
					// X values
					stringContainer strContainer = new stringContainer();
					strContainer.string = convertedXUnits;
		    		double[] values = Arrays.copyOf(xValues, xValues.length);
	                int status = HecDataConversion.convertUnits(values, ordinateCount, fromUnits, toUnits, strContainer);
	                if (status == 0) {
	                	xValues = values;
	                	convertedXUnits = strContainer.string;
	                }
	                
					// Y Values
					strContainer = new stringContainer();
					strContainer.string = convertedYUnits;
					values = Arrays.copyOf(yValues, yValues.length);
					HecDataConversion.convertUnits(values, ordinateCount, fromUnits, toUnits, strContainer);
					yValues = values;
					convertedYUnits = strContainer.string;
				}
			}
			// From here on the cache holds values in toUnits, and convertedXUnits and
			// convertedYUnits name them. xUnits and yUnits still name what the record stores until
			// setUnits copies the converted labels over.
			unitSystem = toUnits;

		} finally {
			lock.unlock();
		}
	}

	private void convertAreaLabels(String oldLabelX, String oldLabelY, String newLabelX, String newLabelY) {
		if (getType().equals(PairedDataType.ELEVATION_AREA_TABLE) == false)
			throw new IllegalArgumentException("Cannot convert table type " + getType().toString() + " using string labels");
		
		lock.lock();
		try {
			// The branch follows from the unit systems of the X labels only; the Y labels choose
			// the factor. A Y label pair not matched below leaves Y unchanged even though X has
			// been converted.
			int oldX = HecDataConversion.getUnitSystem(oldLabelX);
			int newX = HecDataConversion.getUnitSystem(newLabelX);
			// convert from US to SI
			if (oldX == 1 && newX == 2) {
				// X Values
				double factor = HecDataConversion.conversionFactor(200, 100);
				for (int i = 0; i < xValues.length; ++i) xValues[i] *= factor;
				convertedXUnits = "M";
				if (isAcre(oldLabelY)) {		// ACRE
					if (newLabelY.equalsIgnoreCase("THOU M2")) {
						// THOU M2 are thousands of square metres, so the square-metre factor is
						// divided by 1000.
						factor = (HecDataConversion.conversionFactor(211, 110)) / 1000d;
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "THOU M2";
					} else if (newLabelY.equalsIgnoreCase("M2")) {
						factor = HecDataConversion.conversionFactor(211, 110);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "M2";
					}
				} else if (isSquareFoot(oldLabelY)) {									// FT2
					if (newLabelY.equalsIgnoreCase("THOU M2")) {
						factor = (HecDataConversion.conversionFactor(210, 110) / 1000d);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;	
						convertedYUnits = "THOU M2";
					} else if (newLabelY.equalsIgnoreCase("M2")) {
						factor = HecDataConversion.conversionFactor(210, 110);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;	
						convertedYUnits = "M2";
					}
				}
			} else if (oldX == 1 && newX == 1) {		// US to US

				if (isSquareFoot(oldLabelY)) { 														// FT2
					// 43560 FT2 make one ACRE, e.g. 87120 FT2 becomes 2 ACRE.
					for (int i = 0; i < yValues.length; ++i)  yValues[i] /= 43560.0;
					convertedYUnits = "ACRE";
				} else if (isAcre(oldLabelY)) {		// ACRE
					// convert from ACRE to FT2
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= 43560.0;
					convertedYUnits = "FT2";
				}
			} else if (oldX == 2 && newX == 1) {		// convert from SI to US
				// X Values
				double factor = HecDataConversion.conversionFactor(100, 200);
				for (int i = 0; i < xValues.length; ++i) xValues[i] *= factor;
				convertedXUnits = "FT";
				if (oldLabelY.equalsIgnoreCase("THOU M2")) {	// THOU M2
					if (isSquareFoot(newLabelY)) {									// FT2
						factor = (HecDataConversion.conversionFactor(110, 210) * 1000d);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "FT2";
					} else if (isAcre(newLabelY)) {		// ACRE
						factor = (HecDataConversion.conversionFactor(110, 211) * 1000d);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "ACRE";
					}
				} else if (oldLabelY.equalsIgnoreCase("M2")) {			// M2
					if (isSquareFoot(newLabelY)) {
						factor = HecDataConversion.conversionFactor(110, 210);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "FT2";
					} else if (isAcre(newLabelY)) {		// ACRE
						factor = HecDataConversion.conversionFactor(110, 211);
						for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
						convertedYUnits = "ACRE";
					}
				}
			} else if (oldX == 2 && newX == 2) {
				// Within the metric system only the Y scale toggles, e.g. 2500 M2 becomes 2.5 THOU
				// M2 and back.
				if (oldLabelY.equalsIgnoreCase("M2")) {			// convert from M2 to THOU M2
					// Y Values
					double factor = 0.001d;
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
					convertedYUnits = "THOU M2";
				} else if (oldLabelY.equalsIgnoreCase("THOU M2")) { // convert from THOU M2 to M2
					// Y Values
					double factor = 1000d;
					for (int i = 0; i < yValues.length; ++i) yValues[i] *= factor;
					convertedYUnits = "M2";
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public int readOrdinates(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) { 
		lock.lock();
		try {
		    boolean isDefined = true;
		    if (pairedData != null) {
				// The text before the first '-' in the C part decides the axis order handed back.
				// For a stage-flow table a C part such as "FLOW-STAGE" gives the prefix "flow", so
				// X and Y are swapped on the way out. A C part without '-' gives an empty prefix
				// and never swaps. For OUTFLOW_K_TABLE any prefix containing "k" swaps.
				String cPart = getUnitPrefix(pairedData.cPart()).toLowerCase();
				isDefined = true;
				if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) { 
					if (cPart.indexOf("flow") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
					if (cPart.indexOf("flow") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
					if (cPart.indexOf("stor") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
					if (cPart.indexOf("area") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
					if (cPart.indexOf("div") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
					if (cPart.indexOf("lag") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
					if (cPart.indexOf("k") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.ELEVATION_CONVEYANCE_TABLE)) {
					if (cPart.indexOf("con") != -1) isDefined = false;
				} else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
					if (cPart.indexOf("elev") != -1) isDefined = false;
				}
				// Dropping the cache forces loadData to read the record again, so callers get the
				// stored values and not values converted into another unit system.
				xValues = null;
				yValues = null;
				if (!loadData())
					return -1;
				if (isDefined) {
					xOrdinates.set(xValues);
					xOrdinates.setPrecision(xPrecision);
					yOrdinates.set(yValues);
					yOrdinates.setPrecision(yPrecision);
				} else {
					xOrdinates.set(yValues);
					xOrdinates.setPrecision(yPrecision);
					yOrdinates.set(xValues);
					yOrdinates.setPrecision(xPrecision);
				}
					// A percent table whose labels are not both "%" is relabelled and written back
					// in the axis order just chosen. For an external record the write returns -1
					// and only the local labels change.
					if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
						// reset units label if not % x 100 and % y 100.
						if (xUnits.compareTo("%") != 0 || yUnits.compareTo("%") != 0) {
							xUnits = "%";
							yUnits = "%";
							// change the values in the table.
							writeOrdinates(xOrdinates, yOrdinates);
						}
					}
		    } else {
				ordinateCount = 0;
		    }
			// Returns the record's ordinate count, -1 when nothing could be loaded, or 0 when
			// there is no record object.
			return ordinateCount;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Write paired data to HEC-DSS. If the DSS record is an external DSS record,
	 * then this method refuses to write data and returns a status code of -1.
	 * If the record is an internal DSS record, then it is overwritten. 
	 *
	 * @param xOrdinates HecDoubleArray
	 * @param yOrdinates HecDoubleArray
	 */
	public int writeOrdinates(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) {
		//	If the user wants to use an external DSS file, the 
		//	object should not write its data to that file.
		if (this.useExternalDss) {
			// Returns -1 for an external record, -2 for missing arrays or no record object, 0 when
			// both arrays are empty, and otherwise the status of the DSS write.
			return -1;
		}
		if (xOrdinates == null || yOrdinates == null){
			return -2;
		}

		boolean writeData = false;
		lock.lock();
		try {
			if (pairedData == null){
				return -2;
			}
			
			// set the B, C, D, E and F parts of the pathname
			PairedDataType tableType = getType();
	
			// The B to F parts are reset before anything is read or deleted: B is the table name,
			// C is the type's default parameter, D and E are blank, and F is TABLE. The A part is
			// kept, so the record always lands on the table's own pathname.
			pairedData.setBPart(tableName);
			pairedData.setCPart(tableType.getDefaultParameter());
			pairedData.setDPart(" ");
			pairedData.setEPart(" ");
			pairedData.setFPart("TABLE");
			
			int status = -1;
	
			PairedDataContainer pdc = new PairedDataContainer();
			// The existing record is read only to decide whether listeners must be told. Values
			// are compared at the stored precision, so a rewrite that differs only beyond that
			// precision counts as unchanged.
			status = this.pairedData.read(pdc);
	
			boolean alreadyThere = false;
	
			if (hasOrdinates(pdc)) {
				alreadyThere = true;
				if (pdc.xOrdinates.length != xOrdinates.numberValidElements() || pdc.yOrdinates[0].length != yOrdinates.numberValidElements()) {
					alreadyThere = false;
				} else {
					HecDouble dbl = new HecDouble();
					for (int i = 0; i < xOrdinates.numberElements(); ++i) {
						dbl.set(pdc.xOrdinates[i], pdc.xprecision);
						if (dbl.equals(xOrdinates.value(i)) == false) {
							alreadyThere = false;
							break;
						}
					}
					if (alreadyThere) {
						for (int i = 0; i < yOrdinates.numberElements(); ++i) {
							dbl.set(pdc.yOrdinates[0][i], pdc.yprecision);
							if (dbl.equals(yOrdinates.value(i)) == false) {
								alreadyThere = false;
								break;
							}
						}					
					}
				}
			}
			
			if (alreadyThere == false)
				writeData = true;
			
			// delete the old record
				HecDSSUtilities ht = new HecDSSUtilities();
				// The old record is deleted on every call, changed or not, before the new one is
				// written.
				ht.setDSSFileName(getDescription());
				ht.delete(getPathname());
				ht.done();
			
			// Two empty arrays leave the record deleted and write nothing; listeners are told only
			// when the old record differed.
			if (xOrdinates.numberElements() == 0 && yOrdinates.numberElements() == 0) {
				if (writeData) notifyRecordWritten();
				return 0;
			}
			
			pdc = new PairedDataContainer();
			pdc.fullName = getPathname();
			if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				// Diameter tables store a logarithmic X axis; every other type is linear.
				pdc.xtype = "Log";
			} else {
				pdc.xtype = "Linear";
			}
			if (xUnits == null) xUnits = "";
			pdc.xunits = xUnits;
			pdc.xprecision = xOrdinates.precision();
			pdc.ytype = "Linear";
			if (yUnits == null) yUnits = "";
			pdc.yunits = yUnits;
			pdc.yprecision = yOrdinates.precision();
	
			// clamp values for probability distribution
			if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION) == true) {
				// Probability values may not exceed 1; see clampMaximum for how they are scaled.
				DataObserver.clampMaximum(yOrdinates, 1d);
			}

			// The cache is dropped so the next read picks up exactly what was written, including
			// clamped and padded values.
			xValues = null;
			yValues = null;
			// store the values as doubles for DSS version 7 or later.
			pdc.storedAsdoubles = pairedData.getDssFileVersion() >= 7;
			
			// Unequal lengths are padded with the undefined value. For example, 3 X and 2 Y values
			// write Y[2] as -3.4028234663852886E38, which hasUndefinedValues later reports.
			int ordCount = Math.max(xOrdinates.numberElements(), yOrdinates.numberElements());
	
			pdc.xOrdinates = new double[ordCount];
			pdc.numberOrdinates = ordCount;
			pdc.yOrdinates = new double[1][ordCount];
			pdc.numberCurves = 1;
	
			for (int i = 0; i < ordCount; ++i) {
				if (i < xOrdinates.numberElements())
					pdc.xOrdinates[i] = xOrdinates.value(i).value();
				else 
					pdc.xOrdinates[i] = -3.4028234663852886E38;
				
				if (i < yOrdinates.numberElements())
					pdc.yOrdinates[0][i] = yOrdinates.value(i).value();
				else
					pdc.yOrdinates[0][i] = -3.4028234663852886E38;
			}
	
			status = pairedData.write(pdc);
			// Listeners are told only when the content differs from what was stored before.
			if (writeData) notifyRecordWritten();
			
			return status;			
		} finally {
			lock.unlock();
		}
	}
	
	private boolean hasOrdinates(PairedDataContainer pdc) {
		boolean hasData = true;
		if (pdc.xOrdinates == null) hasData = false;
		else if (pdc.xOrdinates.length == 0) hasData = false;
		else if (pdc.yOrdinates == null) hasData = false;
		else if (pdc.yOrdinates.length == 0) hasData = false;
		return hasData;
	}
	
	public static void clampMaximum(HecDoubleArray dblOrdinates, double maxValue) {
		// Scales proportionally rather than cutting off. With values 0.5 and 1.25 and maxValue 1
		// the factor is 0.8, so the values become 0.4 and 1.0. Arrays whose maximum is at or below
		// maxValue are left alone.
		double currentMax = dblOrdinates.maximum().value();
		if (currentMax > maxValue) {
			double factor = (maxValue) / currentMax;
			int count = dblOrdinates.numberElements();
			for (int i = 0; i < count; ++i) {
				double newValue = (factor) * dblOrdinates.element(i).value();
				dblOrdinates.element(i).set(newValue);
			}
		}
	}
	
	@Override
	public int compareValues(PairedData other) throws ClassCastException {
		// Orders by table name with the shared collator; any other PairedData type throws
		// ClassCastException.
		DataObserver pdo = (DataObserver) other;
		String name = this.getPatternName();
		String otherName = pdo.getPatternName();
		return DataUtil.getCollator().compare(name, otherName);
	}

	@Override
	public void writeTo(PrintWriter out) {
		lock.lock();
		try {
			out.println("Table: " + tableName);
			out.println("     Table Type: " + tableType.toString());
			if (description != null && description.length() > 0)
				out.println("     Description: " + description);
			super.printLastModified(out);
			// Unit lines appear only when a record object exists and the label is not empty.
			if (this.pairedData != null) {
				if (xUnits != null && xUnits.length() > 0)
					out.println("     X-Units: " + xUnits);
				if (yUnits != null && yUnits.length() > 0)
					out.println("     Y-Units: " + yUnits);
			}
			if (useExternalDss)
				out.println("     Use External DSS File: YES");
			else 
				out.println("     Use External DSS File: NO");
			if (pairedData != null) {
				out.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFileName));
				out.println("     Pathname: " + pairedData.pathname());
			}
			out.println("     Interpolation: " + interpolation.toString());
			out.println("End:");
			out.println();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Applies the parsed properties to this table.
	 */	
	@Override
	public int parseProperties(List<ParsedLine> props, String pathDelimiter, HashMap<String, String> pathMap, String runID, boolean suppressNoPathname) {
		// Lines already marked used are skipped, and unknown keys stay unused for other readers.
		// Keys are matched without regard to case.
		setAutoTimestamp(false);

		super.loadLastModified(props);
		int countConts = props.size();
		for (int i = 0; i < countConts; ++i) {
			ParsedLine line = props.get(i);
			if (line.used) continue;

			if (line.key.compareToIgnoreCase("Description") == 0) { 
				setDescription(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("UseExternalDssFile") == 0) {
				parseUseExternalDss(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("DssFile") == 0) {
				// an internal table uses the project DSS file.
				if (!isUseExternalDss() && !suppressNoPathname) {
					// A DssFile line follows the current external flag, so UseExternalDssFile must
					// come before it in props.
					setUseDss(true, false);
				} else if (line.value.length() > 0) {
					// put together the new dss file name

					String dssFileName = pathMap.get(line.value);
					// The value is first looked up in pathMap. A mapped name gets a dss extension
					// when it has none, and either result is joined onto pathDelimiter.
					if (dssFileName != null) {
						if (dssFileName.toLowerCase().indexOf(".dss") < 0)
							dssFileName = FileUtil.buildSafeFileName(dssFileName, "dss");
						dssFileName = FileUtil.joinPath(pathDelimiter, dssFileName);
					} else {
						dssFileName = FileUtil.joinPath(pathDelimiter, FileUtil.normalizeSeparators(line.value, runID));
					}
					// report an error if the file does not exist.
					File dssFile = new File(dssFileName);
					
					// A missing file is reported but still assigned, so the table keeps pointing
					// at it.
					if (dssFile.exists() == false) {
						Object[] objErrParams = {tableName, dssFileName};
						ErrorProcessor.notifyError(12462, objErrParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
					
					loadData(dssFileName, true, false);
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("DssPath") == 0) {
				setPathnameParts(line.value, false);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("Pathname") == 0) {
				readFrom(line.value, false);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("xunits") == 0 || line.key.compareToIgnoreCase("x-units") == 0) {
				String units = line.value;
				// Empty unit values are ignored and keep the current labels.
				if (units.length() > 0)
					this.setXUnits(units);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("yunits") == 0 || line.key.compareToIgnoreCase("y-units") == 0) {
				String units = line.value;
				if (units.length() > 0)
					this.setYUnits(units);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("Interpolation") == 0) {
				interpolation = InterpolationType.fromName(line.value);
				interpolator = createInterpolator(interpolation);
				line.used = true;
			}
		}
		setAutoTimestamp(true);
		// Always returns 0; problems are reported through ErrorProcessor.
		return 0;
	}

	@Override
	public void clearData() {
		String fileName = getDescription();
		String pathname = getPathname();
		// Deletes the record from the DSS file but leaves the file, pathname and cached ordinates.
		// An empty file name or pathname does nothing.
		if (fileName == null || fileName.length() <= 0) return;
		if (pathname == null || pathname.length() <= 0) return;
		Vector paths = new Vector();
		paths.add(pathname);
		HecDSSUtilities dsc = new HecDSSUtilities();
		dsc.setDSSFileName(fileName);
		if (pairedData != null) {
			dsc.delete(paths);
		}
			
	}

	private UnivariateInterpolator createInterpolator(InterpolationType interpolation) {
		// Linear and any type not listed use the non-monotonic linear interpolator.
		UnivariateInterpolator i = new NonMonotonicLinearInterpolator(); // default
		if (interpolation.equals(InterpolationType.spline))
			i = new SplineInterpolator();
		else if (interpolation.equals(InterpolationType.akima))
			i = new AkimaSplineInterpolator();
		else if (interpolation.equals(InterpolationType.dividedDifference))
			i = new DividedDifferenceInterpolator();
		else if (interpolation.equals(InterpolationType.loess))
			i = new LoessInterpolator();
		else if (interpolation.equals(InterpolationType.neville))
			i = new NevilleInterpolator();
		return i;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		try {
			DataObserver ao = (DataObserver) obj;
			// Equal means the same table type and a name the collator treats as equal; description
			// and file are ignored. Objects of other classes fall back to the parent's equals.
			if (DataUtil.getCollator().equals(tableName, ao.tableName) == false) return false;
			if (tableType.equals(ao.tableType) == false) return false;
			return true;
		} catch (ClassCastException cce) {
			return super.equals(obj);
		}
	}
	
	@Override
	public void notifyModified() {
		super.notifyModified();
		// Every modification drops the cached ordinates, so the next query reads DSS again. The
		// notify helpers below call this before telling listeners.
		clearOrdinates();
	}
	/**
	 * Clear the locally-cached data, which forces the next query to cause a DSS read operation.
	 */
	public void clearOrdinates() {
		// force each call to reload data
		lock.lock();
		try {
			xValues = null;
			yValues = null;
			if (pairedData != null) {
				pairedData.clear();
			}
		} finally {
			lock.unlock();
		}
	}
	
	private void notifyPathChanged(String pathname) {
		notifyModified();
		// Listeners that are not PairedDataView are skipped.
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setDescription(pathname);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}

	private void notifyRecordWritten() {
		notifyModified();
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).clearAll();
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}

	private void notifyPathnameChanged(String pathname) {
		notifyModified();
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setUnits(pathname);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}

	private void notifyPartsChanged(String filename, String pathname) {
		notifyModified();
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setNameAndDescription(filename, pathname);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}
	
	private void notifyUseExternalChanged() {
		notifyModified();
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setEnabled(useExternalDss);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}

	private void notifyUnitSystemChanged(int unitSystem) {
		notifyModified();
		Iterator iterator = super.getListeners().iterator();
		while (iterator.hasNext()) {
			try {
				((PairedDataView) iterator.next()).setUnitSystem(unitSystem);
			} catch (ClassCastException cce) { /* skip it if different type of listener */ }
		}
	}

	
	/**
	 * Write the default pathname of the paired data internal record. The B part is set
	 * to the table name, the C part is set from the table type and the F part is set to TABLE.
	 * The pathname is applied with {@link #readFrom(String, boolean)}.
	 * This method does not clear out the x and y values, which must be done by calling {@link #clearData()}.
	 */
	public void writeDefaultPathname(boolean suppressNotifications) {
		DSSPathname dssPath = new DSSPathname();
		// Without a record object the pathname stays empty, and readFrom returns -3 without
		// changes.
		if (this.pairedData != null) {
			dssPath.setAPart(" ");
			dssPath.setBPart(tableName);
			dssPath.setCPart(this.tableType.getDefaultParameter());
			dssPath.setDPart(" ");
			dssPath.setEPart(" ");
			dssPath.setFPart("TABLE");
		} 
		
		readFrom(dssPath.pathname(), suppressNotifications);
	}
	
	/**
	 * Points the record at the project DSS file.
	 */
	@Override
	public void setUseDss(boolean refresh, boolean suppressNotifications) {
		// Only the project-named file is passed. With refresh it is resolved against the working
		// directory, unlike setEnabled, which joins it to the project directory.
		String pdssfile = FileUtil.buildSafeFileName(ProjectDataRegistry.getProject().name(), ".dss");
		loadData(pdssfile, refresh, suppressNotifications);
	}
	
	/**
	 * Return only the text in the unit label before the first -
	 * character.
	 * @param unit Units String to strip name word from.
	 * @return Name component of the unit string, empty when there is no - character.
	 */
	protected String getUnitPrefix(String unit) {
		String newUnit = null;
		if (unit == null) return "";
		// For example, "FLOW-STAGE" gives "FLOW", while "STAGE" and null give "".
		int index = unit.indexOf('-');
		if (index < 0) return "";
		newUnit = unit.substring(0, index);
		return newUnit;
	}
	
	private static boolean isSquareFoot(String unit){
		// The label is parsed by the unit library, so every spelling it reads as square feet
		// matches.
		return UnitUtil.parse(unit).equals(USCustomary.SQUARE_FOOT);
	}
	
	private static boolean isAcre(String unit){
		return UnitUtil.parse(unit).equals(USCustomary.ACRE);
	}

	@Override
	public int compareTo(Object o) {
		// Delegates to compareValues; an object of any other type throws ClassCastException.
		return compareValues((PairedData)o);
	}


	// The table operations under the names the elements and panels call.

	public int setValues(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) { return writeOrdinates(xOrdinates, yOrdinates); }

	public int setTable(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) { return writeOrdinates(xOrdinates, yOrdinates); }

	public int setPoints(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) { return writeOrdinates(xOrdinates, yOrdinates); }

	public int getValues(HecDoubleArray xOrdinates, HecDoubleArray yOrdinates) { return readOrdinates(xOrdinates, yOrdinates); }

	public int validate() { return countInvalidFields(); }

	public int countErrors() { return countInvalidFields(); }

	public double lookup(double x, int xUnitSystem) { return interpolateY(x, xUnitSystem); }

	public double interpolate(double x, int xUnitSystem) { return interpolateY(x, xUnitSystem); }

	public double lookupInUnits(double x, String xUnitName) { return interpolateYInUnits(x, xUnitName); }

	/** The range of the looked-up values (the Y column), in the unit system given. */
	public double getMinAt(int unitSystem) { return getMinY(unitSystem); }

	public double getMaxAt(int unitSystem) { return getMaxY(unitSystem); }

	public double lookupForward(double x, int unitSystem) { return interpolateY(x, unitSystem); }

	public double lookupInverse(double y, int unitSystem) { return interpolateX(y, unitSystem); }

	/** The Y value of the given row, in the table's own unit system. */
	public double getValueAt(int index) {
		lock.lock();
		try {
			if (!loadData())
				return -3.4028234663852886E38;
			return yValues[index];
		} finally {
			lock.unlock();
		}
	}

	/** The X value of the given row, in the table's own unit system. */
	public double getXValueAt(int index) {
		lock.lock();
		try {
			if (!loadData())
				return -3.4028234663852886E38;
			return xValues[index];
		} finally {
			lock.unlock();
		}
	}

	public double minValue(int unitSystem) { return getMinX(unitSystem); }

	public PairedValues getPairedValues(int unitSystem) { return toPairedValues(unitSystem); }

	public boolean validateCurves(int xMonotonic, int yMonotonic) { return isMonotonic(xMonotonic, yMonotonic); }

	public boolean isEmpty() { return getXCount() == 0; }
}
