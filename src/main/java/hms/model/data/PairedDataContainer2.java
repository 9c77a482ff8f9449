package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Container for all of the Paired Data in a Project
 */
public class PairedDataContainer2 extends ModelBase {

	/**
	 * Owning project. When it is non-null, getFilePath derives the data file from its name and
	 * ignores filePath.
	 */
	protected Project	project;

	/**
	 * Used as the data file path only when project is null.
	 */
	protected String filePath;

	// Maps of PairedData by Type
	protected Map<PairedDataType, Map<String, PairedData>> dataByType;

	/**
	 * The lock is reentrant because locked methods call other locked methods on the same thread
	 * (countAll calls count, fixLongNames calls rename, hasData calls getDataOfType).
	 */
	private final ReentrantLock lock;

	/// CONSTRUCTORS ///
	/**
	 * Constructor for the paired data of a project.
	 * @param project - project owning the data
	 * @param filePath - path of the compute files used while loading
	 * @param keywordHashMap - keyword substitutions used while loading
	 */
	public PairedDataContainer2(Project project,String filePath,HashMap<String,String>keywordHashMap) {
		// delegate to base class constructor
		super( "" );
		// The filePath argument is not stored. Loading reads the file given by getFilePath, which
		// is built from the project name when a project is set.
		this.project = project;

		// set the file path
		this.filePath = "";

		// create the collections
		dataByType = new HashMap<PairedDataType, Map<String, PairedData>>();

		// create the maps
		Collator c = DataUtil.getCollator();
		// Every known type gets an empty map up front. Lookups for any type not listed here return
		// a null map, and callers catch the resulting NullPointerException and report error 10530
		// or return null/0. Keys are ordered by the shared collator, so iteration and saving
		// follow collated name order.
		dataByType.put(PairedDataType.AREA_REDUCTION_FACTOR,							new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ATI_COLDRATE,										new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ATI_MELTRATE,										new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.DAILY_ELEVATION_PATTERN,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.DIAMETER_PERCENT_TABLE,						new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.DISTANCE_ELEVATION_TABLE,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.DURATION_PRECIP,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_AREA_TABLE,							new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_CONVEYANCE_TABLE,				new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_EVAPORATION,						new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_PATTERN,								new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_PERIMETER_TABLE,				new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_STORAGE_TABLE,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.ELEVATION_WIDTH_TABLE,						new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.GROUNDMELT_PATTERN,								new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.INFLOW_DIVERSION_TABLE,						new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.INFLOW_LAG_TABLE,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.OUTFLOW_K_TABLE,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PARAMETER_VALUE,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PARAMETER_VALUE_PATTERN,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PERCENT_PATTERN,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PERCENT_TABLE,										new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PRECIP_EVAPORATION,								new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.PROBABILITY_DISTRIBUTION,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.STAGE_FLOW_TABLE,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.STORAGE_OUTFLOW_TABLE,						new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.STORAGE_PATTERN,									new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.TEMPERATURE_EVAPORATION,					new TreeMap<String, PairedData>(c));
		dataByType.put(PairedDataType.UHG_TABLE,												new TreeMap<String, PairedData>(c));


		// create new reentrant lock
		lock = new ReentrantLock();

		// and load data
		load(filePath,keywordHashMap,true,false);
	}


	/////////////////////////////
	// File loading and saving //
	/////////////////////////////

	/**
	 * Closes the collections and releases their references.
	 */
	public void close() {
		// After this call dataByType is empty, so later lookups of any type hit a null map and
		// fall into each method's NullPointerException handling.
		releaseReferences();
	}

	/**
	 * Releases the references to the data.
	 */
	@Override
	public void releaseReferences() {

		// release the references for each type of data
		for (Map<String, PairedData> map : dataByType.values()) {
			// A null entry or a failing initialize must not stop the map from being cleared, so
			// the NullPointerException is swallowed and clearing continues.
			try {
				for (PairedData data : map.values())
					data.initialize();
			}
			catch (NullPointerException npe) {}
			map.clear();
		}
		// This drops the per-type maps themselves, not just their contents. The container cannot
		// accept new data of any type afterwards.
		dataByType.clear();

		// do the base class method
		super.releaseReferences();
	}

	/**
	 * Set the file path for the data container.
	 * @param filePath - path name for the data container
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	/**
	 * Returns a snapshot list, so callers may add or remove data while iterating it. The initial
	 * capacity of 50 only sizes the list and does not limit it.
	 */
	public List<PairedData> getAll() {
		lock.lock();
		try {
			ArrayList<PairedData> result = new ArrayList<PairedData>(50);
			for (Map<String, PairedData> datamap : dataByType.values())
				result.addAll(datamap.values());
			return result;
		}
		finally {
			lock.unlock();
		}
	}
	
	/**
	 * Finds the specified observer by looking through the appropriate 
	 * collection.  If the type is unknown, returns null.
	 * @param name - name of observer
	 * @param type - type of observer
	 * @return - requested observer, null if it is not found
	 */
	public DataObserver getPairedData(String name, PairedDataType type) {
		return (DataObserver)findData(name, type);
	}

	/**
	 * The cast throws ClassCastException if the found data is not a TimeStepPatternData. A null
	 * result passes through as null.
	 */
	public TimeStepPatternData getTable(String name,  PairedDataType type) {
		return (TimeStepPatternData)findData(name, type);
	}

	/**
	 * Matches by normalized, collator-equal name rather than by map key, so names that differ only
	 * in ways normalizeName or the collator ignore count as the same name. The match is a linear
	 * scan of the type's map.
	 */
	public PairedData findData(String name, PairedDataType type) {
		// normalize name
		String normalName = FileUtil.normalizeName(name);

		// The name is normalized before the lock is taken. A null type throws NullPointerException
		// from type.equals, and that is turned into a null return.
		lock.lock();
		try {
			// if null, or unknown, or empty return null
			if (name == null || name.isEmpty() || type.equals(PairedDataType.UNKNOWN_PD)) return null;

			// search by type
			for (PairedData data : dataByType.get(type).values())
				if (DataUtil.namesEqual(FileUtil.normalizeName(data.getPatternName()), normalName))
					return data;

			return null;
		}
		catch (NullPointerException npe) {
			return null;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Get the modified time for the last data item in the data container.
	 * @return - modified time
	 */
	@Override
	public HecTime getLastComponentModifiedTime() {
		// component data has no children
		HecTime result = new HecTime();

		// must check all paired data
		for (PairedData data : getAll())
			if (!result.isDefined() && data.getTimeStamp().isDefined())
				result.set(data.getTimeStamp());
			else if (result.isDefined() && data.getTimeStamp().isDefined() && data.getTimeStamp().greaterThan(result))
				result.set(data.getTimeStamp());

		// Returns an undefined HecTime when the container is empty or no data has a defined time
		// stamp. Otherwise it returns the latest defined stamp.
		return result;
	}

	/**
	 * Get the modified time for the latest parent data. 
	 * Component can not have a parent.
	 * @return - this method should not be used since components can not be parent.
	 */
	@Override
	public HecTime getLastDependentModifiedTime() {
		// component can not be parent
		return new HecTime();
	}


	/////////////////////////////////
	// Public PairedData functions //
	/////////////////////////////////

	/**
	 * Returns a list of PairedData for the specified type
	 * @param type - type of paired data to get
	 * @return - list of requested paired data
	 */
	public List<PairedData> getDataOfType(PairedDataType type) {
		// Returns a copy, so callers cannot change the container through the list. An unregistered
		// type reports error 10530 and yields an empty list.
		lock.lock();
		try {
			List<PairedData> result = new ArrayList<PairedData>();
			result.addAll(dataByType.get(type).values());
			return result;
		}
		catch (NullPointerException npe) {
			ErrorProcessor.notifyError(10530, new Object[]{ type.toString() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return new ArrayList<PairedData>();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Check if the specified type of observer is present.
	 * @param type - type of paired data
	 * @return - true if data is present, false otherwise
	 */
	public boolean hasData(PairedDataType type) {
		lock.lock();
		try {
			// Goes through getDataOfType, so an unknown type reports error 10530 here as well
			// before returning false.
			return !getDataOfType(type).isEmpty();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Get the overall count of all PairedData objects tracked for all types.
	 * @return - count of all PairedData objects
	 */
	public int countAll() {
		lock.lock();
		try {
			int result = 0;
			// An unregistered type contributes 0 through count's null-map handling.
			for (PairedDataType type : dataByType.keySet())
				result += count(type);
			return result;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Get the count of PairedData objects for a specific type.
	 * @return - count of PairedData objects for specified type
	 */
	public int count(PairedDataType type) {
		lock.lock();
		try {
			return dataByType.get(type).size();
		}
		catch (NullPointerException npe) { return 0; }
		finally {
			lock.unlock();
		}
	}


	/////////////////////////////
	// Observer Add and Remove //
	/////////////////////////////
	
	/**
	 * Add a new observer pair with default dssFileName
	 * @param name - new pair name
	 * @param type - type of pair
	 * @return - added pair
	 */
	public DataObserver addPairedData(String name, PairedDataType type) {
		// The cast throws ClassCastException if the created data is not a DataObserver.
		return (DataObserver)addData(name,"",type);
	}

	public TimeStepPatternData addTable(String name, PairedDataType type) {
		return (TimeStepPatternData)addData(name,"",type);
	}

	/** Adds new paired data of the type under a generated name; returns that name, or null when none was added. */
	public String createData(PairedDataType type, String baseName) {
		PairedData data = addData(uniqueName(type, baseName), "", type);
		return data == null ? null : data.getName();
	}

	/**
	 * Add new paired data with default dssFileName
	 * @param name - new paired data name - "" to assign default name
	 * @param type - paired data type
	 * @return - added paired data
	 */
	private PairedData addDataDefault(String name, PairedDataType type) {
		// Used by load for each block read from the file. An empty name produces a generated name.
		return addData(name, "", type);
	}

	/**
	 * Add new paired data with specified dssFileName
	 * @param name - new paired data name - "" to assign default name
	 * @param dssFileName - name of dss file
	 * @param type - type of pair
	 * @return - added pair
	 */
	public PairedData addData(String name, String dssFileName, PairedDataType type) {
		// make sure save is permitted
		if (! savePermitted()) {
			// Save not permitted: warning 10215 and null. Nothing is created.
			ErrorProcessor.notifyError(10215, null,
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// lock the container
		PairedData result = null;
		lock.lock();
		try {
			// if no name, assign default name
			if (name == null || name.isEmpty()) {
				// May return "" if all 998 generated names are taken. That "" is then checked by
				// isNameFree, whose findData treats "" as not found, so it counts as free.
				name = uniqueName(type,"");
				ErrorProcessor.notifyError(10531,
						new Object[]{ name }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			// get the appropriate list
			Map<String, PairedData> map = dataByType.get(type);

			// make sure the name is not taken
			if (! isNameFree(type, name)) {
				// Free-name checks use the same normalized comparison as findData, so a name
				// differing only by normalization is rejected.
				ErrorProcessor.notifyError(10532,
						new Object[]{ name, null }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}

			// create the new paired data
			result = createData(name, dssFileName, type);

			// and add it to the list if it's valid
			if (result != null) {
				// Stored under the name reported by the created data, which may differ from the
				// requested name if the factory adjusts it.
				map.put(result.getPatternName(),result);
			}

			return result;
		}
		catch (NullPointerException npe) {
			ErrorProcessor.notifyError(10530, new Object[]{ type.toString() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// A type with no registered map reaches this handler through map.put on a null map.
			return null;
		}
		finally {
			// release lock
			lock.unlock();

			// notify listeners
			if (result != null) notifyAdded(result);
		}
	}

	/**
	 * Takes no lock and does not check savePermitted. An entry with the same pattern name is
	 * removed and reported before the new one is stored. A type with no map throws
	 * NullPointerException to the caller.
	 */
	public PairedData replaceData(PairedData data) {
		if (data != null) {
			Map<String, PairedData> map = dataByType.get(data.getType());
			PairedData oldData = map.get(data.getPatternName());
			if (oldData != null) {
				map.remove(data.getPatternName());
				notifyRemoved(oldData);
			}
			map.put(data.getPatternName(), data);
			notifyAdded(data);
		}
		return data;
	}


	/**
	 * Creates a copy of the paired data under a free name, optionally copying its DSS records,
	 * and upgrades the copy from the given version.
	 * @param pd - paired data to copy
	 * @param keepData - true to copy the DSS records of external data
	 * @param oldVersion - version the data was saved with
	 * @return - the copy, or null on error
	 */
	public PairedData duplicate(PairedData pd, boolean keepData, String oldVersion) {
		// make sure we're allowed to save
		if (! savePermitted()) {
			// Save not permitted: warning 10215 and null, before the lock is taken.
			ErrorProcessor.notifyError(10215, null,
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// make sure this is a valid call
		if (pd == null) return null;

		// lock down the data container
		PairedData newData = null;
		lock.lock();
		try {
			//---> Copy other fields and a DSS file.
			Map<String, PairedData> map = dataByType.get(pd.getType());
			// Checked explicitly here because this method has no NullPointerException handler.
			if (map == null) {
				ErrorProcessor.notifyError(10530, new Object[]{ pd.getType().toString() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}
			// get a unique name
			String newLabel = pd.getPatternName();
			// Keeps the original name when it is still free, for example when duplicating from
			// another project. Otherwise a generated "Table n"/"Pattern n" style name is used, not
			// a "Copy" name.
			if (! isNameFree(pd.getType(), pd.getPatternName()))
				newLabel = uniqueName(pd.getType(),"");

			// The default copy target is the project's own DSS file in the project directory. The
			// block below switches to the "<project>_PairedData.dss" file when external records
			// are copied.
			String paireddataFilename 	= FileUtil.addExtension(ProjectDataRegistry.getProject().name(), ".dss");
			String newFilepath        	= FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), paireddataFilename);
			if (pd instanceof DataObserver) {
				// create the new data object
				newData = new DataObserver((DataObserver)pd, newLabel, newFilepath);
				// copy records from DSS file
				if (pd.isUseExternalDss() && keepData) {
					paireddataFilename       	= FileUtil.addExtension(ProjectDataRegistry.getProject().name() + "_PairedData", ".dss");
					newFilepath              	= FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), paireddataFilename);
					HecDSSUtilities from = new HecDSSUtilities();
					from.setDSSFileName(newFilepath);
					HecDSSUtilities to = new HecDSSUtilities();
					to.setDSSFileName(newData.getDescription());

					boolean destinationExists;
					// Records are read from the project's paired-data DSS file. If the pathname
					// already exists there, the copy needs a new F-part so that it does not
					// overwrite the original record.
					if (from.recordExists(newData.getPathname())) destinationExists = true;
					else                                 		destinationExists = false;

					Vector<String> pathnames = new Vector<String>();
					pathnames.add(newData.getPathname());
					if (destinationExists) {
						// Determine a unique F-part
						HecDSSUtilities readFrom = new HecDSSUtilities();
						// The "$"-prefixed file is a scratch DSS file. It is closed and deleted
						// once a free F-part is found.
						String readFromPath = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), "$"+paireddataFilename);
						readFrom.setDSSFileName(readFromPath);
						readFrom.copyRecordsInto(to, pathnames);
						String fpart = (new DSSPathname(pathnames.firstElement())).fPart();
						DSSPathname dssPath = new DSSPathname();
						Vector<String> pathnames2 = new Vector<String>();
						pathnames2.addAll(pathnames);
						// Tries F-parts "<fpart>-2" through "<fpart>-98". For example, F-part
						// "OBS" becomes "OBS-2", then "OBS-3". If all 97 are taken, no records are
						// duplicated and the copy keeps its loaded state.
						for (int i=2; i<99; i++) {
							boolean uniqueFound = true;
							String trialFpart = fpart.concat("-"+Integer.toString(i));
							// pathnames2 always holds exactly one pathname. Each pass replaces it
							// with the next trial F-part.
							dssPath.setPathname(pathnames2.remove(0));
							dssPath.setFPart(trialFpart);
							pathnames2.add(dssPath.pathname());
							if ( from.recordExists(dssPath.pathname()) ) uniqueFound = false;

							if (uniqueFound) {
								readFrom.duplicateRecords(pathnames, pathnames2);
								from.copyRecordsInto(readFrom, pathnames2);
								// The loadData flags differ from the non-colliding branch below,
								// and the copy is then pointed at the record with the new F-part.
								newData.loadData(paireddataFilename, true, false);
								dssPath = new DSSPathname();
								dssPath.setPathname(newData.getPathname());
								dssPath.setFPart(trialFpart);
								newData.readFrom(dssPath.pathname(),true);
								readFrom.close();
								(new File(readFromPath)).delete();
								readFrom = null;
								break;
							}
						}
					}
					else {
						// No collision: the record is copied as-is and the copy reloads from the
						// project paired-data file.
						from.copyRecordsInto(to, pathnames);
						newData.loadData(newFilepath, true, true);
					}
					to.close();
					from.close();
				}
			}
			else if (pd instanceof PatternPairedData) {
				newData = new PatternPairedData((PatternPairedData)pd, newLabel, newFilepath);
				// copy records from DSS file
				if (pd.isUseExternalDss() && keepData) {
					paireddataFilename = FileUtil.addExtension(ProjectDataRegistry.getProject().name() + "_PairedData", ".dss");
					newFilepath        = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), paireddataFilename);
					// copy PD records from DSS
					HecDSSUtilities from = new HecDSSUtilities();
					from.setDSSFileName(newFilepath);
					HecDSSUtilities to = new HecDSSUtilities();
					to.setDSSFileName(newData.getDescription());
					// Pattern records are looked up with the D-part fixed to "01JAN2000", so the
					// existence check and the copy use that pathname rather than the raw one.
					DSSPathname dssPath = new DSSPathname(newData.getPathname());
					dssPath.setDPart("01JAN2000");
					boolean destinationExists;
					if (from.recordExists(dssPath.getPathname())) destinationExists = true;
					else                                 destinationExists = false;
					Vector<String> pathnames = new Vector<String>();
					pathnames.add(dssPath.getPathname());
					if (destinationExists) {
						HecDSSUtilities readFrom = new HecDSSUtilities();
						String readFromPath = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), "$"+paireddataFilename);
						readFrom.setDSSFileName(readFromPath);
						readFrom.copyRecordsInto(to, pathnames);
						String fpart = (new DSSPathname(pathnames.firstElement())).fPart();
						DSSPathname dssPath2 = new DSSPathname();
						Vector<String> pathnames2 = new Vector<String>();
						pathnames2.addAll(pathnames);
						// Same F-part search as for observers: suffixes -2 through -98.
						for (int i=2; i<99; i++) {
							boolean uniqueFound = true;
							String trialFpart = fpart.concat("-"+Integer.toString(i));
							dssPath2.setPathname(pathnames2.remove(0));
							dssPath2.setFPart(trialFpart);
							pathnames2.add(dssPath2.pathname());
							if ( from.recordExists(dssPath2.pathname()) ) uniqueFound = false;

							if (uniqueFound) {
								readFrom.duplicateRecords(pathnames, pathnames2);
								from.copyRecordsInto(readFrom, pathnames2);
								newData.loadData(paireddataFilename, true, false);
								dssPath2 = new DSSPathname();
								dssPath2.setPathname(newData.getPathname());
								dssPath2.setFPart(trialFpart);
								newData.readFrom(dssPath2.pathname(),true);
								readFrom.close();
								(new File(readFromPath)).delete();
								readFrom = null;
								break;
							}
						}
					}
					else {
						from.copyRecordsInto(to, pathnames);
						newData.loadData(newFilepath, true, true);
					}
					to.close();
					from.close();
				}
			}
			else if (pd instanceof TimeStepPatternData) {
				newData = new TimeStepPatternData((TimeStepPatternData)pd, newLabel, newFilepath);
				// copy records from DSS file
				if (pd.isUseExternalDss() && keepData) {
					paireddataFilename = FileUtil.addExtension(ProjectDataRegistry.getProject().name() + "_PairedData", ".dss");
					newFilepath        = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), paireddataFilename);
					// copy PD records from DSS
					HecDSSUtilities from = new HecDSSUtilities();
					from.setDSSFileName(newFilepath);
					HecDSSUtilities to = new HecDSSUtilities();
					to.setDSSFileName(newData.getDescription());
					boolean destinationExists;
					if (from.recordExists(newData.getPathname())) destinationExists = true;
					else                                 destinationExists = false;
					Vector<String> pathnames = new Vector<String>();
					pathnames.add(newData.getPathname());
					if (destinationExists) {
						HecDSSUtilities readFrom = new HecDSSUtilities();
						String readFromPath = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), "$"+paireddataFilename);
						readFrom.setDSSFileName(readFromPath);
						readFrom.copyRecordsInto(to, pathnames);
						String fpart = (new DSSPathname(pathnames.firstElement())).fPart();
						DSSPathname dssPath2 = new DSSPathname();
						Vector<String> pathnames2 = new Vector<String>();
						pathnames2.addAll(pathnames);
						// Same F-part search as for observers: suffixes -2 through -98.
						for (int i=2; i<99; i++) {
							boolean uniqueFound = true;
							String trialFpart = fpart.concat("-"+Integer.toString(i));
							dssPath2.setPathname(pathnames2.remove(0));
							dssPath2.setFPart(trialFpart);
							pathnames2.add(dssPath2.pathname());
							if ( from.recordExists(dssPath2.pathname()) ) uniqueFound = false;

							if (uniqueFound) {
								readFrom.duplicateRecords(pathnames, pathnames2);
								from.copyRecordsInto(readFrom, pathnames2);
								newData.loadData(paireddataFilename, true, false);
								dssPath2 = new DSSPathname();
								dssPath2.setPathname(newData.getPathname());
								dssPath2.setFPart(trialFpart);
								newData.readFrom(dssPath2.pathname(),true);
								readFrom.close();
								(new File(readFromPath)).delete();
								readFrom = null;
								break;
							}
						}
					}
					else {
						from.copyRecordsInto(to, pathnames);
						newData.loadData(newFilepath, true, true);
					}
					to.close();
					from.close();
				}
			}
			//---> end other fields and a DSS file.

			// and add it to the list if it's valid
			if (newData != null) {
				// The copy is registered before the upgrades run, and the upgrades change it in
				// place.
				map.put(newData.getPatternName(),newData);
				// An empty version means the version is unknown and is treated as older than every
				// threshold, so all three conversions run. Each upgrade applies to every version
				// up to and including its threshold (3.2, 3.5, 4.2). A null oldVersion throws
				// NullPointerException, which is not caught here.
				if ( (oldVersion.length() == 0) || (HmsVersion.compareVersions(oldVersion,"3.2") <= 0) ) {
					// table units conversion
					convertTableUnits(newData);
				}
				if ( (oldVersion.length() == 0) || (HmsVersion.compareVersions(oldVersion,"3.5") <= 0) ) {
					// cold rate units conversion
					convertColdRateUnits(newData);
				}
				if ( (oldVersion.length() == 0) || (HmsVersion.compareVersions(oldVersion,"4.2") <= 0) ) {
					// pattern normalization
					normalizePattern(newData);
				}
			}

			return newData;
		}
		finally {
			// release lock
			lock.unlock();

			// notify listeners
			if (newData != null) notifyAdded(newData);
		}
	}

	// Factory method
	private PairedData createData(String name, String dssFileName, PairedDataType type) {
		return PairedData.createWithParameter(name, dssFileName, type);
	}

	/**
	 * Creates a copy of some PairedData with a new name, but same type.
	 * The caller must assure a unique name is provided.
	 * @param data - data to copy
	 * @param name - new name for the copy
	 * @return copy of data
	 */
	private PairedData copyWithName(PairedData data, String name) {
		// Does not check for a name conflict. renameCopy checks isNameFree before calling it.
		return PairedData.createCopy(data, name);
	}

	/**
	 * Creates a copy of the observer with the given name, but same type.
	 * The caller must assure a unique name is provided.
	 * @param name - name of observer to copy
	 * @param newName - new name for the copy
	 * @param type - type of observer
	 * @return - copy of the original observer or null if generated an error
	 */
	public PairedData renameCopy(String name, String newName, PairedDataType type)
	{
		// make sure we're allowed to save
		if (! savePermitted()) {
			// Save not permitted: warning 10215 and null.
			ErrorProcessor.notifyError(10215, null,
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// make sure the data name is valid
		if (name == null || name.isEmpty()) {
			// The source name is required. Only the target name may be generated.
			ErrorProcessor.notifyError(10533, null,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// lock down the list
		PairedData result = null;
		lock.lock();
		try {
			// if no name, assign a default name
			if (newName == null || newName.isEmpty()) {
				newName = uniqueName(type,"");
				ErrorProcessor.notifyError(10531,
						new Object[]{ newName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			// Trim new name if too long for DSS
			if (newName.length() > DataFormats.FORECAST_DEFAULTS.getMaxLength()) {
				ErrorProcessor.notifyError(10542,
						new Object[]{ newName,Integer.toString(DataFormats.FORECAST_DEFAULTS.getMaxLength()) }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				// Trims to one character less than the maximum length. For example, with a maximum
				// of 32, a 40-character name becomes its first 31 characters.
				newName = newName.substring(0,DataFormats.FORECAST_DEFAULTS.getMaxLength()-1);
			}

			// get the appropriate list
			Map<String, PairedData> map = dataByType.get(type);

			// make sure the new name is not taken
			if (! isNameFree(type,newName)) {
				ErrorProcessor.notifyError(10532,
						new Object[]{ newName, null }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}

			// make sure PairedData to copy exists
			PairedData oldData = map.get(name);
			if (oldData == null) {
				ErrorProcessor.notifyError(10535,
						new Object[]{ name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}

			// get a copy of the PairedData with name = newName
			result = copyWithName(oldData,newName);

			// and add it to the list if it's valid
			if (result != null)	map.put(result.getPatternName(),result);

			// The copy is not upgraded or given new DSS records. Only its name differs from the
			// source.
			return result;
		}
		catch (NullPointerException npe) {
			ErrorProcessor.notifyError(10530, new Object[]{ type.toString() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}
		finally {
			// release lock
			lock.unlock();

			// notify listeners
			if (result != null) notifyAdded(result);
		}
	}

	/**
	 * Rename an observer.
	 * The caller must assure a unique name is provided.
	 * @param name - name of observer
	 * @param newName - new observer name
	 * @param type - type of observer
	 * @return - renamed observer
	 */
	public PairedData renameTable(String name, String newName, PairedDataType type) {
		return rename(name, newName, type);
	}

	public PairedData rename(String name, String newName, PairedDataType type) {
		// make sure we're allowed to save
		if (! savePermitted()) {
			// Save not permitted: warning 10215 and null.
			ErrorProcessor.notifyError(10215, null,
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// make sure the data name is valid
		if (name == null || name.isEmpty()) {
			ErrorProcessor.notifyError(10534, null,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}

		// lock down the container
		PairedData data = null;
		boolean renamed = false;
		lock.lock();
		try {
			// if new name is empty, assign it a default name
			if (newName == null || newName.isEmpty()) {
				newName = uniqueName(type,"");
				ErrorProcessor.notifyError(10531,
						new Object[]{ newName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			// Trim new name if too long for DSS
			if (newName.length() > DataFormats.FORECAST_DEFAULTS.getMaxLength()) {
				ErrorProcessor.notifyError(10542,
						new Object[]{ newName,Integer.toString(DataFormats.FORECAST_DEFAULTS.getMaxLength()) }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				// Trimmed to one character less than the maximum length, as in renameCopy.
				newName = newName.substring(0,DataFormats.FORECAST_DEFAULTS.getMaxLength()-1);
			}

			// find the PairedData to rename
			data = findData(name,type);
			if (data == null) {
				ErrorProcessor.notifyError(10535,
						new Object[]{ name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}

			// make sure the newName is not taken
			if ( isNameFree(type,newName) || DataUtil.namesEqual(FileUtil.normalizeName(data.getPatternName()), FileUtil.normalizeName(newName)) ) {
				// rename the data by moving it
				Map<String, PairedData> map = dataByType.get(type);
				// The entry is removed under its old key before the label changes, because the map
				// is keyed by pattern name.
				map.remove(data.getPatternName());
				data.setLabel(newName);
				map.put(data.getPatternName(),data);
				renamed = true;
			}
			else {
				ErrorProcessor.notifyError(10532,
						new Object[]{ newName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}

			// The data is returned even when the new name was rejected. In that case it still has
			// its old name.
			return data;
		}
		catch (NullPointerException npe) {
			ErrorProcessor.notifyError(10530, new Object[]{ type.toString() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;

		}
		finally {
			// release lock
			lock.unlock();

			// notify listeners
			if (renamed) notifyRenamed(name, data);
		}
	}

	/**
	 * Remove the requested paired data
	 * @param name - name of paired data to remove
	 * @param type - type of observer to remove
	 * @return - 0: observer was found and removed, -1: observer was not found
	 */
	public int remove(String name, PairedDataType type) {
		// make sure we're allowed to save
		if (! savePermitted()) {
			// Save not permitted: returns -1 with warning 10215, the same return as "not found".
			ErrorProcessor.notifyError(10215, null,
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// lock down the collection
		PairedData removedData = null;
		lock.lock();
		try {
			// search for the data
			Map<String, PairedData> map = dataByType.get(type);
			// Looked up by exact map key, not by normalized comparison as findData does.
			removedData = map.get(name);
			if (removedData == null) {
				ErrorProcessor.notifyError(10536,
						new Object[]{ name }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				// "Not found" is reported as a note, not an error.
				return -1;
			}

			// remove data from list
			map.remove(removedData.getPatternName());

			// if internal to the hms file - clear values arrays
			if (!removedData.isUseExternalDss())	removedData.clearData();

			// reset the data
			removedData.initialize();

			return 0;
		}
		catch (NullPointerException npe) {
			ErrorProcessor.notifyError(10530, new Object[]{ type.toString() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		finally {
			// release lock
			lock.unlock();

			// notify listeners
			if (removedData != null) notifyRemoved(removedData);
		}

	}


	/////////////////
	// File Save //
	/////////////////

	/**
	 * Writes the data collection to the file specified.
	 * @return 0 if successful or save is not permitted, -1 if the file cannot be written or for IO error
	 */
	public int saveToFile(String filePath) {
		// make sure we're allowed to save
		if (! savePermitted()) return 0;

		lock.lock();
		try {
			// set the saved model version to current
			setSavedModelVersion(HmsVersion.getVersion(3));

			// get the file - create it if missing and
			// make sure we can write to it
			File file	= new File(filePath);
			if (!file.exists()) {
				// A failed create is not reported here. The canWrite check below reports it as
				// error 10537.
				try{ file.createNewFile(); } catch (IOException fe) { } 
			}
			if (! file.canWrite()) {
				ErrorProcessor.notifyError(10537, new Object[]{ filePath },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}

			// create the output stream
			PrintWriter out = null;
			try {
				out = new PrintWriter(new FileWriter(file));

				// add the header and the file version info
				out.println("Paired Data Manager: " + ProjectDataRegistry.getProject().name());
				out.println("     Version: " + savedModelVersion() );
				// The separator is written so that load can pass it to each entry for path
				// conversion on another platform.
				out.println("     Filepath Separator: " + System.getProperty("file.separator"));
				out.println("End:"); 
				out.println(""); 

				// for each type of data
				for (Map<String, PairedData> dataMap : dataByType.values()) {
					// and for each observer in the map
					for (PairedData data : dataMap.values()) {
						// write the data out
						data.writeTo(out);
					}
				}
				if (out.checkError()) {
					ErrorProcessor.notifyError(10539, new Object[]{ filePath },
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					return -1;
				}
			}
			catch (IOException ie) {
				System.out.println("File IO Exception: " + filePath);
				System.out.println(ie.getMessage());
				ie.printStackTrace();
				ErrorProcessor.notifyError(10539, new Object[]{ filePath },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}
			finally {
				// and close the file
				if (out != null)
					out.close();
			}

			return 0;		// success
		}
		finally {
			lock.unlock();
		}
	}

	public String getFilePath() {
		if (project != null) {
			// The data file is "<project name>.pdata" in the data directory, not in the project
			// directory.
			String dataFilename = FileUtil.addExtension(project.name(), ".pdata");
			return FileUtil.joinPath(DataUtil.getDataDirectory(), dataFilename);
		}
		else
			return filePath;
	}

	/**
	 * A set, so data sharing a DSS file yields that file once. Only external-DSS data with a
	 * non-empty description contribute, and the description is used as the DSS file name.
	 */
	public HashSet<String> getDssFileNames() {
		HashSet<String> dssFileNames = new HashSet<String>();
		for (Map<String, PairedData> dataMap : dataByType.values())
			for (PairedData data : dataMap.values())
				if (data.isUseExternalDss()) {
					String dssFileName = data.getDescription();
					if (dssFileName != null && !dssFileName.isEmpty())
						dssFileNames.add(data.getDescription());
				}
		return dssFileNames;
	}

	/**
	 * Get data filepath and use is to save contents to file.
	 * @return - 0: successful access to file, -1: error 
	 */
	public int save() {
		return saveToFile(getFilePath());
	}

	/**
	 * Read the data file of the container and add the paired data found in it.
	 * @param computeFilesPath - path of the compute files
	 * @param keywordHashMap - keyword substitutions
	 * @param makeAutomaticDssConversions - true to upgrade data from older versions and save
	 * @param importDss - passed on to each paired data while reading its properties
	 * @return - 0: successful read, -1: unrecoverable error
	 */
	public int load(String computeFilesPath, HashMap<String,String>keywordHashMap, boolean makeAutomaticDssConversions, boolean importDss) {
		String filePath;
		// Model-modified notices are suppressed while loading, so adding the loaded data does not
		// mark the project changed. Early returns on error below leave them suppressed.
		setAcceptModelModified(false);

		filePath = getFilePath();
		File file = new File(filePath);

		// make sure the file exists and is readable
		if (! file.exists()) {
			setAcceptModelModified(true);
			return 0;
		}
		if (! file.canRead()) {
			ErrorProcessor.notifyError(10538, new Object[]{ filePath },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		// fail if file is not writable
		if (! file.canWrite()) {
			setSavePermitted(false);
			ErrorProcessor.notifyError(10537, new Object[]{ filePath },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// make the file input stream
		FileReader reader;
		try {
			reader = new FileReader(file);
		}
		catch (FileNotFoundException fe) {
			System.out.println("File Not Found Exception: " + file.getName());
			System.out.println(fe.getMessage());
			fe.printStackTrace();
			return -1;
		}

		List<ParsedLine> entries = new ArrayList<ParsedLine>(25);
		BufferedReader in = new BufferedReader(reader);

		// read the entries - make sure there are some
		if (FileUtil.readEntries(in, entries, false, false) == 0) {
			try { in.close(); } catch (IOException ie) { }
			ErrorProcessor.notifyError(10541,
					new Object[]{ filePath }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// read the header and other file info
		Iterator<ParsedLine> it = entries.iterator();
		// Files without a "Paired Data Manager" header are accepted only if they start directly
		// with a Table or Pattern block.
		ParsedLine entry = it.next();
		if (entry != null && entry.key.compareToIgnoreCase("paireddatamanager") == 0) {
			entry.used = true;
			while (it.hasNext()) {
				entry = it.next();
				if (entry.key.compareToIgnoreCase("version") == 0) {
					setSavedModelVersion(entry.value);
					entry.used = true;
				}
				else if (entry.key.equalsIgnoreCase("FilepathSeparator")) {
					setSavedFilepathSeparator(entry.value);
					entry.used = true;
				}
				else if (entry.key.compareToIgnoreCase("end") == 0) {
					entry.used = true;
				}
			}
		}
		else if (entry == null || entry.key.compareToIgnoreCase("table") != 0
				&& entry.key.compareToIgnoreCase("pattern") != 0) {
			try { in.close(); } catch (IOException ie) { }
			ErrorProcessor.notifyError(10541,
					new Object[]{ filePath }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// now read the data of each paired data entry
		do {
			String	dataName	= "";
			PairedDataType	dataType	= PairedDataType.UNKNOWN_PD;

			// read the entries from within a pair data block
			for (ParsedLine pe : entries) {
				// Both older ("Table"/"TableType") and newer ("Pattern"/"DataType") keywords are
				// accepted. The last occurrence in a block wins.
				if ( pe.key.equalsIgnoreCase("Table") || pe.key.equalsIgnoreCase("Pattern")) {
					dataName = pe.value;
					pe.used       = true;
				}
				else if ( pe.key.equalsIgnoreCase("TableType") || pe.key.equalsIgnoreCase("DataType")) {
					dataType = PairedDataType.fromDisplayName(pe.value);
					pe.used = true;
				}
				else if ( pe.key.equalsIgnoreCase("End")) {
					pe.used = true;
				}
			}

			// and create the data if the type is valid
			if (dataName.length() > 0 && ! dataType.equals(PairedDataType.UNKNOWN_PD)) {
				// Duplicate names within a type are rejected by addData with error 10532, so the
				// first block with a given name is kept.
				PairedData data = addDataDefault(dataName, dataType);
				if (data != null) {
					// parseProperties receives the whole block, so each data reads its own keys
					// from the same entries.
					data.parseProperties(entries, computeFilesPath, keywordHashMap, savedFilepathSeparator(), importDss);
				}
			}


		} while (FileUtil.readEntries(in, entries, false, false) > 0);

		// close the file stream
		try {
			reader.close();
		}
		catch (IOException ie) {
			System.out.println("File IO Exception: " + filePath);
			System.out.println(ie.getMessage());
			ie.printStackTrace();
			ErrorProcessor.notifyError(10540,
					new Object[]{ filePath }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		//--- Version conversion
		if (makeAutomaticDssConversions) {
			// table units
			if ((savedModelVersion().length() == 0) || (HmsVersion.compareVersions(savedModelVersion(),"3.2") <= 0)) {
				// table units conversion
				for (PairedData data : getAll())
					convertTableUnits(data);
			}
			if ((savedModelVersion().length() == 0) || (HmsVersion.compareVersions(savedModelVersion(),"3.5") <= 0)) {
				// cold rate units conversion
				for (PairedData data : getAll())
					convertColdRateUnits(data);
			}
			if ((savedModelVersion().length() == 0) || (HmsVersion.compareVersions(savedModelVersion(),"4.2") <= 0)) {
				// pattern normalization
				for (PairedData data : getAll())
					normalizePattern(data);
			}
			// save converted data
			save();
		}
		// save permission over written by readonly file
		if (!file.canWrite())
			setSavePermitted(false);

		// Reached only on success. Modified notices resume here.
		setAcceptModelModified(true);
		return 0;

	}

	/**
	 * Names longer than LONG_NAME are cut to one character less than the maximum and trimmed. If
	 * that name is taken, a generated name is used instead. The container is saved even if nothing
	 * changed.
	 */
	public void fixLongNames() {
		lock.lock();
		try {
			for (PairedData data : getAll()) {
				if (data.getPatternName().length() > DataFormats.LONG_NAME.getMaxLength()) {
					String newName = data.getPatternName().substring(0,DataFormats.LONG_NAME.getMaxLength()-1).trim();
					if (! isNameFree(data.getType(), newName)) newName = uniqueName(data.getType(),"");
					ErrorProcessor.notifyError(10542,
							new Object[]{ data.getPatternName(),Integer.toString(DataFormats.LONG_NAME.getMaxLength()),newName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					// The loop uses the snapshot from getAll, so renaming during the loop does not
					// disturb the iteration.
					rename(data.getPatternName(), newName, data.getType());
				}
			}
			save();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Applies all three upgrades with no version check, so only call it for data known to predate
	 * all of them.
	 */
	public static void upgradeData(PairedData pd) {
		convertTableUnits(pd);
		convertColdRateUnits(pd);
		normalizePattern(pd);
	}

	//---- Upgrade implementation
	public static void convertTableUnits(PairedData pd) {
		if (pd.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
			DataObserver eldtf = (DataObserver) pd;
			HecDoubleArray eArray = new HecDoubleArray();
			HecDoubleArray dArray = new HecDoubleArray();
			// Values are read before the units are reassigned and then written back unchanged, so
			// the numbers are relabeled with the new units rather than converted.
			eldtf.readOrdinates(eArray, dArray);
			if (!eldtf.isUseExternalDss() && eldtf.getUnitSystem() == 2) {
				// convert from units when read into data arrays from file
				eldtf.setUnits("M", "THOU M2", false);
				// write data arrays with table units
				eldtf.writeOrdinates(eArray, dArray);
			}
			else if (!eldtf.isUseExternalDss() && eldtf.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				eldtf.setUnits("FT", "ACRE", false);
				// write data arrays with table units
				eldtf.writeOrdinates(eArray, dArray);
			}
		}
		else
		if (pd.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			DataObserver sodtf = (DataObserver) pd;
			HecDoubleArray sArray = new HecDoubleArray();
			HecDoubleArray dArray = new HecDoubleArray();
			sodtf.readOrdinates(sArray, dArray);
			if (!sodtf.isUseExternalDss() && sodtf.getUnitSystem() == 2) {
				// convert from units when read into data arrays from file
				sodtf.setUnits("THOU M3", "M3/S", false);
				// write data arrays with table units
				sodtf.writeOrdinates(sArray, dArray);
			}
			else if (!sodtf.isUseExternalDss() && sodtf.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				sodtf.setUnits("ACRE-FT", "CFS", false);
				// write data arrays with table units
				sodtf.writeOrdinates(sArray, dArray);
			}
		}
		else
		if (pd.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
			DataObserver sodtf = (DataObserver) pd;
			HecDoubleArray sArray = new HecDoubleArray();
			HecDoubleArray dArray = new HecDoubleArray();
			sodtf.readOrdinates(sArray, dArray);
			// For stage-flow, elevation-storage and distance-elevation tables only unit system 1
			// is rewritten. System 2 data is left as is.
			if (!sodtf.isUseExternalDss() && sodtf.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				sodtf.setUnits("FT", "CFS", false);
				// write data arrays with table units
				sodtf.writeOrdinates(sArray, dArray);
			}
		}
		else
		if (pd.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
			DataObserver sodtf = (DataObserver) pd;
			HecDoubleArray sArray = new HecDoubleArray();
			HecDoubleArray dArray = new HecDoubleArray();
			sodtf.readOrdinates(sArray, dArray);
			if (!sodtf.isUseExternalDss() && sodtf.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				sodtf.setUnits("FT", "ACRE-FT", false);
				// write data arrays with table units
				sodtf.writeOrdinates(sArray, dArray);
			}
		}
		else
		if (pd.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			DataObserver sodtf = (DataObserver) pd;
			HecDoubleArray sArray = new HecDoubleArray();
			HecDoubleArray dArray = new HecDoubleArray();
			sodtf.readOrdinates(sArray, dArray);
			if (!sodtf.isUseExternalDss() && sodtf.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				sodtf.setUnits("FT", "FT", false);
				// write data arrays with table units
				sodtf.writeOrdinates(sArray, dArray);
			}
		}
		else
		if (pd.getType().equals(PairedDataType.ATI_COLDRATE)) {
			// ATI cold-rate tables are also handled by convertColdRateUnits. For versions up to
			// 3.2 both run, setting the same units again.
			DataObserver atAtCoefficientFunction = (DataObserver) pd;
			//--- Convert from DATATYPE file
			HecDoubleArray tArray = new HecDoubleArray();
			HecDoubleArray cArray = new HecDoubleArray();
			atAtCoefficientFunction.readOrdinates(tArray, cArray);
			if (!atAtCoefficientFunction.isUseExternalDss() && atAtCoefficientFunction.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				atAtCoefficientFunction.setUnits("DEGF-D", "IN/DEG-D", false);
				// write data arrays with all desired units
				atAtCoefficientFunction.writeOrdinates(tArray, cArray);
			}
			else
			if (!atAtCoefficientFunction.isUseExternalDss() && atAtCoefficientFunction.getUnitSystem() == 2) {
				// convert from units when read into data arrays from file
				atAtCoefficientFunction.setUnits("DEGC-D", "MM/DEG-D", false);
				// write data arrays with all desired units
				atAtCoefficientFunction.writeOrdinates(tArray, cArray);
			}
		}
	}

	public static void convertColdRateUnits(PairedData pd) {
		if (pd.getType().equals(PairedDataType.ATI_COLDRATE)) {
			DataObserver atAtCoefficientFunction = (DataObserver) pd;
			//--- Convert from DATATYPE file
			HecDoubleArray tArray = new HecDoubleArray();
			HecDoubleArray cArray = new HecDoubleArray();
			atAtCoefficientFunction.readOrdinates(tArray, cArray);
			if (!atAtCoefficientFunction.isUseExternalDss() && atAtCoefficientFunction.getUnitSystem() == 1) {
				// convert from units when read into data arrays from file
				atAtCoefficientFunction.setUnits("DEGF-D", "IN/DEG-D", false);
				// write data arrays with all desired units
				atAtCoefficientFunction.writeOrdinates(tArray, cArray);
			}
			else
			if (!atAtCoefficientFunction.isUseExternalDss() && atAtCoefficientFunction.getUnitSystem() == 2) {
				// convert from units when read into data arrays from file
				atAtCoefficientFunction.setUnits("DEGC-D", "MM/DEG-D", false);
				// write data arrays with all desired units
				atAtCoefficientFunction.writeOrdinates(tArray, cArray);
			}
		}
	}

	/**
	 * Only groundmelt and percent patterns are normalized. The cast assumes those types are always
	 * AnnualPatternData.
	 */
	public static void normalizePattern(PairedData pd) {
		if (pd.getType().equals(PairedDataType.GROUNDMELT_PATTERN)) {
			AnnualPatternData pattern = (AnnualPatternData) pd;
			pattern.refresh();
		}
		else
		if (pd.getType().equals(PairedDataType.PERCENT_PATTERN)) {
			AnnualPatternData pattern = (AnnualPatternData) pd;
			pattern.refresh();
		}
	}

	/////////////////////
	// Utility Methods //
	/////////////////////
	/**
	 * Returns a unique name for the observer of the specified type.
	 * If a base name is provided it is used.
	 * @param type - type of paired data
	 * @param baseName - basis for unique name
	 * @return - unique name, or "" if none was found
	 */
	public String uniqueName(PairedDataType type, String baseName) {
		lock.lock();
		try {
			// if base name provided, make sure name is not taken - if it is use " - Copy (#)"
			if (baseName != null && baseName.length() > 0) {
				// see if original name is taken
				if (isNameFree(type, baseName)) return baseName;

				// otherwise check with copy added
				String newBasis = baseName + " - Copy";
				// Tries "name", then "name - Copy", then "name - Copy (2)" through "name - Copy
				// (998)".
				if (isNameFree(type, newBasis)) return newBasis;

				// otherwise try appending number
				for (int i=2; i<999; i++) {
					String num = Integer.toString(i);
					newBasis = baseName + " - Copy (" + num + ")";
					if (isNameFree(type, newBasis)) return newBasis;
				}
			}
			else { // no base name, create a new name
				// choose base name
				if (type.equals(PairedDataType.GROUNDMELT_PATTERN)
						|| type.equals(PairedDataType.PERCENT_PATTERN)
						|| type.equals(PairedDataType.STORAGE_PATTERN)
						|| type.equals(PairedDataType.ELEVATION_PATTERN)
						|| type.equals(PairedDataType.DAILY_ELEVATION_PATTERN)
						|| type.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
					baseName = "Pattern";
				}
				else if (type.equals(PairedDataType.UHG_TABLE)) {
					baseName = "Unitgraph";
				}
				else if (type.equals(PairedDataType.PARAMETER_VALUE)) {
					baseName = "Sample";
				}
				else {
					baseName = "Table";
				}

				// try appending numbers 1 through 998
				for (int i=1; i<999; i++) {
					String num = Integer.toString(i);
					String newName = baseName + " " + num;
					if (isNameFree(type,newName)) return newName;
				}
			}
			
			// otherwise return empty string
			return "";
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Checks to see if the name is available in its collection.
	 * @param type - type of observer
	 * @param name - name of observer
	 * @return - true if name not already taken, false otherwise
	 */
	public boolean isNameFree(PairedDataType type, String name) {
		// Null, empty or UNKNOWN_PD names count as free, because findData returns null for them.
		return findData(name, type) == null;
	}

	/////////////////
	// Observers //
	/////////////////
	
	private void notifyAdded(PairedData data) {
		// Marks the model changed before listeners run. It has no effect while loading, because
		// loading turns off modified notices.
		modelModified();
		// get listeners
		List<ComputeLink> observers;
		// Listeners are copied under the listeners monitor, so they can register or unregister
		// during the callbacks.
		synchronized(this.observers) {
			observers = new ArrayList<ComputeLink>(this.observers);
		}
		// Links that are not PairedDataListeners are skipped through the ClassCastException.
		for (ComputeLink l : observers) try { ((PairedDataListener)l).onPairedDataAdded(data); } catch(ClassCastException cce) {};
	}

	private void notifyRemoved(PairedData data) {
		modelModified();
		// get listeners
		List<ComputeLink> observers;
		synchronized(this.observers) {
			observers = new ArrayList<ComputeLink>(this.observers);
		}
		for (ComputeLink l : observers) try { ((PairedDataListener)l).onPairedDataRemoved(data); } catch(ClassCastException cce) {};
	}

	private void notifyRenamed(String oldName, PairedData data) {
		modelModified();
		// get listeners
		List<ComputeLink> observers;
		synchronized(this.observers) {
			observers = new ArrayList<ComputeLink>(this.observers);
		}
		for (ComputeLink l : observers) try { ((PairedDataListener)l).onPairedDataRenamed(oldName, data); } catch(ClassCastException cce) {};
	}

	// Other names the callers use for the members above.

	public String createDefaultName(PairedDataType type, String baseName) {
		return uniqueName(type, baseName);
	}

	public String defaultName(PairedDataType type, String baseName) {
		return uniqueName(type, baseName);
	}

	public String createUniqueName(PairedDataType type, String baseName) {
		return uniqueName(type, baseName);
	}

	public String generateName(PairedDataType type, String baseName) {
		return uniqueName(type, baseName);
	}

	/** Stores paired data built elsewhere under its own name, replacing any of the same name. */
	public PairedData add(PairedData data) {
		return replaceData(data);
	}

	public PairedData addElement(PairedData data) {
		return replaceData(data);
	}

	public int removeElement(String name, PairedDataType type) {
		return remove(name, type);
	}

	public String defaultPairedDataName(PairedDataType type, String baseName) {
		return uniqueName(type, baseName);
	}

	public PairedData findByName(String name, PairedDataType type) {
		return findData(name, type);
	}

	public PairedData findPairedData(String name, PairedDataType type) {
		return findData(name, type);
	}

	public PairedData getData(String name, PairedDataType type) {
		return findData(name, type);
	}

	public PairedData getElement(String name, PairedDataType type) {
		return findData(name, type);
	}

	public int deletePairedData(String name, PairedDataType type) {
		return remove(name, type);
	}

	public PairedData createPairedData(String name, String dssFileName, PairedDataType type) {
		return addData(name, dssFileName, type);
	}

	public List<PairedData> listElements(PairedDataType type) {
		return getDataOfType(type);
	}

	public List<PairedData> getElements(PairedDataType type) {
		return getDataOfType(type);
	}

	public List<PairedData> getByType(PairedDataType type) {
		return getDataOfType(type);
	}

	public List<PairedData> getTables(PairedDataType type) {
		return getDataOfType(type);
	}

	public List<PairedData> getPairedDataOfType(PairedDataType type) {
		return getDataOfType(type);
	}

	public List<PairedData> listAll() {
		return getAll();
	}

	public List<PairedData> getTables() {
		return getAll();
	}

	public int getCount() {
		return countAll();
	}

	public boolean isUniqueName(PairedDataType type, String name) {
		return isNameFree(type, name);
	}

	public boolean isValidName(PairedDataType type, String name) {
		return isNameFree(type, name);
	}

	public PairedData copyPairedData(PairedData pd, boolean keepData, String oldVersion) {
		return duplicate(pd, keepData, oldVersion);
	}
}
