/*
 * Imports 2D flow-area meshes and their boundary conditions from an HDF5 file into a MeshModel.
 * Each public entry point opens the file at getPath() read-only, reads one part of it, and closes
 * the handle in a finally block. The package-level readers (readMeshGeometry, readMeshBathymetry,
 * readMeshBoundary) take a handle the caller already opened, and so does readFlowAreasFromFile.
 * Problems are reported through ErrorProcessor, and exceptions are printed rather than thrown, so
 * callers get empty or partial results instead of failures. When the reader is enabled, rating
 * curves and flow or stage series found on boundaries are also registered with the project's
 * paired-data and gage stores.
 */
package hms.geometry.hdf;

import hdf.object.Attribute;
import hdf.object.CompoundDS;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geometry.BoundaryRecord;
import hms.geometry.GeometryInfo;
import hms.geometry.GridData2;
import hms.geometry.MeshModel;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.variant.TimeWindow;
import hms.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * Reads 2D flow area geometry, bathymetry and boundary conditions from an
 * HDF5 file.
 */
public class HdfGeometryReader extends GeometryReader {

	/**
	 * Receives only failures to close the file; failures while reading are printed to standard
	 * output instead.
	 */
	private static final Logger logger = Logger.getLogger(HdfGeometryReader.class.getName());

	/**
	 * 0.3048 cubed, about 0.0283168: the number of cubic metres in one cubic foot.
	 */
	private static final double CUBIC_FOOT_TO_M3 = Math.pow(0.30480, 3);

	/**
	 * Set by readGeometry and readBoundaries from the root Units System attribute; any value other
	 * than US Customary gives 2, and the field stays 0 when the attribute is absent.
	 */
	private int unitSystem = 0; // 1: US Customary; 2: Metric

	/**
	 * Overwritten by each readGeometry or readBoundaries call that finds a non-empty root
	 * Projection attribute; an empty value keeps the previous one.
	 */
	private String projection; // Projection attribute of the file

	/**
	 * Gage store taken from the project registry when the reader is created;
	 * storeBoundaryTimeSeries adds flow and stage gages to it, and stores nothing when it is null.
	 */
	private DataSource2 dataStore = ProjectDataRegistry.getGageData();

	/**
	 * Paired-data store taken from the project registry, used by storeRatingCurve to create
	 * stage-flow tables.
	 */
	private PairedDataContainer2 tableManager = ProjectDataRegistry.getPairedDataContainer();

	/**
	 * Creates a new reader.
	 * 
	 * @param builder
	 *            the builder that will create the HdfGeometryReader
	 */
	public HdfGeometryReader(GeometryReaderBuilder builder) {
		super(builder);
	}

	private void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	private void setProjection(String projection) {
		this.projection = projection;
	}

	/**
	 * Return the 2D flow area records contained in the HDF file, keyed by
	 * their name.
	 *
	 */
	@Override
	public Map<String, BoundaryRecord> getBoundaryRecords() {
		// Keyed by the Name column, so of several rows with equal names only the last survives; if
		// the table has no Name column, every record keeps a null name and only the last row
		// remains under the null key.
		Map<String, BoundaryRecord> mRecords = new HashMap<String, BoundaryRecord>();
		String filePath = getPath();
		// Get the HDF5 file format.
		FileFormat h5File = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		// A null format means no HDF5 file format is available to the library, so nothing can be
		// opened and the empty map is returned.
		if (null == h5File) {
			Object[] params = { filePath };
			ErrorProcessor.notifyError(17952, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return mRecords;
		}
		FileFormat thefile = null;
		try {
			// Open file.
			thefile = h5File.createInstance(filePath, FileFormat.READ);
			// The handle is opened read-only and is closed in the finally block on every path,
			// including the early return below.
			thefile.open();
			String path = "/Geometry/2D Flow Areas/Attributes";
			// The flow-area attribute table is a compound dataset with one row per 2D flow area
			// and one member per property.
			HObject obj = thefile.get(path);
			if (obj == null) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17955, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				return mRecords;
			}
			CompoundDS dataset = (CompoundDS) obj;
			// read returns one array per member, in the same order as getMemberNames, so the
			// column at index j is described by memberNames[j]; each branch below casts it to the
			// array type that member is expected to hold.
			List<?> columnData = (List<?>) dataset.read();
			// The row count comes from the first dimension of the dataset, and every column is
			// expected to hold at least that many entries.
			int nRows = (int) dataset.getDims()[0];
			BoundaryRecord[] records = new BoundaryRecord[nRows];
			// Records are created up front so each column can be written into all rows in one
			// pass, whatever order the members appear in.
			for (int j = 0; j < nRows; j++) {
				records[j] = new BoundaryRecord();
			}
			String[] memberNames = dataset.getMemberNames();
			for (int j = 0; j < columnData.size(); j++) {
				String colName = memberNames[j];
				Object column = columnData.get(j);
				if (colName.equals("Name")) {
					String[] arr = (String[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setName(arr[i]);
					}
				} else if (colName.equals("Mann")) { // Read Manning's n
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setManningsN(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Multiple Face Mann n")) {
					short[] arr = (short[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setMultipleFaceManningsN(Short.valueOf(arr[i]));
					}
				} else if (colName.equals("Cell Vol Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellVolumeTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Cell Min Area Fraction")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellMinAreaFraction(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Profile Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceProfileTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Area Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceAreaTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Conv Ratio")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceConveyanceRatio(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Laminar Depth")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setLaminarDepth(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Spacing dx")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setSpacingDx(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Spacing dy")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setSpacingDy(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Shift dx")) { // NaN is replaced
															// by Float.MIN_VALUE
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						float data = arr[i];
						if (Float.isNaN(data)) {
							data = Float.MIN_VALUE;
						}
						records[i].setShiftDx(toHecDouble(data));
					}
				} else if (colName.equals("Shift dy")) { // NaN is replaced
															// by Float.MIN_VALUE
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						float data = arr[i];
						if (Float.isNaN(data)) {
							data = Float.MIN_VALUE;
						}
						records[i].setShiftDy(toHecDouble(data));
					}
				} else if (colName.equals("Cell Count")) {
					int[] arr = (int[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellCount(arr[i]);
					}
				} else {
					// Unrecognised members are reported as a warning and skipped; the remaining
					// columns are still read.
					Object[] params = { colName };
					ErrorProcessor.notifyError(17958, params, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
				}
			}
			// Insertion waits until all columns are read because the name, which may come from any
			// column position, is the key.
			for (int i = 0; i < nRows; i++) {
				mRecords.put(records[i].getName(), records[i]);
			}
		} catch (Exception ex) {
			// Any exception, including a column that does not cast to its expected array type,
			// abandons the read; the map comes back empty because records are only inserted at the
			// very end.
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		} finally {
			if (thefile != null) {
				try {
					thefile.close();
				} catch (Exception ex) {
					// A failure to close is logged but does not change the returned result.
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
		}
		return mRecords;
	}

	public Map<String, BoundaryRecord> readFlowAreasFromFile(String filePath, FileFormat thefile) {
		// Performs the same table read as getBoundaryRecords, but on a handle the caller has
		// already opened and still owns; it never closes that handle, which lets readGeometry read
		// attributes and mesh data through one handle.
		Map<String, BoundaryRecord> mRecords = new HashMap<String, BoundaryRecord>();
		FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		try {
			String path = "/Geometry/2D Flow Areas/Attributes";
			HObject obj = thefile.get(path);
			if (obj == null) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17955, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				return mRecords;
			}
			CompoundDS dataset = (CompoundDS) obj;
			List<?> columnData = (List<?>) dataset.read();
			int nRows = (int) dataset.getDims()[0];
			BoundaryRecord[] records = new BoundaryRecord[nRows];
			for (int j = 0; j < nRows; j++) {
				records[j] = new BoundaryRecord();
			}
			String[] memberNames = dataset.getMemberNames();
			for (int j = 0; j < columnData.size(); j++) {
				String colName = memberNames[j];
				Object column = columnData.get(j);
				if (colName.equals("Name")) {
					String[] arr = (String[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setName(arr[i]);
					}
				} else if (colName.equals("Mann")) { // Read Manning's n
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setManningsN(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Multiple Face Mann n")) {
					short[] arr = (short[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setMultipleFaceManningsN(Short.valueOf(arr[i]));
					}
				} else if (colName.equals("Cell Vol Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellVolumeTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Cell Min Area Fraction")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellMinAreaFraction(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Profile Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceProfileTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Area Tol")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceAreaTolerance(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Face Conv Ratio")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setFaceConveyanceRatio(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Laminar Depth")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setLaminarDepth(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Spacing dx")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setSpacingDx(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Spacing dy")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setSpacingDy(toHecDouble(arr[i]));
					}
				} else if (colName.equals("Shift dx")) { // NaN is replaced
															// by Float.MIN_VALUE
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						float data = arr[i];
						if (Float.isNaN(data)) {
							data = Float.MIN_VALUE;
						}
						records[i].setShiftDx(toHecDouble(data));
					}
				} else if (colName.equals("Shift dy")) { // NaN is replaced
															// by Float.MIN_VALUE
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						float data = arr[i];
						if (Float.isNaN(data)) {
							data = Float.MIN_VALUE;
						}
						records[i].setShiftDy(toHecDouble(data));
					}
				} else if (colName.equals("Cell Count")) {
					int[] arr = (int[]) column;
					for (int i = 0; i < nRows; i++) {
						records[i].setCellCount(arr[i]);
					}
				} else {
					Object[] params = { colName };
					ErrorProcessor.notifyError(17958, params, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
				}
			}
			// Same keying as getBoundaryRecords: the last of several equally named rows wins.
			for (int i = 0; i < nRows; i++) {
				mRecords.put(records[i].getName(), records[i]);
			}
		} catch (Exception ex) {
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		}

		return mRecords;
	}

	/**
	 * Reads the boundary condition line table, opening and closing its own handle; a missing table
	 * is only a warning and yields an empty map.
	 */
	@Override
	public Map<String, GeometryInfo> getGeometryInfos() {
		Map<String, GeometryInfo> mInfos = new HashMap<String, GeometryInfo>();
		String filePath = getPath();
		FileFormat h5File = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (null == h5File) {
			Object[] params = { filePath };
			ErrorProcessor.notifyError(17952, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return mInfos;
		}
		FileFormat thefile = null;
		try {
			// Open file.
			thefile = h5File.createInstance(filePath, FileFormat.READ);

			thefile.open();
			String path = "/Geometry/Boundary Condition Lines/Attributes";
			HObject obj = thefile.get(path);
			if (obj == null) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17954, params, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				return mInfos;
			}
			CompoundDS dataset = (CompoundDS) obj;
			List<?> columnData = (List<?>) dataset.read();
			int nRows = (int) dataset.getDims()[0];
			GeometryInfo[] infos = new GeometryInfo[nRows];
			for (int j = 0; j < nRows; j++) {
				infos[j] = new GeometryInfo();
			}
			String[] memberNames = dataset.getMemberNames();
			for (int j = 0; j < columnData.size(); j++) {
				String colName = memberNames[j];
				Object column = columnData.get(j);
				if (colName.equals("Name")) {
					String[] arr = (String[]) column;
					for (int i = 0; i < nRows; i++) {
						// The kind is set to the row position; findCellIndexByName later returns
						// it and buildPolyline uses it as a row of the Polyline Info table, so the
						// two tables are matched purely by position.
						infos[i].setKind(i);
						infos[i].setName(arr[i]);
					}
				} else if (colName.equals("SA-2D")) {
					String[] arr = (String[]) column;
					for (int i = 0; i < nRows; i++) {
						infos[i].setVersion(arr[i]);
					}
				} else if (colName.equals("Type")) {
					String[] arr = (String[]) column;
					for (int i = 0; i < nRows; i++) {
						// Every row must be External; the first other value reports an error and
						// throws, and that throw lands in this method's own catch, so the whole
						// result comes back empty.
						if (!arr[i].equals("External")) { // Only external
															// boundary lines
															// are supported
							Object[] params = { colName, filePath };
							ErrorProcessor.notifyError(17975, params, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new IllegalArgumentException(
									"Error reading Boundary Condition Line: " + colName + " within file: " + filePath
											+ ".  Only external boundary conditions can currently be imported to HEC-HMS.");
						}
						// The Type string is kept in the path field of the info.
						infos[i].setPath(arr[i]);
					}
				} else if (colName.equals("Length")) {
					float[] arr = (float[]) column;
					for (int i = 0; i < nRows; i++) {
						// The Length column is kept as the info's value.
						infos[i].setValue(toHecDouble(arr[i]));
					}
				} else {
					Object[] params = { colName };
					ErrorProcessor.notifyError(17958, params, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
				}
			}
			for (int i = 0; i < nRows; i++) {
				mInfos.put(infos[i].getName(), infos[i]);
			}
		} catch (Exception ex) {
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		} finally {
			if (thefile != null) {
				try {
					thefile.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
		}
		return mInfos;
	}

	// If not found, 999 returns
	public int findCellIndexByName(Map<String, GeometryInfo> infos, String name) {
		// The search is a case-insensitive linear scan, so if two names differ only in case the
		// first one met in the HashMap's iteration order wins; the returned kind is the row
		// position assigned in getGeometryInfos.
		int index = 999; // defaults
		if (infos.size() > 0) {
			for (Map.Entry<String, GeometryInfo> info : infos.entrySet()) {
				GeometryInfo geoInfo = info.getValue();
				if (geoInfo.getName().equalsIgnoreCase(name)) {
					return geoInfo.getKind();
				}
			}
		}
		return index;
	}

	/**
	 * Fills the model for the one flow area named by the title: its attribute record, mesh
	 * geometry and bathymetry, all stored under the subbasin name rather than the title. Errors
	 * raised inside, including the required-name checks, are caught here, so a failure can leave
	 * the model partly filled, for example with the basin set but no geometry.
	 */
	@Override
	public void readGeometry(MeshModel model) {
		String filePath = getPath();
		// Get the HDF5 file format.
		FileFormat h5File = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (null == h5File) {
			Object[] params = { filePath };
			ErrorProcessor.notifyError(17952, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		FileFormat thefile = null;
		try {
			// Open file.
			thefile = h5File.createInstance(filePath, FileFormat.READ);
			thefile.open();
			// Stays 0 when the root group has no Units System attribute; the mesh readers then
			// apply no conversion, because they only convert for 2.
			int nUnitSystem = 0;
			List<?> attrs = ((Group) thefile.get("/")).getMetadata();
			for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				// The Projection and Units System checks are independent, so one pass over the
				// attributes collects both; the continue below only skips attributes that are not
				// the unit system.
				if (attr.getName().equalsIgnoreCase("Projection")) {
					// Get Projection value
					String[] val = (String[]) attr.getValue();
					if (!val[0].isEmpty()) {
						// Set java projection from HDF
						// projection
						setProjection(val[0]);
					}
				}
				if (!attr.getName().equalsIgnoreCase("Units System")) {
					continue;
				}
				String[] val = (String[]) attr.getValue();
				// The match ignores case; any other unit string, even an unrecognised one, is
				// treated as metric.
				if ("US Customary".equalsIgnoreCase(val[0])) {
					nUnitSystem = 1;// English engineering units
				} else {
					nUnitSystem = 2;// Metric units
				}
			}
			setUnitSystem(nUnitSystem);
			// The title names the flow area to import, both as the key into the attribute table
			// and as the mesh group name under /Geometry/2D Flow Areas.
			String name = getTitle();
			if (name == null || name.isBlank()) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17956, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("2D mesh name is required");
			}
			// The basin is set before the subbasin check, so it stays on the model even if that
			// check fails.
			model.setBasin(getBasin());
			String subbasin = getSubbasinName();
			if (subbasin == null || subbasin.isBlank()) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17957, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("Subbasin name is required");
			}
			// Reuses the open handle instead of calling getBoundaryRecords, which would open the
			// file a second time.
			Map<String, BoundaryRecord> flowAreas = this.readFlowAreasFromFile(filePath, thefile);
			BoundaryRecord boundary = flowAreas.get(name);
			if (boundary != null) {
				// The record is renamed to the subbasin so the model holds it under the same key
				// as the geometry and bathymetry below.
				boundary.setName(subbasin);
				model.putRecord(subbasin, boundary);
			} else {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17955, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("Cannot find attributes data in " + filePath);
			}
			// Now start read geometric data
			String meshName = "/Geometry/2D Flow Areas/" + name;
			// Checking the group first gives a specific error naming the mesh, instead of a
			// failure deep inside readMeshGeometry.
			HObject meshObj = thefile.get(meshName);
			if (meshObj == null) {
				Object[] args = { name, filePath };
				ErrorProcessor.notifyError(17976, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("Error reading Mesh " + name + " within file " + filePath);
			}
			// Geometry is read before bathymetry; both use the local unit code found above rather
			// than the field.
			MeshGeometry geometry = this.readMeshGeometry(thefile, meshName, nUnitSystem);
			geometry.setName(subbasin);
			model.putGeometry(subbasin, geometry);
			MeshBathymetry box = this.readMeshBathymetry(thefile, meshName, nUnitSystem);
			box.setName(subbasin);
			model.putBathymetry(subbasin, box);
		} catch (Exception ex) {
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		} finally {
			if (thefile != null) {
				try {
					thefile.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
		}
	}

	/**
	 * Builds model boundaries for the mesh named by the title from five condition groups, in the
	 * order normal depth, flow, stage, rating curve and none. Each matching member is read,
	 * matched to its condition-line polyline and added as a TwoDConnection keyed by the member
	 * name; a member whose line cannot be built is left out of the model.
	 */
	@Override
	public void readBoundaries(MeshModel model) {
		String filePath = getPath();
		// Get the HDF5 file format.
		FileFormat h5File = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (null == h5File) {
			Object[] params = { filePath };
			ErrorProcessor.notifyError(17952, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		FileFormat thefile = null;
		try {
			// Open file.
			thefile = h5File.createInstance(filePath, FileFormat.READ);
			thefile.open();
			// Number of values per polyline info record
			int dims = 2;
			int nUnitSystem = 0;
			List<?> attrs = ((Group) thefile.get("/")).getMetadata();
			for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				if (attr.getName().equalsIgnoreCase("File Type")) {
					String[] val = (String[]) attr.getValue();
					// Either of these two File Type strings means the polyline table has four
					// values per row instead of two.
					if ("HEC-RAS Geometry".equalsIgnoreCase(val[0])
							|| "HEC-RAS Results".equalsIgnoreCase(val[0])) {
						dims = 4;
					}
				}
				if (attr.getName().equalsIgnoreCase("Projection")) {
					// Get Projection value
					String[] val = (String[]) attr.getValue();
					if (!val[0].isEmpty()) {
						// Set java projection from HDF
						// projection
						setProjection(val[0]);
					}
				}
				if (!attr.getName().equalsIgnoreCase("Units System")) {
					continue;
				}
				String[] val = (String[]) attr.getValue();
				if ("US Customary".equalsIgnoreCase(val[0])) {
					nUnitSystem = 1;// English engineering units
				} else {
					nUnitSystem = 2;// Metric units
				}
			}
			setUnitSystem(nUnitSystem);
			// Unlike readGeometry, no subbasin name is needed here; the title alone selects which
			// condition members belong to this mesh.
			String name = getTitle();
			if (name == null || name.isBlank()) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17956, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("2D mesh name is required");
			}
			// Now start to read all boundaries
			// First, check existing "Boundary Condition Lines" group
			String groupPath = "/Geometry/Boundary Condition Lines/";
			HObject st_group = thefile.get(groupPath);
			// A missing or empty condition-line group ends the import with a warning, before any
			// boundary group is looked at.
			if (st_group == null) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17954, params, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				return;
			}
			Group stBCGroup = (Group) st_group;
			int nSize = stBCGroup.getMemberList().size();
			if (nSize <= 0) {
				Object[] params = { filePath };
				ErrorProcessor.notifyError(17954, params, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				return;
			}
			// Read the boundary condition line polylines
			GridData2 grid = this.readGrid(thefile, nUnitSystem, dims);
			if (grid == null) {
				return;
			}
			// Reopens the file by path to read the condition-line attribute table; that handle is
			// separate from this one and is closed by getGeometryInfos.
			Map<String, GeometryInfo> infos = this.getGeometryInfos();
			// Read Normal Depth
			List<?> memberList;
			groupPath = "/Event Conditions/Unsteady/Boundary Conditions/Normal Depths/";
			// Each condition group is optional; a missing group is skipped without a message.
			Group st_bcGroup = (Group) thefile.get(groupPath);
			if (st_bcGroup != null) {
				memberList = st_bcGroup.getMemberList();
				for (Object obj : memberList) {
					HObject ho = (HObject) obj;
					String hoName = ho.getName();
					// A member belongs to this mesh when the title occurs in its name at an index
					// above zero, so a name that begins with the title does not match.
					if (hoName.indexOf(name) > 0) {
						// The member path is the group path, which already ends in a slash, plus
						// the member name.
						MeshBoundary boundary = readMeshBoundary(thefile, groupPath + hoName, nUnitSystem,
								MeshBoundaryType.NORMAL_DEPTH);
						// The boundary's BC Line attribute names which polyline to use, matched
						// case-insensitively against the condition-line table.
						LineString line = this.buildPolyline(grid, boundary.getBCLineName(), infos);
						if (line != null) {
							// The connection is placed at the middle point of the line: with 5
							// points this is index 2, and with 4 points it is also index 2, the
							// third point.
							Coordinate coordinate = line.getCoordinateN(line.getCoordinates().length / 2);
							double lon = coordinate.getX();
							double lat = coordinate.getY();
							// The same midpoint is passed for both coordinate pairs the connection
							// takes.
							TwoDConnection node = new TwoDConnection(model, boundary, nUnitSystem, lon, lat, lon,
									lat);
							node.setGeometry(line);
							// Keyed by the dataset member name, not by the BC line name.
							model.putBoundary(hoName, boundary, node);
						}
					}
				}
			}

			// Read flow hydrographs
			List<?> memberFlowList;
			groupPath = "/Event Conditions/Unsteady/Boundary Conditions/Flow Hydrographs/";
			Group st_bcFlowGroup = (Group) thefile.get(groupPath);
			if (st_bcFlowGroup != null) {
				memberFlowList = st_bcFlowGroup.getMemberList();
				for (Object obj : memberFlowList) {
					HObject ho = (HObject) obj;
					String hoName = ho.getName();
					if (hoName.indexOf(name) > 0) {
						MeshBoundary boundary = readMeshBoundary(thefile, groupPath + hoName, nUnitSystem,
								MeshBoundaryType.FLOW);
						LineString line = this.buildPolyline(grid, boundary.getBCLineName(), infos);
						if (line != null) {
							Coordinate coordinate = line.getCoordinateN(line.getCoordinates().length / 2);
							double lon = coordinate.getX();
							double lat = coordinate.getY();
							TwoDConnection node = new TwoDConnection(model, boundary, nUnitSystem, lon, lat, lon,
									lat);
							node.setGeometry(line);
							// The gage name may come from the file's Flow Gage Name attribute or
							// from the gage created in readMeshBoundary; an empty or missing name
							// leaves the node's hydrograph unset.
							if (boundary.getFlowGageName() != null && !boundary.getFlowGageName().isEmpty()) {
								node.setFlowHydrographName(boundary.getFlowGageName());
							}
							model.putBoundary(hoName, boundary, node);
						}
					}
				}
			}

			// Read Stage hydrographs
			List<?> memberHgList;
			groupPath = "/Event Conditions/Unsteady/Boundary Conditions/Stage Hydrographs/";
			Group stBcHgGroup = (Group) thefile.get(groupPath);
			if (stBcHgGroup != null) {
				memberHgList = stBcHgGroup.getMemberList();
				for (Object obj : memberHgList) {
					HObject ho = (HObject) obj;
					String hoName = ho.getName();
					if (hoName.indexOf(name) > 0) {
						MeshBoundary boundary = readMeshBoundary(thefile, groupPath + hoName, nUnitSystem,
								MeshBoundaryType.STAGE);
						LineString line = this.buildPolyline(grid, boundary.getBCLineName(), infos);
						if (line != null) {
							Coordinate coordinate = line.getCoordinateN(line.getCoordinates().length / 2);
							double lon = coordinate.getX();
							double lat = coordinate.getY();
							TwoDConnection node = new TwoDConnection(model, boundary, nUnitSystem, lon, lat, lon,
									lat);
							node.setGeometry(line);
							// The flag is passed as the text true or false.
							node.setUseInitialStage(String.valueOf(boundary.isUseInitialStage()));
							if (boundary.getStageGageName() != null && !boundary.getStageGageName().isEmpty()) {
								node.setStageHydrographName(boundary.getStageGageName());
							}
							model.putBoundary(hoName, boundary, node);
						}
					}
				}
			}

			// Read Rating Curves
			List<?> memberRcList;
			groupPath = "/Event Conditions/Unsteady/Boundary Conditions/Rating Curves/";
			Group stBcRcGroup = (Group) thefile.get(groupPath);
			if (stBcRcGroup != null) {
				memberRcList = stBcRcGroup.getMemberList();
				for (Object obj : memberRcList) {
					HObject ho = (HObject) obj;
					String hoName = ho.getName();
					if (hoName.indexOf(name) > 0) {
						MeshBoundary boundary = readMeshBoundary(thefile, groupPath + hoName, nUnitSystem,
								MeshBoundaryType.RATING_CURVE);
						LineString line = this.buildPolyline(grid, boundary.getBCLineName(), infos);
						if (line != null) {
							Coordinate coordinate = line.getCoordinateN(line.getCoordinates().length / 2);
							double lon = coordinate.getX();
							double lat = coordinate.getY();
							TwoDConnection node = new TwoDConnection(model, boundary, nUnitSystem, lon, lat, lon,
									lat);
							node.setGeometry(line);
							// This name comes from the stored paired data when readMeshBoundary
							// created one, otherwise from the file's Rating Curve Name attribute
							// if present.
							if (boundary.getRatingCurveName() != null && !boundary.getRatingCurveName().isEmpty()) {
								node.setRatingCurveName(boundary.getRatingCurveName());
							}
							model.putBoundary(hoName, boundary, node);
						}
					}
				}
			}

			// Finally, read boundaries without a condition type
			List<?> memberNoneList;
			groupPath = "/Event Conditions/Unsteady/Boundary Conditions/Nones/";
			Group st_bcNoneGroup = (Group) thefile.get(groupPath);
			if (st_bcNoneGroup != null) {
				memberNoneList = st_bcNoneGroup.getMemberList();
				for (Object obj : memberNoneList) {
					HObject ho = (HObject) obj;
					String hoName = ho.getName();
					if (hoName.indexOf(name) > 0) {
						// Boundaries without a condition type carry only their attributes;
						// readMeshBoundary reads no data for them.
						MeshBoundary boundary = readMeshBoundary(thefile, groupPath + hoName, nUnitSystem,
								MeshBoundaryType.NONE);
						LineString line = this.buildPolyline(grid, boundary.getBCLineName(), infos);
						if (line != null) {
							Coordinate coordinate = line.getCoordinateN(line.getCoordinates().length / 2);
							double lon = coordinate.getX();
							double lat = coordinate.getY();
							TwoDConnection node = new TwoDConnection(model, boundary, nUnitSystem, lon, lat, lon,
									lat);
							node.setGeometry(line);
							model.putBoundary(hoName, boundary, node);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception stops all remaining groups; boundaries already added stay in the model.
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		} finally {
			if (thefile != null) {
				try {
					thefile.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
		}
	}

	@Override
	public LineString buildPolyline(GridData2 grid, String gateName, Map<String, GeometryInfo> infos) {
		// When the name is not found the index is 999, which lies outside the polyline table, so
		// no line is built.
		int index = findCellIndexByName(infos, gateName);
		LineString polyline = null;
		// Without indices, for example when Polyline Info was absent, no line is built.
		if ((null == grid) || (null == grid.getIndices())) {
			return polyline;
		}
		int[][] mIndices = grid.getIndices();
		// Also guards negative kinds and any row past the end of the table, so the caller simply
		// skips that boundary.
		if (index < 0 || index >= mIndices.length) {
			return polyline;
		}
		// Each index row is {start, count} into the point table; a row of {10, 4} yields points 10
		// through 13.
		int start = mIndices[index][0];
		int end = start + mIndices[index][1] - 1;
		List<Coordinate> coordinates = new ArrayList<Coordinate>();
		// Point coordinates are used as read, since readGrid applies no unit conversion to them.
		double[][] vPoints = grid.getValues();
		for (int j = start; j <= end; j++) {
			double lon = vPoints[j][0];// x = lon
			double lat = vPoints[j][1];// y = lat
			coordinates.add(new Coordinate(lon, lat));
		}
		GeometryFactory factory = new GeometryFactory();
		polyline = factory.createLineString(coordinates.toArray(new Coordinate[0]));
		return polyline;
	}

	/**
	 * Reads the cell, face-point and face tables of one mesh group into a MeshGeometry, on a
	 * handle the caller owns and closes. Scalar datasets come back flattened, so every table is
	 * rebuilt from a one-dimensional array using its row width: 2 for the index pairs and 3 for
	 * the face normal table.
	 */
	MeshGeometry readMeshGeometry(FileFormat thefile, String meshName, int unitSystem)
			throws OutOfMemoryError, Exception {
		MeshGeometry geometry = new MeshGeometry();
		geometry.setOriginalUnitSystem(unitSystem);
		// Factor between the two unit codes given to HecDataConversion, used only when the file is
		// metric; for any other unit code the values pass through unchanged.
		double rate1 = 1.0;
		if (unitSystem == 2) { // Metric
			rate1 = HecDataConversion.conversionFactor(100, 200);
		}

		// The cell area table fixes nArea, the cell count, which sizes the centre, face-info and
		// node-index tables that follow.
		ScalarDS st_area = (ScalarDS) thefile.get(meshName + "/Cells Surface Area");
		float[] area = (float[]) st_area.getData();
		int nArea = area.length;
		int nInternalCell = 0;
		ScalarDS stDataset = (ScalarDS) thefile.get(meshName + "/Cells Center Coordinate");
		double[] coordinates = (double[]) stDataset.getData();

		if (area != null) {
			if (unitSystem == 2) { // Metric
				// Areas and centre coordinates are converted in place by the conversion routines,
				// while the later tables are multiplied by rate1 instead.
				HecDataConversion.convertUnits(area, area.length, 110, 210);
				HecDataConversion.convertDoubleUnits(coordinates, coordinates.length, 100, 200);
			}
			double[] areas = new double[nArea];
			double[][] centeroids = new double[nArea][2];
			for (int j = 0; j < nArea; j++) {
				areas[j] = area[j];
				// Cells whose area exceeds 1.0e-10 are counted as internal; an area of 0 adds
				// nothing, so the count is the number of cells with real area.
				if (areas[j] > 1.0e-10) {
					nInternalCell++;
				}
				// Centres are stored as interleaved x,y pairs, so cell j uses entries 2j and 2j+1.
				double lon = coordinates[2 * j];// x = lon
				double lat = coordinates[2 * j + 1];// y = lat
				centeroids[j][0] = lon;
				centeroids[j][1] = lat;
			}
			geometry.setCellAreas(areas);
			geometry.setCellCoordinates(centeroids);
			geometry.setNumberInternalCells(nInternalCell);
		} else {
			Object[] params = { getPath() };
			ErrorProcessor.notifyError(17963, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Read indices and orientation values for cells
		stDataset = (ScalarDS) thefile.get(meshName + "/Cells Face and Orientation Info");
		// Only the first nArea pairs are read; any extra pairs in a longer dataset are ignored.
		if (stDataset != null) {
			int[] indexInfo = (int[]) stDataset.getData();
			int[][] cellIndices = new int[nArea][2];
			for (int j = 0; j < nArea; j++) {
				cellIndices[j][0] = indexInfo[2 * j];
				cellIndices[j][1] = indexInfo[2 * j + 1];
			}
			geometry.setCellFaceOrientationInfo(cellIndices);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17964, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Read face orientation array for cells
		int[] indexValues = (int[]) ((ScalarDS) thefile.get(meshName + "/Cells Face and Orientation Values")).getData();
		// Unlike the per-cell info, this table is sized by its own length: every two ints form one
		// row.
		if (indexValues != null) {
			int nNumber = indexValues.length / 2;
			int[][] orientations = new int[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = indexValues[2 * j];
				orientations[j][1] = indexValues[2 * j + 1];
			}
			geometry.setCellFaceOrientationValues(orientations);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17965, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Read node indices array for cells
		int[] indices = (int[]) ((ScalarDS) thefile.get(meshName + "/Cells FacePoint Indexes")).getData();
		if (indices != null) {
			// The flat index list holds a fixed number of slots per cell, found by dividing by the
			// cell count; 800 ints over 100 cells gives 8 slots per cell, stored row by row.
			int nMaximum = indices.length / nArea;
			int[][] nodeIndex = new int[nArea][nMaximum];
			for (int i = 0; i < nArea; i++) {
				for (int j = 0; j < nMaximum; j++) {
					nodeIndex[i][j] = indices[nMaximum * i + j];
				}
			}
			geometry.setMaxNumberNodesPerCell(nMaximum);
			geometry.setCellNodeIndices(nodeIndex);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17966, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}

		// Read orientation arrays for nodes
		int[] nodes = (int[]) ((ScalarDS) thefile.get(meshName + "/FacePoints Cell Info")).getData();
		if (nodes != null) {
			int nNumber = nodes.length / 2;
			int[][] orientations = new int[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = nodes[2 * j];
				orientations[j][1] = nodes[2 * j + 1];
			}
			geometry.setNodeCellInfo(orientations);
			// The cell index values are passed through as a flat array, without pairing.
			geometry.setNodeCellValues(
					(int[]) ((ScalarDS) thefile.get(meshName + "/FacePoints Cell Index Values")).getData());
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17967, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// The centre coordinate array is reused for face-point coordinates, which are scaled by
		// rate1 rather than converted in place.
		coordinates = (double[]) ((ScalarDS) thefile.get(meshName + "/FacePoints Coordinate")).getData();
		if (coordinates != null) {
			int nNumbers = coordinates.length / 2;
			double[][] vPoints = new double[nNumbers][2];
			for (int j = 0; j < nNumbers; j++) {
				double lon = coordinates[2 * j];
				double lat = coordinates[2 * j + 1];
				lon = lon * rate1;
				lat = lat * rate1;
				vPoints[j][0] = (lon);// x = lon
				vPoints[j][1] = (lat);// y = lat
			}
			geometry.setNodeCoordinates(vPoints);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17968, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Face and orientation information for nodes
		int[] values = (int[]) ((ScalarDS) thefile.get(meshName + "/FacePoints Face and Orientation Info")).getData();
		if (values != null) {
			int nNumber = values.length / 2;
			int[][] orientations = new int[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = values[2 * j];
				orientations[j][1] = values[2 * j + 1];
			}
			geometry.setNodeFaceOrientationInfo(orientations);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17969, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		values = (int[]) ((ScalarDS) thefile.get(meshName + "/FacePoints Face and Orientation Values")).getData();
		if (values != null) {
			int nNumber = values.length / 2;
			int[][] orientations = new int[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = values[2 * j];
				orientations[j][1] = values[2 * j + 1];
			}
			geometry.setNodeFaceOrientationValues(orientations);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17970, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Index data for faces
		values = (int[]) ((ScalarDS) thefile.get(meshName + "/Faces FacePoint Indexes")).getData();
		if (values != null) {
			int nNumber = values.length / 2;
			int[][] orientations = new int[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = values[2 * j];
				orientations[j][1] = values[2 * j + 1];
			}
			geometry.setFaceNodeIndices(orientations);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17971, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Normal vector data for faces
		float[] data = (float[]) ((ScalarDS) thefile.get(meshName + "/Faces NormalUnitVector and Length")).getData();
		if (data != null) {
			// Each face has three floats: two normal components copied as read and a length scaled
			// by rate1.
			int nNumber = data.length / 3;
			double[][] orientations = new double[nNumber][2];
			double[] length = new double[nNumber];
			for (int j = 0; j < nNumber; j++) {
				orientations[j][0] = data[3 * j];
				orientations[j][1] = data[3 * j + 1];
				length[j] = data[3 * j + 2] * rate1;
			}
			geometry.setFaceNormalVector(orientations);
			geometry.setFaceVectorLength(length);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17972, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Cell Travel Length - Distance to next cell center
		stDataset = (ScalarDS) thefile.get(meshName + "/Cells Travel Length");
		// This dataset is optional: when it is absent nothing is reported, but a dataset that is
		// present and returns no data raises an error.
		if (stDataset != null) {
			double[] cellTravelData = (double[]) stDataset.getData();
			if (cellTravelData != null) {
				int nNumber = cellTravelData.length;
				double[] orientations = new double[nNumber];
				for (int j = 0; j < nNumber; j++) {
					orientations[j] = cellTravelData[j] * rate1;
				}
				geometry.setCellTravelLength(orientations);
			} else {
				Object[] params = { this.getPath() };
				ErrorProcessor.notifyError(17977, params, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
		}
		return geometry;
	}

	/**
	 * Reads the volume-elevation tables of cells and the area-elevation tables of faces for one
	 * mesh group, on a handle the caller owns. Three unit factors are taken for metric files;
	 * rate4 stays 1, so the last column of each face row is never scaled.
	 */
	MeshBathymetry readMeshBathymetry(FileFormat thefile, String meshName, int unitSystem)
			throws OutOfMemoryError, Exception {
		MeshBathymetry box = new MeshBathymetry();
		box.setOriginalUnitSystem(unitSystem);
		double rate1 = 1.0;
		double rate2 = 1.0;
		double rate3 = 1.0;
		double rate4 = 1.0;
		if (unitSystem == 2) { // Metric
			rate1 = HecDataConversion.conversionFactor(100, 200);
			rate2 = HecDataConversion.conversionFactor(110, 210);
			rate3 = HecDataConversion.conversionFactor(120, 220);
		}

		ScalarDS stDataset = (ScalarDS) thefile.get(meshName + "/Cells Volume Elevation Info");
		int[] data = (int[]) stDataset.getData();
		if (data != null) {
			// Info rows are index pairs and are not scaled.
			int nNumbers = data.length / 2;
			int[][] indices = new int[nNumbers][2];
			for (int j = 0; j < nNumbers; j++) {
				indices[j][0] = data[2 * j];
				indices[j][1] = data[2 * j + 1];
			}
			box.setCellVolumeElevationInfo(indices);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17973, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		// Read array values for n volume/elevation pairs
		float[] elevv = (float[]) ((ScalarDS) thefile.get(meshName + "/Cells Volume Elevation Values")).getData();
		if (elevv != null) {
			int nNumber = elevv.length / 2;
			double[][] values = new double[nNumber][2];
			for (int j = 0; j < nNumber; j++) {
				// The first value of each pair is scaled by rate1 and the second by rate3.
				values[j][0] = elevv[2 * j] * rate1;
				values[j][1] = elevv[2 * j + 1] * rate3;
			}
			box.setCellVolumeElevationValues(values);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17959, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		int[] indexInfo = (int[]) ((ScalarDS) thefile.get(meshName + "/Faces Area Elevation Info")).getData();
		if (indexInfo != null) {
			int nNumbers = indexInfo.length / 2;
			int[][] indices = new int[nNumbers][2];
			for (int j = 0; j < nNumbers; j++) {
				indices[j][0] = indexInfo[2 * j];
				indices[j][1] = indexInfo[2 * j + 1];
			}
			box.setFaceAreaElevationInfo(indices);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17961, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		float[] elevationData = (float[]) ((ScalarDS) thefile.get(meshName + "/Faces Area Elevation Values")).getData();
		if (elevationData != null) {
			// Face rows are four floats wide: columns 0 and 2 are scaled by rate1, column 1 by
			// rate2 and column 3 by rate4.
			int nNumbers = elevationData.length / 4;
			double[][] values = new double[nNumbers][4];
			for (int j = 0; j < nNumbers; j++) {
				values[j][0] = elevationData[4 * j] * rate1;
				values[j][1] = elevationData[4 * j + 1] * rate2;
				values[j][2] = elevationData[4 * j + 2] * rate1;
				values[j][3] = elevationData[4 * j + 3] * rate4;
			}
			box.setFaceAreaElevationValues(values);
		} else {
			Object[] params = { this.getPath() };
			ErrorProcessor.notifyError(17962, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		return box;
	}

	/**
	 * Reads one boundary-condition dataset: its attributes first, then its data according to the
	 * boundary type. The attribute pass must come first because the start date, interval, data
	 * type and BC line name it collects feed the time-series and rating-curve storage below.
	 */
	MeshBoundary readMeshBoundary(FileFormat thefile, String boundaryName, int unitSystem, MeshBoundaryType nBoundary)
			throws OutOfMemoryError, Exception {
		MeshBoundary boundary = new MeshBoundary();
		boundary.setBoundaryType(nBoundary);
		ScalarDS boundaryDataset = (ScalarDS) thefile.get(boundaryName);
		List<?> metadataList = boundaryDataset.getMetadata();
		Iterator<?> it = metadataList.iterator();
		// These defaults apply when the attributes are absent: instantaneous data, interval 0 and
		// an empty start date; the last two make buildTimeSeries return an empty series.
		String dataType = DssDataType.INST_VAL.toString();
		int interval = 0;
		String startDate = "";
		while (it.hasNext()) {
			Attribute attr = (Attribute) it.next();
			String name = attr.getName();
			if ("2D Flow Area".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				boundary.setFlowAreaName(val[0]);
				continue;
			}
			if ("BC Line".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				boundary.setBCLineName(val[0]);
				continue;
			}
			if ("Data Type".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				dataType = val[0];
				continue;
			}
			if ("Face Fraction".equalsIgnoreCase(name)) {
				float[] val = (float[]) attr.getValue();
				boundary.setFaceFractions(val);
				continue;
			}
			if ("Face Indexes".equalsIgnoreCase(name)) {
				int[] val = (int[]) attr.getValue();
				boundary.setFaceIndexes(val);
				continue;
			}
			if ("Face Point Indexes".equalsIgnoreCase(name)) {
				int[] val = (int[]) attr.getValue();
				boundary.setNodeIndexes(val);
				continue;
			}
			if ("EG Slope For Distributing Flow".equalsIgnoreCase(name)) {
				float[] val = (float[]) attr.getValue();
				// For normal-depth boundaries, the first data value read after this loop replaces
				// this slope.
				boundary.setSlope(val[0]);
				continue;
			}
			if ("Interval".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				// Interval holds minutes per unit of the dataset's time column; any unit other
				// than the three named leaves it at 0.
				if (val[0].equalsIgnoreCase("Minutes")) {
					interval = 1;
				} else if (val[0].equalsIgnoreCase("Hours")) {
					interval = 60;
				} else if (val[0].equalsIgnoreCase("Days")) {
					interval = 1440;
				}
				continue;
			}
			if ("Start Date".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				startDate = val[0];
				continue;
			}
			if ("Use Initial Stage".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				// Only the text false, in any case, turns the flag off; any other value, including
				// an empty one, turns it on.
				if (val[0].equalsIgnoreCase("false")) {
					boundary.setUseInitialStage(false);
				} else {
					boundary.setUseInitialStage(true);
				}
				continue;
			}
			if ("Flow Gage Name".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				boundary.setFlowGageName(val[0]);
				continue;
			}
			if ("Stage Gage Name".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				boundary.setStageGageName(val[0]);
				continue;
			}

			if ("Rating Curve Name".equalsIgnoreCase(name)) {
				String[] val = (String[]) attr.getValue();
				boundary.setRatingCurveName(val[0]);
				continue;
			}

			if ("Ratio of Subbasin Baseflow".equalsIgnoreCase(name)) {
				float[] val = (float[]) attr.getValue();
				boundary.setRatioOfSubbasinBaseflow((val[0]));
				continue;
			}
		} // end read attributes while
			// begin read data below
		if (nBoundary.equals(MeshBoundaryType.NORMAL_DEPTH)) {
			// A normal-depth dataset holds the slope as its first value; an empty dataset keeps
			// the slope taken from the attributes.
			float[] val = (float[]) boundaryDataset.getData();
			if (val.length > 0) {
				boundary.setSlope(val[0]);
			}
		} else if (nBoundary.equals(MeshBoundaryType.RATING_CURVE)) {
			// Rating curve data are interleaved x,y pairs; an odd trailing value is dropped by the
			// integer division.
			float[] val = (float[]) boundaryDataset.getData();
			int nSize = val.length / 2;
			double[] xValues = new double[nSize];
			double[] yValues = new double[nSize];
			for (int j = 0; j < nSize; j++) {
				xValues[j] = val[2 * j]; // XX
				yValues[j] = val[2 * j + 1]; // YY
			}
			boundary.setRatingCurve(xValues, yValues);
			// Create managed paired data
			if (isEnabled()) {
				// Storing happens only when the reader is enabled; the curve is named after the BC
				// line, and a returned name replaces the one from the attributes.
				String curveName = this.storeRatingCurve(xValues, yValues, boundary.getBCLineName(), unitSystem);
				if (curveName != null && !curveName.isEmpty()) {
					boundary.setRatingCurveName(curveName);
				}
			}
		} else if (nBoundary.equals(MeshBoundaryType.FLOW)) {
			if (isEnabled()) {
				// Flow and stage datasets share the same pair layout and are stored as gages of
				// the matching type; a null name from storage keeps any gage name taken from the
				// attributes.
				TimeSeriesContainer intimeSeries = buildTimeSeries(boundaryDataset, startDate, dataType, interval);
				String gageName = this.storeBoundaryTimeSeries(unitSystem, boundary, intimeSeries, GageType.FLOW_GAGE);
				if (gageName != null && !gageName.isEmpty()) {
					boundary.setFlowGageName(gageName);
				}
			}
		} else if (nBoundary.equals(MeshBoundaryType.STAGE)) {
			if (isEnabled()) {
				TimeSeriesContainer intimeSeries = buildTimeSeries(boundaryDataset, startDate, dataType, interval);
				String gageName = this.storeBoundaryTimeSeries(unitSystem, boundary, intimeSeries, GageType.STAGE_GAGE);
				if (gageName != null && !gageName.isEmpty()) {
					boundary.setStageGageName(gageName);
				}
			}
		}
		return boundary;
	}

	/**
	 * Reads the condition-line polyline tables into a GridData2 tagged with the unit code; either
	 * table may be missing, which leaves that part unset, and no coordinate is converted.
	 */
	@Override
	public GridData2 readGrid(FileFormat thefile, int nUnitSystem, int dims) throws Exception {
		GridData2 grid = new GridData2();
		grid.setMode(nUnitSystem);
		String path = "/Geometry/Boundary Condition Lines/";
		ScalarDS linfo = (ScalarDS) thefile.get(path + "/Polyline Info");
		if (linfo != null) {
			int[] iinfo = (int[]) linfo.getData();
			// dims is the row width: with 4 values per row, row j starts at 4j and only its first
			// two values, start and count, are kept.
			int nInfo = iinfo.length / dims;
			int[][] indices = new int[nInfo][2];
			for (int j = 0; j < nInfo; j++) {
				indices[j][0] = iinfo[dims * j];
				indices[j][1] = iinfo[dims * j + 1];
			}
			grid.setIndices(indices);
		}
		ScalarDS lpoint = (ScalarDS) thefile.get(path + "/Polyline Points");
		if (null != lpoint) {
			double[] point = (double[]) lpoint.getData();
			// Points are x,y pairs, so 10 doubles yield 5 points.
			int nPoint = point.length / 2;
			double[][] values = new double[nPoint][2];
			for (int i = 0; i < nPoint; i++) {
				values[i][0] = point[2 * i];// x
				values[i][1] = point[2 * i + 1];// y
			}
			grid.setValues(values);
		}
		return grid;
	}

	/**
	 * Create or open a paired data container and store a new copy of the curve.
	 * 
	 * @return the name of the stored curve, or null if the name is in use
	 */
	private String storeRatingCurve(double[] xValues, double[] yValues, String curveName, int unitSystem) {
		// When the name is free but longer than the limit, it is replaced by a generated unique
		// name with a warning, and that generated name is what gets returned.
		HecDoubleArray xx = new HecDoubleArray(xValues);
		HecDoubleArray yy = new HecDoubleArray(yValues);
		String currentCurveName = curveName;
		// Check if the name is available
		if (!this.tableManager.isNameFree(PairedDataType.STAGE_FLOW_TABLE, currentCurveName)) {
			Object[] params = { currentCurveName };
			ErrorProcessor.notifyError(10532, params, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			return null;
		} else if (currentCurveName.length() > DataFormats.ForecastDefaults.getMaxNameLength()) {
			String unique = this.tableManager.uniqueName(PairedDataType.STAGE_FLOW_TABLE, null);
			Object[] params = { currentCurveName, Integer.toString(DataFormats.ForecastDefaults.getMaxNameLength()),
					unique };
			ErrorProcessor.notifyError(10542, params, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			currentCurveName = unique;
		}
		// Create the rating curve
		DataObserver curve = this.tableManager.addPairedData(currentCurveName, PairedDataType.STAGE_FLOW_TABLE);
		// If creation still fails under the checked name, a fresh unique name is generated and
		// creation is retried once.
		if (curve == null) {
			currentCurveName = this.tableManager.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
			curve = this.tableManager.addPairedData(currentCurveName, PairedDataType.STAGE_FLOW_TABLE);
		}
		// Only unit code 2 gets metric units; 1 and 0 both get feet and cubic feet per second.
		if (unitSystem == 2) {
			curve.setUnits("M", "M3/S", false);
		} else {
			curve.setUnits("FT", "CFS", false);
		}
		curve.setModified(false);
		curve.setValues(xx, yy);
		return currentCurveName;
	}

	/**
	 * Builds a time series from the (time, value) pairs of a boundary dataset.
	 * 
	 * @param stDataset
	 *            dataset holding the pairs
	 * @param startDate
	 *            start of the time series
	 * @param dataType
	 *            DSS data type, e.g. DssDataType.INST_VAL or DssDataType.PER_CUM
	 * @param interval
	 *            minutes per time unit of the dataset
	 * @return the time series
	 */
	private TimeSeriesContainer buildTimeSeries(ScalarDS stDataset, String startDate, String dataType, int interval)
			throws Exception {
		// The dataset is read as float pairs, time then value; nSize counts whole pairs.
		float[] fvalues = (float[]) stDataset.getData();
		int nSize = fvalues.length / 2;
		double[] xValues = null;
		double[] yValues = null;
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// Pairs are only converted when a start date was given and an interval unit was read;
		// otherwise an empty container is returned.
		if ((startDate != null && !startDate.isEmpty()) && (interval > 0)) {
			// HecTime parses the text exactly as read from the Start Date attribute.
			HecTime hcStartDate = new HecTime(startDate);
			xValues = new double[nSize];
			yValues = new double[nSize];
			for (int j = 0; j < nSize; j++) {
				xValues[j] = fvalues[2 * j]; // XX
				yValues[j] = fvalues[2 * j + 1]; // YY
			}
			if (xValues.length > 1 && yValues.length > 1) {
				// The dataset's first column holds elapsed time in the units named by the Interval
				// attribute, so the step between values is the difference of the first two times
				// times minutes per unit; at least two pairs are needed. For example, 0.25 hours
				// gives round(0.25 * 60) = 15 minutes.
				int ninterval = Math.toIntExact(Math.round((xValues[1] - xValues[0]) * interval));
				tsc.setStartTime(hcStartDate);
				// numberValues and values are set directly on the container's public fields.
				tsc.numberValues = nSize;
				tsc.values = new double[nSize];
				tsc.setType(dataType);// Add data type here
				tsc.interval = ninterval;
				// Precision ends as the largest decimal count among the rounded values, so a
				// single value with 3 decimals among 1-decimal values gives 3.
				int precision = 0;
				for (int j = 0; j < nSize; j++) {
					double yValue = yValues[j];
					// The first value of period-cumulative and period-average
					// data is kept as is
					if (dataType.equalsIgnoreCase(DssDataType.PER_CUM.toString()) && j == 0) {
						tsc.values[0] = yValue;
					} else if (dataType.equalsIgnoreCase(DssDataType.PER_AVER.toString()) && j == 0) {
						tsc.values[0] = yValue; // Set the first value
					} else if (yValue != -3.4028234663852886E38) {
						int nPrecision = NumberUtils.countDecimals(yValue);
						precision = Math.max(precision, nPrecision);
						double data = NumberUtils.roundDouble(yValue, nPrecision);
						tsc.values[j] = data;
					} else {
						tsc.values[j] = -3.4028234663852886E38;
					}
				}
				tsc.precision = precision;
			}
		}
		return tsc;
	}

	/**
	 * Place the data in the DataSource2 object and return the name given.
	 * 
	 * @param unitSystem
	 *            1 for US Customary, otherwise metric
	 * @param boudnary
	 *            boundary whose line name is used as gage name
	 * @param tsb
	 *            time series to store
	 * @param className
	 *            - type of gage
	 */
	private String storeBoundaryTimeSeries(int unitSystem, MeshBoundary boudnary, TimeSeriesContainer tsb,
			GageType className) {
		int nSize = tsb.getNumberValues();
		int nInterval = tsb.interval;
		// Set up gage name
		String spotName = boudnary.getBCLineName();
		// An empty series, as buildTimeSeries returns when the start date or interval is missing,
		// or a missing gage store ends the method here, returning the BC line name without storing
		// anything; readMeshBoundary then records that name as the gage name.
		if (nSize <= 0 || dataStore == null) {
			return spotName;
		}
		// Check if the name is available
		if (!dataStore.isNameFree(className, spotName)) {
			// A name already used by a gage of this type is reported and null is returned, so no
			// gage is added and the caller keeps the gage name from the attributes.
			Object[] params = { spotName };
			ErrorProcessor.notifyError(10402, params, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			return null;
		} else if (spotName.length() > DataFormats.ForecastDefaults.getMaxNameLength()) {
			// Names over the length limit are swapped for a generated unique name, which is also
			// what the method returns.
			String gageName = dataStore.uniqueName(className, null);
			Object[] params = { spotName, Integer.toString(DataFormats.ForecastDefaults.getMaxNameLength()),
					gageName };
			ErrorProcessor.notifyError(10417, params, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			spotName = gageName;
		}
		// Add manual entry data to dataStore
		DataEntry manualDataEntry = dataStore.addGage(spotName, "", className);
		if (null != manualDataEntry) {
			// Check time interval and set unit system
			DataEntryCopier copier = DataEntryCopier.create(manualDataEntry);
			// Unit system 1 gets feet-based units, and any other value, including 0, gets metric
			// units; the units are written to the series too, so the stored data carries them.
			if (unitSystem == 1) {
				if (className == GageType.FLOW_GAGE) {
					tsb.units = "CFS";
					copier.setUnits(tsb.units);
				} else if (className == GageType.STAGE_GAGE) {
					tsb.units = "FT";
					copier.setUnits(tsb.units);
				}
			} else {
				if (className == GageType.FLOW_GAGE) {
					tsb.units = "M3/S";
					copier.setUnits(tsb.units);
				} else if (className == GageType.STAGE_GAGE) {
					tsb.units = "M";
					copier.setUnits(tsb.units);
				}
			}
			manualDataEntry.setRelativePath(tsb.getFullName());
			manualDataEntry.setDirectoryPath(manualDataEntry.getPathname().getDirectory());
			copier.setInterval(nInterval);
			// Intervals longer than one day, 1440 minutes, make the entry an external DSS record;
			// anything up to a day becomes a manual entry with an explicit time window.
			if (nInterval > 24 * 60) {
				manualDataEntry.setEntryType(EntryType.EXTERNAL_DSS);
				// update copier
				copier.storeSeries(tsb);
			} else {
				manualDataEntry.setEntryType(EntryType.MANUAL_ENTRY);
				HecTime start = new HecTime();
				start.set(tsb.getStartTime());
				HecTime end = new HecTime(start);
				// The window ends at the last value: 97 values at 15 minutes span 15 * 96 = 1440
				// minutes, one day after the start.
				end.addMinutes(tsb.interval * (tsb.numberValues - 1));
				TimeWindow window = TimeWindow.of(start, end);
				// The window is set through the gage store fetched again from the registry, not
				// through the dataStore field.
				ProjectDataRegistry.getGageData().setTimeWindow(manualDataEntry, window);
				// Update copier
				copier.storeSeries(tsb);
			}
		} else {
			// When addGage returns null, a warning is shown, but the name is still returned and
			// the caller stores it on the boundary.
			Object[] params = { boudnary.getBCLineName() };
			ErrorProcessor.notifyError(13217, params, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
		}
		return spotName;
	}

	/**
	 * Collects the root group's attributes as pairs of name and first string, plus the Geometry
	 * group's Version under the key Geometry Version; it opens and closes its own handle.
	 */
	@Override
	public Map<String, String> getAttributes() {
		String filePath = this.getPath();
		Map<String, String> attributes = new HashMap<String, String>();
		// Get the HDF5 file format.
		FileFormat h5File = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (null == h5File) {
			Object[] params = { filePath };
			ErrorProcessor.notifyError(17952, params, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return attributes;
		}
		FileFormat thefile = null;
		try {
			// Open file.
			thefile = h5File.createInstance(filePath, FileFormat.READ);
			thefile.open();
			Group group = ((Group) thefile.get("/"));
			List<?> attrs = group.getMetadata();
			for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				// Every root attribute is cast to a string array; an attribute of another type
				// throws, and the catch then returns only the attributes gathered before it.
				String[] val = (String[]) attr.getValue();
				attributes.put(attr.getName(), val[0]);
			}
			// And if present, the Geometry version.
			group = ((Group) thefile.get("/Geometry"));
			// The Geometry group is optional; without it, only the root attributes are returned.
			if (group != null) {
				attrs = group.getMetadata();
				for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
					Attribute attr = (Attribute) it.next();
					if (attr.getName().equalsIgnoreCase("Version")) {
						String[] val = (String[]) attr.getValue();
						attributes.put("Geometry Version", val[0]);
					}
				}
			}
		} catch (Exception ex) {
			String msg = "An exception occurred while reading data from HDF5 file: " + filePath;
			System.out.println(msg);
			ex.printStackTrace();
		} finally {
			if (thefile != null) {
				try {
					thefile.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
		}
		return attributes;
	}

}
