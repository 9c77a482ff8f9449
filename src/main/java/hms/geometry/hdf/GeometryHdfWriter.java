/*
 * Writes 2D mesh geometry, bathymetry, flow-area parameters and boundary-condition lines from
 * MeshModel maps into an HDF5 file, and can delete those groups again. Each public entry point
 * looks up the HDF5 FileFormat, opens the file at getPath(), runs one private writer or deleter,
 * and closes the file in a finally block. The writers build group paths under /Geometry and /Event
 * Conditions/Unsteady/Boundary Conditions. They then pass arrays to shared table, array and
 * attribute helpers, which create a chunked, deflated dataset when none exists and otherwise
 * overwrite the existing one. Most failures are caught and then logged or printed rather than
 * thrown to the caller.
 */
package hms.geometry.hdf;

import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5CompoundDS;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5ScalarDS;

import hec.heclib.dss.HecDataConversion;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.geometry.BoundaryRecord;
import hms.geometry.MeshModel;
import hms.model.basin.transform.TwoDConnection;
import hms.util.Hdf5Groups;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

/**
 * Geometry writer for HDF files.
 *
 */
public class GeometryHdfWriter extends GeometryLoader {
	/**
	 * Receives errors from the dataset and attribute helpers and from closing files; those catch
	 * blocks log only the exception message at SEVERE.
	 */
	private static final Logger LOGGER = Logger.getLogger(GeometryHdfWriter.class.getName());
	/**
	 * Stored as the "Version" attribute of the /Geometry group by writeMeshes.
	 */
	private static String VERSION = "1.0.17";

	/**
	 * Used as the first maximum dimension of every dataset created here, so the row count can grow
	 * later while any column dimension stays fixed.
	 */
	public static final int UNLIMITED_SIZE = HDF5Constants.H5S_UNLIMITED;

	/**
	 * Feet per meter cubed, which is the number of cubic feet in one cubic meter.
	 */
	private static final double CUBIC_FEET_PER_CUBIC_METER = Math.pow(3.280839895013123, 3);

	/**
	 * Constructor.
	 *
	 * @param builder parameters for geometry loader
	 */
	public GeometryHdfWriter(GeometryLoaderBuilder builder) {
		super(builder);
	}

	/**
	 * Save the meshes to HDF5.
	 *
	 * @param map products of meshes
	 */
	@Override
	public void loadModels(Map<String, MeshModel> map) {
		// Writes the root header, every model's geometry and bathymetry, and the flow-area
		// attribute table in one open/close cycle. getFileFormat returns null when no HDF5 format
		// is registered; in that case an error is reported against the path and the file is not
		// touched.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			ErrorProcessor.notifyError(17952, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			FileFormat openedFile = null;
			String filepath = "";
			try {
				filepath = getPath();
				// The same createFile-then-open sequence is used by all four public entry points,
				// so each call works on the file named by getPath().
				openedFile = fileFormat.createFile(filepath, 20);
				openedFile.open();
				writeMeshes(openedFile, map, getVersion(), getUnitSystem());
			} catch (Exception e) {
				System.out.println("An exception occurred while writing data to HDF5 file: " + filepath);
				e.printStackTrace();
			} finally {
				// openedFile stays null if createFile threw, so only a handle that was obtained is
				// closed. A failure while closing is logged at SEVERE.
				if(openedFile != null) {
					try {
						openedFile.close();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, e, e::getMessage);
					}
				}
			}
		}
	}

	/**
	 * Delete the file at the given path, if it exists.
	 *
	 * @param subbasinName path of the file to delete
	 */
	@Override
	public void loadSubbasin(String subbasinName) {
		// The argument is used directly as a file path. If no file exists there, nothing happens.
		File file = new File(subbasinName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Remove the existing 2D models.
	 */
	@Override
	public void load() {
		// Opens the same file as loadModels and removes the whole /Geometry/2D Flow Areas group,
		// including each area's mesh datasets and the Attributes table. The root header attributes
		// and the /Geometry Version attribute are left in place.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			ErrorProcessor.notifyError(17952, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			FileFormat openedFile = null;
			String filepath = "";
			try {
				filepath = getPath();
				openedFile = fileFormat.createFile(filepath, 20);
				openedFile.open();

				deleteFlowAreas(openedFile);
			} catch (Exception e) {
				System.out.println("An exception occurred while writing data to HDF5 file: " + filepath);
				e.printStackTrace();
			} finally {
				if(openedFile != null) {
					try {
						openedFile.close();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, e, e::getMessage);
					}
				}
			}
		}
	}

	/**
	 * Write the boundary lines to HMS.
	 *
	 * @param map contains geometry data
	 */
	@Override
	public void saveModels(Map<String, MeshModel> map) {
		// Writes boundary-condition lines, their polyline points and their per-type condition
		// datasets. The mesh data written by loadModels is not rewritten here.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			ErrorProcessor.notifyError(17952, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			FileFormat openedFile = null;
			String filepath = "";
			try {
				filepath = getPath();
				openedFile = fileFormat.createFile(filepath, 20);
				openedFile.open();

				writeBoundaryLines(openedFile, map);
			} catch (Exception e) {
				System.out.println("An exception occurred while writing data to HDF5 file: " + filepath);
				e.printStackTrace();
			} finally {
				if(openedFile != null) {
					try {
						openedFile.close();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, e, e::getMessage);
					}
				}
			}
		}
	}

	/**
	 * Remove the boundary condition data.
	 */
	@Override
	public void save() {
		// Clears both the /Geometry/Boundary Condition Lines group and the /Event
		// Conditions/Unsteady/Boundary Conditions group, which are the two trees that saveModels
		// fills.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			ErrorProcessor.notifyError(17952, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			FileFormat openedFile = null;
			String filepath = "";
			try {
				filepath = getPath();
				openedFile = fileFormat.createFile(filepath, 20);
				openedFile.open();

				deleteBoundaryConditionData(openedFile);
			} catch (Exception e) {
				System.out.println("An exception occurred while writing data to HDF5 file: " + filepath);
				e.printStackTrace();
			} finally {
				if(openedFile != null) {
					try {
						openedFile.close();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, e, e::getMessage);
					}
				}
			}
		}
	}

	/**
	 * Order matters here. Header attributes go on the root first, and the flow-area Attributes
	 * table is written only after the loop, because it needs the records collected from all
	 * models. Any exception, such as an empty coordinate array in writeMeshGeometry, stops the
	 * remaining areas and is printed with the file name. The projection parameter receives
	 * getVersion() from loadModels.
	 */
	private void writeMeshes(FileFormat openedFile, Map<String, MeshModel> map, String projection, int unitsSystem)  {
		try {
			Group root = (Group) openedFile.get("/");
			writeHeader(openedFile, root, projection, unitsSystem);

			//"/Geometry"
			String[] groupPath = new String[]{"Geometry"};
			// createGroupPath is always given the full path from the root, so groups that already
			// exist along the way are reused rather than duplicated.
			Group geometryGroup = Hdf5Groups.createGroupPath(openedFile, root, groupPath);
			writeStringAttribute(openedFile, geometryGroup, "Version", VERSION);

			//"/Geometry/2D Flow Areas"
			groupPath = new String[]{"Geometry", "2D Flow Areas"};
			Group area2DGroup = Hdf5Groups.createGroupPath(openedFile, root, groupPath);

			//collect boundary records
			Map<String, BoundaryRecord> boundaryRecordMap = new HashMap<>();

			//"/Geometry/2D Flow Areas/<flow area name>"
			for(MeshModel ms : map.values()) {
				// The model's own name keys its group, record, geometry and bathymetry. Two models
				// with the same name write into one group, and putIfAbsent keeps only the first
				// record for that name.
				String areaName = ms.getName();
				groupPath = new String[]{"Geometry", "2D Flow Areas", areaName};
				Group meshGroup = Hdf5Groups.createGroupPath(openedFile, root, groupPath);

				//save the record if needed: records are written to the "2D Flow Areas" group
				BoundaryRecord record = ms.getRecord(areaName);
				if(record != null) {
					boundaryRecordMap.putIfAbsent(areaName, record);
				}

				//write the cells, faces, and node data
				MeshGeometry geometry = ms.getGeometry(areaName);
				// Geometry and bathymetry are each optional and written independently. A model
				// with neither still leaves an empty group behind.
				if (geometry != null) {
					writeMeshGeometry(openedFile, meshGroup, geometry, unitsSystem);
				}

				//write the cell and face bathymetry data
				MeshBathymetry bathymetry = ms.getBathymetry(areaName);
				if (bathymetry != null) {
					writeBathymetry(openedFile, meshGroup, bathymetry, unitsSystem);
				}
			}

			// When no model supplied a record, the Attributes table is skipped and an error is
			// reported, but the mesh datasets already written stay in the file.
			if(!boundaryRecordMap.isEmpty()) {
				writeFlowAreaAttributes(openedFile, area2DGroup, boundaryRecordMap);
			} else {
				ErrorProcessor.notifyError(19754, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		} catch (Exception e) {
			System.out.println("An exception occurred while writing data to HDF5 file: " + openedFile.getName());
			e.printStackTrace();
		}
	}

	/**
	 * Checks that the path exists before deleting it, so a file that never held flow areas is left
	 * unchanged. Exceptions are printed rather than thrown, so load still closes the file
	 * normally.
	 */
	private void deleteFlowAreas(FileFormat openedFile) {
		try {
			Group root = (Group) openedFile.get("/");

			//"/Geometry/2D Flow Areas"
			String[] groupPath = new String[]{"Geometry", "2D Flow Areas"};
			if(Hdf5Groups.groupPathExists(openedFile, root, groupPath)) {
				Hdf5Groups.deleteGroupPath(openedFile, root, groupPath);
			}
		} catch (Exception e) {
			System.out.println("An exception occurred while delete data from HDF5 file: " + openedFile.getName());
			e.printStackTrace();
		}
	}

	/**
	 * Merges the boundary lists of all models and drops any line equal to one already collected,
	 * so a connection shared by two models is written once. First-seen order is kept because the
	 * attribute rows, polyline info rows and points are matched by position. An exception from the
	 * points writer, such as a geometry that is not a LineString, skips writeBoundaryConditions.
	 */
	private void writeBoundaryLines(FileFormat openedFile, Map<String, MeshModel> map) {
		//collect the boundary lines from the mesh models
		List<TwoDConnection> boundaryLines = new ArrayList<>();
		for(MeshModel ms : map.values()) {
			List<TwoDConnection> modelBoundaryLines = new ArrayList<>(ms.getBoundaryList());
			//add if needed
			for(TwoDConnection boundaryLine : modelBoundaryLines) {
				// contains uses equals, so duplicates are judged by TwoDConnection's own equality.
				// Each check scans the list, which makes the merge quadratic in the number of
				// lines.
				if(!boundaryLines.contains(boundaryLine)) {
					boundaryLines.add(boundaryLine);
				}
			}
		}

		try {
			Group root = (Group) openedFile.get("/");

			//"/Geometry/Boundary Condition Lines"
			String[] groupPath = new String[]{"Geometry", "Boundary Condition Lines"};
			// Both parent groups are created even when no lines are collected, so an empty model
			// map still leaves empty groups in the file.
			Group bcLineGroup = Hdf5Groups.createGroupPath(openedFile, root, groupPath);

			//boundary conditions group
			//"/Event Conditions/Unsteady/Boundary Conditions"
			String[] bcGroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions"};
			Hdf5Groups.createGroupPath(openedFile, root, bcGroupPath);

			// The three writers run in this order over the same non-empty, deduplicated list. Each
			// one checks or creates its own datasets independently.
			if(!boundaryLines.isEmpty()) {
				//write the attributes with the boundary conditions
				writeBoundaryLineAttributes(openedFile, bcLineGroup, boundaryLines);

				//write the polyline points
				writeBoundaryLinePoints(openedFile, bcLineGroup, boundaryLines);

				//write the boundary conditions
				writeBoundaryConditions(openedFile, boundaryLines);
			}
		} catch (Exception e) {
			System.out.println("An exception occurred while writing data to HDF5 file: " + openedFile.getName());
			e.printStackTrace();
		}
	}

	/**
	 * Each path is checked and removed separately, so a file that has only one of the two groups
	 * still has that one cleared.
	 */
	private void deleteBoundaryConditionData(FileFormat openedFile) {
		try {
			Group root = (Group) openedFile.get("/");

			//"/Geometry/Boundary Condition Lines"
			String[] groupPath = new String[]{"Geometry", "Boundary Condition Lines"};
			if(Hdf5Groups.groupPathExists(openedFile, root, groupPath)) {
				Hdf5Groups.deleteGroupPath(openedFile, root, groupPath);
			}

			//"/Event Conditions/Unsteady/Boundary Conditions"
			groupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions"};
			if(Hdf5Groups.groupPathExists(openedFile, root, groupPath)) {
				Hdf5Groups.deleteGroupPath(openedFile, root, groupPath);
			}
		} catch (Exception e) {
			System.out.println("An exception occurred while deleting data from HDF5 file: " + openedFile.getName());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a compound table with one row per boundary line and four members, whose types and
	 * sizes come from AttributeName. The table is created only when the group has no Attributes
	 * dataset; otherwise the method returns and the existing rows stay as they are. Failures are
	 * logged, and the caller then goes on to the points.
	 */
	private void writeBoundaryLineAttributes(FileFormat openedFile, Group geometryGroup, List<TwoDConnection> boundaryLines) {
		try {
			final int numColumns = 4; //Name, Flow Area, BC Type, Length
			int numRows = boundaryLines.size();

			//"/Geometry/Boundary Condition Lines/Attributes"
			String polylineAttributesName = "Attributes";
			Dataset polylineAttributesDataset = (Dataset) openedFile.get(geometryGroup.getFullName() + '/' + polylineAttributesName);

			//create the compound data type fields
			List<String> namesList = new ArrayList<>();
			List<String> modelNameList = new ArrayList<>();
			List<String> bcTypeNameList = new ArrayList<>();
			List<Float> lengthList = new ArrayList<>();

			List<String> attributeNamesList = new ArrayList<>();
			List<Datatype> datatypeList = new ArrayList<>();
			List<Integer> offsetList = new ArrayList<>();
			List<Long> dimensionList = new ArrayList<>();

			//calculate the compound type sizes
			int compoundTotalBytes = 0;

			//Name
			AttributeName attributeName = AttributeName.NAME;
			attributeNamesList.add(attributeName.getDatasetName());
			datatypeList.add(new H5Datatype(attributeName.getDatatype(), attributeName.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			//Flow Area
			attributeName = AttributeName.TWO_D_AREA_NAME;
			attributeNamesList.add(attributeName.getDatasetName());
			datatypeList.add(new H5Datatype(attributeName.getDatatype(), attributeName.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			//BC Type
			attributeName = AttributeName.TYPE;
			attributeNamesList.add(attributeName.getDatasetName());
			datatypeList.add(new H5Datatype(attributeName.getDatatype(), attributeName.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			//Length
			attributeName = AttributeName.LENGTH;
			attributeNamesList.add(attributeName.getDatasetName());
			datatypeList.add(new H5Datatype(attributeName.getDatatype(), attributeName.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			// Each member gets one zero entry here, and those zeros later become the memberOrders
			// argument passed to create.
			for (int i = 0; i < numColumns; i++) {
				offsetList.add(0);
			}

			for (int i = 0; i < numColumns; i++) {
				dimensionList.add(1L);
			}

			//now build the arrays
			if (polylineAttributesDataset == null) {

				//populate the lists from the boundary lines
				for (TwoDConnection line : boundaryLines) {
					namesList.add(line.getName());
					// compoundTotalBytes adds every member's size for every row, so it ends up as
					// the byte size of the whole table. For example, a total of 2000 gives 1048576
					// / 2000 = 524 elements, rounded down to 500. Divided over 4 columns that is
					// 125 chunk rows, capped at the row count.
					compoundTotalBytes += AttributeName.NAME.getNumberBytes();

					modelNameList.add(line.getMesh().getName());
					compoundTotalBytes += AttributeName.TWO_D_AREA_NAME.getNumberBytes();

					// The type text is fixed for every row and does not depend on the line's
					// MeshBoundary type, which selects the condition subgroup later.
					String bcType = "External"; //only external boundary conditions are written
					bcTypeNameList.add(bcType);
					compoundTotalBytes += AttributeName.TYPE.getNumberBytes();

					// The length is the JTS geometry length, in the units of the line's own
					// coordinates, narrowed to float.
					lengthList.add((float)line.getGeometry().getLength());
					compoundTotalBytes += AttributeName.LENGTH.getNumberBytes();
				}

				long[] dims = {numRows};
				long[] max_dims = {UNLIMITED_SIZE};

				// Only the row part of the two-element chunk result is used, because the compound
				// table has one dimension.
				long chunkSize[] = computeChunkSize(numRows, numColumns, compoundTotalBytes);
				long deflateChunkSize[] = new long[1];
				deflateChunkSize[0] = chunkSize[0];
				String[] memberNames = new String[numColumns];

				for (int i = 0; i < numColumns; i++) {
					memberNames[i] = attributeNamesList.get(i);
				}

				Datatype[] memberTypes = new Datatype[datatypeList.size()];
				for (int i = 0; i < datatypeList.size(); i++) {
					memberTypes[i] = datatypeList.get(i);
				}

				int[] memberOrders = new int[offsetList.size()];
				for (int i = 0; i < offsetList.size(); i++) {
					memberOrders[i] = offsetList.get(i);
				}

				long[][] memberDims = new long[numColumns][1];
				for (int i = 0; i < numColumns; i++) {
					memberDims[i][0] = 0;
				}

				String namesValues[] = new String[namesList.size()];
				for (int i = 0; i < namesList.size(); i++) {
					namesValues[i] = namesList.get(i);
				}

				String flowAreaValues[] = new String[modelNameList.size()];
				for (int i = 0; i < modelNameList.size(); i++) {
					flowAreaValues[i] = modelNameList.get(i);
				}

				String bcTypeValues[] = new String[bcTypeNameList.size()];
				for (int i = 0; i < bcTypeNameList.size(); i++) {
					bcTypeValues[i] = bcTypeNameList.get(i);
				}

				Float lengthValues[] = new Float[lengthList.size()];
				for (int i = 0; i < lengthList.size(); i++) {
					lengthValues[i] = lengthList.get(i);
				}

				// The value arrays must appear in the same order as memberNames (name, flow area,
				// type, length), since create matches members to arrays by position. Deflate level
				// 1 and the data are both supplied at creation, so no separate write follows.
				List dataList = Arrays.asList(namesValues, flowAreaValues, bcTypeValues, lengthValues);

				//create the compound data set
				H5CompoundDS.create(polylineAttributesName, geometryGroup, dims, max_dims, deflateChunkSize, 1, memberNames, memberTypes, memberOrders, memberDims, dataList);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Flattens every line's vertices into one point table and records, for each line, where its
	 * points start and how many there are. For example, two lines with 3 and 2 points give
	 * Polyline Info rows [0,3] and [3,2], and Polyline Points gets 5 rows. The geometry cast
	 * throws ClassCastException for a geometry that is not a LineString, and this method does not
	 * catch it.
	 */
	private void writeBoundaryLinePoints(FileFormat openedFile, Group geometryGroup, List<TwoDConnection> boundaryLines) {
		//Polyline Info shows point start and count
		Map<String, String[]> datasetAttributesMap = new HashMap<>();
		int part = 0;
		int pointStartIndex = 0;

		//now points - list of [x,y] point coordinates
		List<Float> xCoords = new ArrayList<Float>();
		List<Float> yCoords = new ArrayList<Float>();

		// A null or empty list writes nothing. writeBoundaryLines already skips the empty case.
		if ((boundaryLines == null) || boundaryLines.isEmpty()) {

		}
		else {
			int polyData[][] = new int[boundaryLines.size()][2];

			for (TwoDConnection line : boundaryLines) {

				//get the point count
				LineString js = (LineString)line.getGeometry();
				int npts = js.getNumPoints();

				// pointStartIndex is the running total of the points of all earlier lines, so each
				// start index points into the flat point table built below.
				polyData[part][0] = pointStartIndex;
				polyData[part][1] = js.getNumPoints();

				pointStartIndex += npts;

				part++;

				for (int i = 0; i < npts; i++) {
					Coordinate coord = js.getCoordinateN(i);
					// Coordinates are narrowed to float here and widened back to double when
					// nodePoints is filled, so the stored points carry float precision.
					xCoords.add((float) coord.getX());
					yCoords.add((float) coord.getY());
				}
			}

			int nodeValueCount = xCoords.size();
			double[][] nodePoints = new double[nodeValueCount][2];
			for (int i = 0; i < xCoords.size(); i++) {
				nodePoints[i][0] = xCoords.get(i);
				nodePoints[i][1] = yCoords.get(i);
			}

			// The attribute map is reused for the second table. Feature Type stays in it, so the
			// points dataset also gets Feature Type Polyline, while Column and Row are replaced.
			datasetAttributesMap.put("Column", new String[]{"Point Start Index", "Point Count"});
			datasetAttributesMap.put("Feature Type", new String[]{"Polyline"});
			datasetAttributesMap.put("Row", new String[]{"Part"});
			writeIntTable(openedFile, geometryGroup, MeshDatasetType.POLYLINE_INFO, polyData, datasetAttributesMap);

			datasetAttributesMap.put("Column", new String[]{"X", "Y"});
			datasetAttributesMap.put("Row", new String[]{"Points"});
			writeDoubleTable(openedFile, geometryGroup, MeshDatasetType.POLYLINE_POINTS, nodePoints, datasetAttributesMap);
		}
	}

	/**
	 * Writes four string attributes on the file root. File Version is built from HmsVersion at run
	 * time, so it reflects the running program.
	 */
	private void writeHeader(FileFormat openedFile, Group fileRoot, String projection, int unitsSystem) {
		//level 0
		writeStringAttribute(openedFile, fileRoot, "File Type", "HEC-HMS Geometry");
		writeStringAttribute(openedFile, fileRoot, "File Version", "HEC-HMS " + HmsVersion.getFullVersion());
		writeStringAttribute(openedFile, fileRoot, "Projection", projection);

		//unit system: 1 is US Customary, 2 is SI
		String unitName = "";
		// Any code other than 1 or 2 reports an error, but the Units System attribute is still
		// written, with no unit name.
		if(unitsSystem == 1) {
			unitName = "US Customary";
		} else if (unitsSystem == 2) {
			unitName = "SI";
		} else {
			ErrorProcessor.notifyError(19753, new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		writeStringAttribute(openedFile, fileRoot, "Units System", unitName);
	}

	/**
	 * Writes the cell, node and face tables for one area. When unitsSystem is 2, lengths and areas
	 * are scaled by factors from HecDataConversion; for any other code the factors stay 1 and
	 * values are written unscaled. Column and Row attributes from the shared map are attached only
	 * when a dataset is first created. An empty cell or node coordinate array throws on its [0]
	 * element, and that exception ends the area loop in writeMeshes.
	 */
	private void writeMeshGeometry(FileFormat openedFile, Group areaGroup, MeshGeometry geo, int unitsSystem) {
		//cells
		Map<String, String[]> datasetAttributesMap = new HashMap<>();

		//unit conversions
		double LengthConversionFactor = 1.;
		double AreaConversionFactor = 1.;
		if(unitsSystem == 2) {
			LengthConversionFactor = HecDataConversion.conversionFactor(200, 100);
			AreaConversionFactor = HecDataConversion.conversionFactor(210, 110);
		}

		double[][] cellCoordinates = geo.getCellCoordinates();
		// Only columns 0 and 1 are scaled into the copy; any further source columns are left as
		// zero.
		double[][] scaledCoordinates = new double[cellCoordinates.length][cellCoordinates[0].length];
		for(int i = 0; i < cellCoordinates.length; i++) {
			scaledCoordinates[i][0] = cellCoordinates[i][0]*LengthConversionFactor;
			scaledCoordinates[i][1] = cellCoordinates[i][1]*LengthConversionFactor;
		}

		//cell center coordinates
		datasetAttributesMap.put("Column", new String[]{"X", "Y"});
		datasetAttributesMap.put("Row", new String[]{"Cell"});
		writeDoubleTable(openedFile, areaGroup, MeshDatasetType.CELLS_CENTER_COORDINATE, scaledCoordinates, datasetAttributesMap);

		//cell travel length
		double[] travelLength = geo.getCellTravelLength();
		// Travel length is optional. When it is null, this dataset is not written.
		if(travelLength != null ) {
			double[] tlcopy = new double[travelLength.length];
			for (int i = 0; i < travelLength.length; i++) {
				tlcopy[i] = travelLength[i] * LengthConversionFactor;
			}
			datasetAttributesMap.put("Column", new String[]{"Travel Length"});
			datasetAttributesMap.put("Row", new String[]{"Cell"});
			writeDoubleArray(openedFile, areaGroup, MeshDatasetType.CELLS_TRAVEL_LENGTH, tlcopy, datasetAttributesMap);
		}

		//cell face and orientation info
		int[][] cellFaceAndOrientationIndices = geo.getCellFaceOrientationInfo();
		datasetAttributesMap.put("Column", new String[]{"Starting Index", "Count"});
		datasetAttributesMap.put("Row", new String[]{"Cell"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.CELLS_FACE_ORIENTATION_INFO, cellFaceAndOrientationIndices, datasetAttributesMap);

		//cell face and orientation values
		int[][] cellFaceAndOrientationValues = geo.getCellFaceOrientationValues();
		datasetAttributesMap.put("Column", new String[]{"Face Index", "Orientation"});
		datasetAttributesMap.put("Row", new String[]{"row"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.CELLS_FACE_ORIENTATION_VALUES, cellFaceAndOrientationValues, datasetAttributesMap);

		//node indices of each cell
		int[][] nodeIndicesPerCell = geo.getCellNodeIndices();
		datasetAttributesMap.put("Column", new String[]{"Face Point Indexes"});
		datasetAttributesMap.put("Row", new String[]{"Cell"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.CELLS_NODE_INDEXES, nodeIndicesPerCell, datasetAttributesMap);

		//cell surface area
		double[] cellAreas = geo.getCellAreas();
		// Cell areas are stored as floats, so each value is rounded to float precision after it is
		// scaled.
		float[] scaledCellAreas = new float[cellAreas.length];
		for(int i = 0; i < cellAreas.length; i++) {
			scaledCellAreas[i] = (float) (cellAreas[i]*AreaConversionFactor);
		}
		//needs to be written as float value
		datasetAttributesMap.put("Column", new String[]{"Surface Area"});
		datasetAttributesMap.put("Row", new String[]{"Cell"});
		writeFloatArray(openedFile, areaGroup, MeshDatasetType.CELLS_SURFACE_AREA, scaledCellAreas, datasetAttributesMap);

		//nodes
		int[] nodeCellIndexes = geo.getNodeCellValues();
		//needs to be written as an int value
		datasetAttributesMap.put("Column", new String[]{"Cell Index"});
		datasetAttributesMap.put("Row", new String[]{"row"});
		// Node Cell Info, written next, holds a Starting Index and Count for each face point into
		// this flat index list.
		writeIntArray(openedFile, areaGroup, MeshDatasetType.NODES_CELL_INDEX_VALUES, nodeCellIndexes, datasetAttributesMap);

		int[][] nodeCellInfo = geo.getNodeCellInfo();
		datasetAttributesMap.put("Column", new String[]{"Starting Index", "Count"});
		datasetAttributesMap.put("Row", new String[]{"Face Point"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.NODES_CELL_INFO, nodeCellInfo, datasetAttributesMap);

		//node coordinates
		double[][] nodeCoordinates = geo.getNodeCoordinates();
		double[][] nodeCoordinatesCopy = new double[nodeCoordinates.length][nodeCoordinates[0].length];
		for(int i = 0; i < nodeCoordinates.length; i++) {
			// Each scaled coordinate is narrowed to float before it goes into the double table. As
			// a result, node coordinates carry float precision while cell centers keep full double
			// precision.
			nodeCoordinatesCopy[i][0] = (float) (nodeCoordinates[i][0]*LengthConversionFactor);
			nodeCoordinatesCopy[i][1] = (float) (nodeCoordinates[i][1]*LengthConversionFactor);
		}
		datasetAttributesMap.put("Column", new String[]{"X", "Y"});
		datasetAttributesMap.put("Row", new String[]{"Face Point"});
		writeDoubleTable(openedFile, areaGroup, MeshDatasetType.NODES_COORDINATE, nodeCoordinatesCopy, datasetAttributesMap);

		//node face and orientation info
		int[][] nodeFaceIndexes = geo.getNodeFaceOrientationInfo();
		datasetAttributesMap.put("Column", new String[]{"Start Index", "Count"});
		datasetAttributesMap.put("Row", new String[]{"Face Point"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.NODES_FACE_ORIENTATION_INFO, nodeFaceIndexes, datasetAttributesMap);

		//node face and orientation values
		int[][] nodeFaceOrientationValues = geo.getNodeFaceOrientationValues();
		datasetAttributesMap.put("Column", new String[]{"Face Index", "Orientation"});
		datasetAttributesMap.put("Row", new String[]{"row"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.NODES_FACE_ORIENTATION_VALUES, nodeFaceOrientationValues, datasetAttributesMap);

		//faces
		int[][] faceNodeIndexes = geo.getFaceNodeIndices();
		datasetAttributesMap.put("Column", new String[]{"Face Point A", "Face Point B"});
		datasetAttributesMap.put("Row", new String[]{"Face"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.FACES_NODE_INDEXES, faceNodeIndexes, datasetAttributesMap);

		//face normal vector and length
		double[][] faceNormalVectors = geo.getFaceNormalVector();
		double[] faceLengths = geo.getFaceVectorLength();

		//write the XY vector components and length as floats
		float[][] faceNormalAndLength = new float[faceNormalVectors.length][3];
		for(int i = 0; i < faceNormalVectors.length; i++) {
			faceNormalAndLength[i][0] = (float) faceNormalVectors[i][0];
			faceNormalAndLength[i][1] = (float) faceNormalVectors[i][1];
			faceNormalAndLength[i][2] = (float) (faceLengths[i]*LengthConversionFactor);
		}
		datasetAttributesMap.put("Column", new String[]{"X Component", "Y Component", "Face Length"});
		datasetAttributesMap.put("Row", new String[]{"Face"});
		writeFloatTable(openedFile, areaGroup, MeshDatasetType.FACES_NORMAL_VECTOR_LENGTH, faceNormalAndLength, datasetAttributesMap);
	}

	/**
	 * Writes the volume-elevation and area-elevation data for one area. Each is written as a
	 * start/count info table plus a flat value table, with values narrowed to float. When
	 * unitsSystem is 2, elevations and wetted perimeters use the length factor, areas use the area
	 * factor and volumes use the volume factor. The Manning's n factor stays 1 in both systems.
	 */
	private void writeBathymetry(FileFormat openedFile, Group areaGroup, MeshBathymetry bathymetry, int unitsSystem) {
		Map<String, String[]> datasetAttributesMap = new HashMap<>();

		//unit conversions
		double LengthConversionFactor = 1.;
		double AreaConversionFactor = 1.;
		double VolumeConversionFactor = 1.;
		double ManningsNConversionFactor = 1.;
		if(unitsSystem == 2) {
			LengthConversionFactor = HecDataConversion.conversionFactor(200, 100);
			AreaConversionFactor = HecDataConversion.conversionFactor(210, 110);
			VolumeConversionFactor = HecDataConversion.conversionFactor(220, 120);
		}

		//cell volume elevation info
		int[][] cellVolElevInfo = bathymetry.getCellVolumeElevationInfo();
		datasetAttributesMap.put("Column", new String[]{"Starting Index", "Count"});
		datasetAttributesMap.put("Row", new String[]{"Cell"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.CELLS_VOLUME_ELEVATION_INFO, cellVolElevInfo, datasetAttributesMap);

		//cell volume elevation values
		double[][] cellVolElevVals = bathymetry.getCellVolumeElevationValues();
		// The copy keeps the source's width but fills only columns 0 and 1. An empty values array
		// throws here, and the exception leaves this method.
		float[][] cellVolElevValsCopy = new float[cellVolElevVals.length][cellVolElevVals[0].length];
		for(int i = 0; i < cellVolElevVals.length; i++) {
			//elevation in [0], volume in [1]
			cellVolElevValsCopy[i][0] = (float) (cellVolElevVals[i][0]*LengthConversionFactor);
			cellVolElevValsCopy[i][1] = (float) (cellVolElevVals[i][1]*VolumeConversionFactor);
		}
		//write out with dimensions in the form: {elevation, volume}
		datasetAttributesMap.put("Column", new String[]{"Elevation", "Volume"});
		datasetAttributesMap.put("Row", new String[]{"row"});
		writeFloatTable(openedFile, areaGroup, MeshDatasetType.CELLS_VOLUME_ELEVATION_VALUES, cellVolElevValsCopy, datasetAttributesMap);

		//face area elevation info
		int[][] faceAreaElevInfo = bathymetry.getFaceAreaElevationInfo();
		datasetAttributesMap.put("Column", new String[]{"Starting Index", "Count"});
		datasetAttributesMap.put("Row", new String[]{"Face"});
		writeIntTable(openedFile, areaGroup, MeshDatasetType.FACES_AREA_ELEVATION_INFO, faceAreaElevInfo, datasetAttributesMap);

		//face area elevation values
		double[][] faceAreaElevVals = bathymetry.getFaceAreaElevationValues();
		// Each source row needs at least four columns; otherwise the loop throws
		// ArrayIndexOutOfBoundsException, which this method does not catch.
		float[][] faceAreaElevValsCopy = new float[faceAreaElevVals.length][faceAreaElevVals[0].length];
		for(int i = 0; i < faceAreaElevVals.length; i++) {
			//elevation in [0], area in [1], wetted perimeter in[2], mannings values in [3]
			faceAreaElevValsCopy[i][0] = (float) (faceAreaElevVals[i][0]*LengthConversionFactor);
			faceAreaElevValsCopy[i][1] = (float) (faceAreaElevVals[i][1]*AreaConversionFactor);
			faceAreaElevValsCopy[i][2] = (float) (faceAreaElevVals[i][2]*LengthConversionFactor);
			faceAreaElevValsCopy[i][3] = (float) (faceAreaElevVals[i][3]*ManningsNConversionFactor);
		}
		datasetAttributesMap.put("Column", new String[]{"Z", "Area", "Wetted Perimeter", "Manning's n"});
		datasetAttributesMap.put("Row", new String[]{"row"});
		writeFloatTable(openedFile, areaGroup, MeshDatasetType.FACES_AREA_ELEVATION_VALUES, faceAreaElevValsCopy, datasetAttributesMap);
	}

	/**
	 * For each line, the first switch picks the subgroup for the boundary type, and the second
	 * writes a dataset named "SA: <mesh name> BCLine: <line name>" into that subgroup. An
	 * unrecognized type reports an error and throws out of the loop, so later lines are not
	 * written. An exception inside one of the writers is only logged, and the loop moves on to the
	 * next line.
	 */
	private void writeBoundaryConditions(FileFormat openedFile, List<TwoDConnection> boundaryLines) throws Exception {
		Group root = (Group)openedFile.get("/");

		for(TwoDConnection boundaryLine : boundaryLines) {
			//create the subgroup for the boundary condition type
			String[] bcSubgroupPath = null;
			Group bcSubGroup = null;
			MeshBoundary bc = boundaryLine.getMeshBoundary();
			MeshBoundaryType bcType = bc.getBoundaryType();
			switch (bcType) {
				case NORMAL_DEPTH:
					bcSubgroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions",
							"Normal Depths"};
					break;
				case RATING_CURVE:
					bcSubgroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions",
							"Rating Curves"};
					break;
				case STAGE:
					bcSubgroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions",
							"Stage Hydrographs"};
					break;
				case FLOW:
					bcSubgroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions",
							"Flow Hydrographs"};
					break;
				case NONE:
					bcSubgroupPath = new String[]{"Event Conditions", "Unsteady", "Boundary Conditions",
							"Nones"};
					break;
				default:
					ErrorProcessor.notifyError(19750, new Object[]{getPath(), bcType}, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("Unknown boundary type: " + bcType);
			}

			bcSubGroup = Hdf5Groups.createGroupPath(openedFile, root, bcSubgroupPath);
			// When createGroupPath returns null, this line is skipped without any message.
			if (bcSubGroup != null) {
				String datasetName = "SA: " + boundaryLine.getMesh().getName() + " BCLine: " + bc.getBCLineName();

				try {
					switch (bcType) {
						case NORMAL_DEPTH:
							writeNormalDepth(openedFile, datasetName, bcSubGroup, bc);
							break;
						case RATING_CURVE:
							writeRatingCurve(openedFile, datasetName, bcSubGroup, bc);
							break;
						case STAGE:
							writeStage(openedFile, datasetName, bcSubGroup, bc);
							break;
						case FLOW:
							writeFlow(openedFile, datasetName, bcSubGroup, bc);
							break;
						case NONE:
							writeNone(openedFile, datasetName, bcSubGroup, bc);
							break;
						default:
							ErrorProcessor.notifyError(19750, new Object[]{getPath(), bcType}, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new IllegalArgumentException("Unknown boundary type: " + bcType);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, e, e::getMessage);
				}
			}
		}
	}

	/**
	 * Stores the slope as a single float. An existing dataset with this name is overwritten, and
	 * the attributes are rewritten in either case.
	 */
	private void writeNormalDepth(FileFormat openedFile, String datasetName, Group bcGroup, MeshBoundary bc) throws Exception {
		float[] dataBuf = new float[1];
		dataBuf[0] = (float) bc.getSlope();

		Dataset dataset = (Dataset) openedFile.get(bcGroup.getFullName() + '/' + datasetName);

		if (dataset == null) {
			dataset = createScalarDataset(datasetName, bcGroup, dataBuf);
		} else {
			dataset.write(dataBuf);
		}

		writeBoundaryAttributes(openedFile, bc, dataset);
		writeBaseflowRatio(openedFile, bc, dataset);
	}

	/**
	 * Pairs stage[i] with flow[i] in a table with one row per stage value and two float columns.
	 * The flow array must have at least stage.length values.
	 */
	private void writeRatingCurve(FileFormat openedFile, String datasetName, Group bcGroup, MeshBoundary bc) throws Exception {
		double[] stage = bc.getRatingCurveStage();
		double[] flow = bc.getRatingCurveFlow();
		int rowCount = stage.length;
		int columnCount = 2;

		float[][] dataBuf = new float[rowCount][columnCount];
		for (int ii = 0; ii < rowCount; ii++) {
			dataBuf[ii][0] = (float) stage[ii];
			dataBuf[ii][1] = (float) flow[ii];
		}

		Dataset dataset = (Dataset) openedFile.get(bcGroup.getFullName() + '/' + datasetName);

		if (dataset == null) {
			dataset = createPairDataset(datasetName, bcGroup, dataBuf, rowCount);
		} else {
			dataset.write(dataBuf);
		}

		writeBoundaryAttributes(openedFile, bc, dataset);
		// Written between the common attributes and the baseflow ratio, so a rating-curve dataset
		// carries one more string attribute than a normal-depth dataset.
		writeStringAttribute(openedFile, dataset, "Rating Curve Name", bc.getRatingCurveName());
		writeBaseflowRatio(openedFile, bc, dataset);
	}

	/**
	 * The buffer is a new float[2], so rowCount is 2 / 2 = 1 and the dataset holds one row of two
	 * zeros. The stage settings are written as attributes, with Use Initial Stage stored as the
	 * text true or false.
	 */
	private void writeStage(FileFormat openedFile, String datasetName, Group bcGroup, MeshBoundary bc) throws Exception {
		float[] dataBuf = new float[2];
		int rowCount = dataBuf.length / 2;

		Dataset dataset = (Dataset) openedFile.get(bcGroup.getFullName() + '/' + datasetName);

		if (dataset == null) {
			dataset = createPairDataset(datasetName, bcGroup, dataBuf, rowCount);
		} else {
			dataset.write(dataBuf);
		}

		writeBoundaryAttributes(openedFile, bc, dataset);
		writeStringAttribute(openedFile, dataset, "Use Initial Stage", String.valueOf(bc.isUseInitialStage()));
		writeStringAttribute(openedFile, dataset, "Stage Gage Name", bc.getStageGageName());
		writeBaseflowRatio(openedFile, bc, dataset);
	}

	/**
	 * Uses the same one-row buffer of zeros as writeStage. The flow-specific settings go into
	 * attributes, and the slope is stored as a one-element float under EG Slope For Distributing
	 * Flow.
	 */
	private void writeFlow(FileFormat openedFile, String datasetName, Group bcGroup, MeshBoundary bc) throws Exception {
		float[] dataBuf = new float[2];
		int rowCount = dataBuf.length / 2;

		Dataset dataset = (Dataset) openedFile.get(bcGroup.getFullName() + '/' + datasetName);

		if (dataset == null) {
			dataset = createPairDataset(datasetName, bcGroup, dataBuf, rowCount);
		} else {
			dataset.write(dataBuf);
		}

		writeBoundaryAttributes(openedFile, bc, dataset);
		float egSlope = (float) bc.getSlope();
		writeFloatAttribute(openedFile, dataset, "EG Slope For Distributing Flow", new float[]{egSlope});
		writeStringAttribute(openedFile, dataset, "Flow Gage Name", bc.getFlowGageName());
		writeBaseflowRatio(openedFile, bc, dataset);
	}

	/**
	 * Writes a single zero float so that a dataset exists to carry the common attributes and the
	 * baseflow ratio.
	 */
	private void writeNone(FileFormat openedFile, String datasetName, Group bcGroup, MeshBoundary bc) throws Exception {
		float[] dataBuf = new float[1];

		Dataset dataset = (Dataset) openedFile.get(bcGroup.getFullName() + '/' + datasetName);

		if (dataset == null) {
			dataset = createScalarDataset(datasetName, bcGroup, dataBuf);
		} else {
			dataset.write(dataBuf);
		}

		writeBoundaryAttributes(openedFile, bc, dataset);
		writeBaseflowRatio(openedFile, bc, dataset);
	}

	/**
	 * Writes the attributes that every boundary type shares. Face fractions are narrowed to float,
	 * while face and face point indexes are written as int arrays as given. A null fraction array
	 * throws here, and the per-line catch in writeBoundaryConditions catches it.
	 */
	private void writeBoundaryAttributes(FileFormat openedFile, MeshBoundary bc, Dataset dataset) {
		writeStringAttribute(openedFile, dataset, "2D Flow Area", bc.getFlowAreaName());
		writeStringAttribute(openedFile, dataset, "BC Line", bc.getBCLineName());

		//these should be written out as floats
		double[] faceFractions = bc.getFaceFractions();
		float[] faceFractionsF = new float[faceFractions.length];
		for(int i = 0; i < faceFractions.length; i++) {
			faceFractionsF[i] = (float) faceFractions[i];
		}
		writeFloatAttribute(openedFile, dataset, "Face Fraction", faceFractionsF);

		writeIntAttribute(openedFile, dataset, "Face Indexes", bc.getFaceIndexes());
		writeIntAttribute(openedFile, dataset, "Face Point Indexes", bc.getNodeIndexes());
	}

	/**
	 * Called last by each of the five type writers, storing the ratio as a one-element float
	 * attribute.
	 */
	private void writeBaseflowRatio(FileFormat openedFile, MeshBoundary bc, Dataset dataset) {
		float ratio = (float) bc.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(openedFile, dataset, "Ratio of Subbasin Baseflow", new float[]{ratio});
	}

	/**
	 * Creates a one-element float dataset that can grow in rows, with deflate level 1.
	 * computeChunkSize(1, 1, 4) caps the chunk row count at rowCount, so the chunk is one element.
	 */
	private Dataset createScalarDataset(String datasetName, Group bcGroup, Object dataBuf) throws Exception {
		//create the dataset data type first
		H5Datatype dataType = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);

		int rowCount = 1;
		int columnCount = 1;
		int chunkDim = 4;

		long[] dims = new long[]{rowCount};
		long[] max_dims = new long[]{UNLIMITED_SIZE};
		long chunkSize[] = computeChunkSize(rowCount, columnCount, chunkDim);

		int gzip = 1;
		return H5ScalarDS.create(datasetName, bcGroup, dataType, dims, max_dims, new long[]{chunkSize[0]}, gzip, dataBuf);
	}

	/**
	 * Creates a float dataset of rowCount rows by 2 columns that can grow only in rows. The chunk
	 * covers min(rowCount, 262100) rows and both columns; for example, rowCount 10 gives a 10 by 2
	 * chunk.
	 */
	private Dataset createPairDataset(String datasetName, Group bcGroup, Object dataBuf, int rowCount) throws Exception {
		//create the dataset data type first
		H5Datatype dataType = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);

		int columnCount = 2;
		int chunkDim = 4;

		long[] dims = new long[]{rowCount, columnCount};
		long[] max_dims = new long[]{UNLIMITED_SIZE, columnCount};
		long chunkSize[] = computeChunkSize(rowCount, 1, chunkDim);

		int gzip = 1;
		return H5ScalarDS.create(datasetName, bcGroup, dataType, dims, max_dims, new long[]{chunkSize[0], columnCount}, gzip, dataBuf);
	}

	/**
	 * Determine the best chunksize from 1 MB
	 *
	 * @param rowCount      dataset row count
	 * @param columnCount   dataset column count
	 * @param bytesPerParam number of bytes per parameter
	 * @return chunk dimensions as a long array
	 */
	public static long[] computeChunkSize(int rowCount, int columnCount, int bytesPerParam) {
		// The element budget is 1 MiB divided by bytesPerParam, rounded down to a multiple of 100;
		// for example, 4 bytes gives 262144 elements, then 262100.
		long bytes = 1048576; // max of 1 Megabytes chunk
		long chunkSize[] = new long[2];
		// A bytesPerParam of zero throws ArithmeticException here. A value above 1048576 leaves a
		// budget of zero, which the floor of 100 applied below then raises.
		bytes /= bytesPerParam; // number of elements
		bytes = (bytes / 100) * 100;
		int minCols = 100;

		// Divide chunk along x first. If smaller than the minimum width then use that.
		chunkSize[1] = columnCount / 1;
		// After the max and the min, the column part equals columnCount whether it is below or
		// above 100: for 2, max gives 100 and min gives 2 again.
		chunkSize[1] = Math.max(chunkSize[1], minCols);
		chunkSize[1] = Math.min(chunkSize[1], columnCount);
		// Rows are the element budget (at least 100) divided by the columns, then kept between 1
		// and rowCount. For example, 262100 elements over 4 columns gives 65525 rows, or rowCount
		// if that is smaller. A columnCount of zero divides by zero, and a rowCount of 0 yields a
		// chunk of 0 rows.
		chunkSize[0] = Math.max(bytes, minCols) / chunkSize[1];

		// in case cannot divide evenly
		chunkSize[0] = Math.max(chunkSize[0], 1);
		chunkSize[0] = Math.min(chunkSize[0], rowCount);

		return chunkSize;
	}

	/**
	 * Looks up the dataset by name under the group. If it is missing, it is created with the data,
	 * gzip level 1, growable rows and a computed chunk, and the Column/Row string attributes are
	 * attached. An existing dataset keeps its old attributes. Any exception, including reading
	 * dataBuf[0] on an empty table, is logged and the method returns.
	 */
	private void writeDoubleTable(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                              double[][] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();

			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);
			if (d == null) {
				//create the dataset data type first
				int columnCount = dataBuf[0].length;
				int rowCount = dataBuf.length;
				//deflate
				int gzip = 1;

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				final long dims[] = new long[] {rowCount, columnCount};
				final long max_dims[] = new long[] {UNLIMITED_SIZE, columnCount};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);
				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, chunkSize, gzip, dataBuf);
				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			// This write runs for new and existing datasets alike. For an existing dataset it is
			// the only update, and for a new one it writes the same data a second time.
			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * One-dimensional version of writeDoubleTable. columnCount is fixed at 1 only to size the
	 * chunk, and only the first chunk dimension is passed to create. Being static, it relies only
	 * on the static writeStringAttributes.
	 */
	public static void writeDoubleArray(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                              double[] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();

			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);
			if (d == null) {
				//create the dataset data type first
				int columnCount = 1;
				int rowCount = dataBuf.length;

				//deflate
				int gzip = 1;
				final long dims[];

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				dims = new long[] {rowCount};

				final long max_dims[] = new long[] {UNLIMITED_SIZE};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);
				long deflateChunkSize[] = new long[1];
				deflateChunkSize[0] = chunkSize[0];
				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, deflateChunkSize, gzip, dataBuf);
				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Same create-or-overwrite steps as writeDoubleTable for float rows. The element size and type
	 * class come from the MeshDatasetType rather than from the Java array type.
	 */
	private void writeFloatTable(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                              float[][] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();
			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);

			if (d == null) {
				//create the dataset data type first
				int columnCount = dataBuf[0].length;
				int rowCount = dataBuf.length;
				//deflate
				int gzip = 1;

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				final long dims[] = new long[] {rowCount, columnCount};
				final long max_dims[] = new long[] {UNLIMITED_SIZE, columnCount};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);

				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, chunkSize, gzip, dataBuf);

				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Float counterpart of writeDoubleArray, used for cell surface areas. An empty array yields a
	 * chunk row count of 0 from computeChunkSize.
	 */
	private void writeFloatArray(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                             float[] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();
			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);

			if (d == null) {
				//create the dataset data type first
				int columnCount = 1;
				int rowCount = dataBuf.length;
				//deflate
				int gzip = 1;
				final long dims[];

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				dims = new long[] {rowCount};
				final long max_dims[] = new long[] {UNLIMITED_SIZE};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);

				//the computed chunk size has two dimensions, but 1D data needs only the first
				long chunkSizeDelfate[] = new long[1];
				chunkSizeDelfate[0] = chunkSize[0];
				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, chunkSizeDelfate, gzip, dataBuf);

				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Int counterpart of writeFloatArray, used for the flat node-cell index list.
	 */
	private void writeIntArray(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                             int[] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();
			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);

			if (d == null) {
				//create the dataset data type first
				int columnCount = 1;
				int rowCount = dataBuf.length;
				//deflate
				int gzip = 1;
				final long dims[];

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				dims = new long[] {rowCount};
				final long max_dims[] = new long[] {UNLIMITED_SIZE};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);

				//the computed chunk size has two dimensions, but 1D data needs only the first
				long chunkSizeDelfate[] = new long[1];
				chunkSizeDelfate[0] = chunkSize[0];
				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, chunkSizeDelfate, gzip, dataBuf);

				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Int counterpart of writeDoubleTable, used for every start/count info table and for the index
	 * and orientation pair tables.
	 */
	private void writeIntTable(FileFormat openedFile, Group containingGroup, MeshDatasetType type,
	                             int[][] dataBuf, Map<String, String[]> datasetAttributesMap) {
		try {
			String datasetName = type.getDatasetName();
			Dataset d = (Dataset)openedFile.get(containingGroup.getFullName() + '/' + datasetName);

			if (d == null) {
				//create the dataset data type first
				int columnCount = dataBuf[0].length;
				int rowCount = dataBuf.length;
				//deflate
				int gzip = 1;

				int typeSizeBytes = type.getNumberBytes();
				H5Datatype dataType = new H5Datatype(type.getDatatype(), typeSizeBytes, Datatype.NATIVE, Datatype.NATIVE);
				final long dims[] = new long[] {rowCount, columnCount};
				final long max_dims[] = new long[] {UNLIMITED_SIZE, columnCount};
				final long chunkSize[] = computeChunkSize(rowCount, columnCount, typeSizeBytes);
				d = H5ScalarDS.create(datasetName, containingGroup, dataType, dims, max_dims, chunkSize, gzip, dataBuf);
				writeStringAttributes(openedFile, d, datasetAttributesMap);
			}

			d.write(dataBuf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Writes one compound row per flow-area record with a name string, eleven float values, a
	 * short flag and an int cell count. Rows follow the HashMap's iteration order, not the order
	 * of the models. As with the boundary-line table, nothing is written when an Attributes
	 * dataset already exists under the group.
	 */
	@SuppressWarnings("unchecked")
	private void writeFlowAreaAttributes(FileFormat openedFile, Group geomGroup, Map<String, BoundaryRecord> boundaryRecordMap) {
		try {
			// numColumns comes from the enum's size, while fourteen entries are added below. The
			// arrays are indexed up to numColumns, so the enum's constant count and these entries
			// must match.
			final int numColumns = GeometryParameter.values().length;
			int numRows = boundaryRecordMap.size();

			//"/Geometry/2D Flow Areas/Attributes"
			String flowAreaAttributesName = "Attributes";
			Dataset flowAreaAttributesDataset = (Dataset) openedFile.get(geomGroup.getFullName() + '/' + flowAreaAttributesName);

			//create the compound data type fields
			List<String> nameList = new ArrayList<>();
			List<Float> mannings_n_List = new ArrayList<>();
			List<Short> multi_mannings_flag_List = new ArrayList<>();
			List<Float> cell_vol_tolerance_list = new ArrayList<>();
			List<Float> cell_min_area_fraction_list = new ArrayList<>();
			List<Float> face_profile_tolerance_list = new ArrayList<>();
			List<Float> face_conveyance_ratio_list = new ArrayList<>();
			List<Float> face_area_tolerance_list = new ArrayList<>();
			List<Float> laminar_depth_list = new ArrayList<>();
			List<Float> spacing_dx_list = new ArrayList<>();
			List<Float> spacing_dy_list = new ArrayList<>();
			List<Float> shift_dx_list = new ArrayList<>();
			List<Float> shift_dy_list = new ArrayList<>();

			List<Integer> cell_count_list = new ArrayList<>();

			List<String> attributeNamesList = new ArrayList<>();
			List<Datatype> datatypeList = new ArrayList<>();
			List<Integer> offsetList = new ArrayList<>();
			List<Long> dimensionList = new ArrayList<>();

			//calculate the compound type sizes
			int compoundTotalBytes = 0;

			//Name
			GeometryParameter param = GeometryParameter.NAME;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.MANNINGS_N;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.MULTIPLE_FACE_MANNINGS_N;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.CELL_VOLUME_TOLERANCE;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.CELL_MIN_AREA_FRACTION;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.FACE_PROFILE_TOLERANCE;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			// Face area tolerance comes before face conveyance ratio here, in the loop below and
			// in dataList. These orders must stay the same, because members are matched to arrays
			// by position.
			param = GeometryParameter.FACE_AREA_TOLERANCE;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.FACE_CONVEYANCE_RATIO;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.LAMINAR_DEPTH;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.SPACING_DX;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.SPACING_DY;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.SHIFT_DX;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.SHIFT_DY;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			param = GeometryParameter.CELL_COUNT;
			attributeNamesList.add(param.getDatasetName());
			datatypeList.add(new H5Datatype(param.getDatatype(), param.getNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			for (int i = 0; i < numColumns; i++) {
				offsetList.add(0);
				dimensionList.add(1L);
			}

			//now build the arrays
			if (flowAreaAttributesDataset == null) {

				//populate the lists from the boundary records
				for (BoundaryRecord record : boundaryRecordMap.values()) {
					nameList.add(record.getName());
					compoundTotalBytes += GeometryParameter.NAME.getNumberBytes();

					// Each parameter is read through value() and narrowed to float, so doubles
					// lose precision in the stored table.
					mannings_n_List.add((float)record.getManningsN().value());
					compoundTotalBytes += GeometryParameter.MANNINGS_N.getNumberBytes();

					// The multiple-face flag is stored as a short, matching the short array built
					// for it later.
					multi_mannings_flag_List.add(record.getMultipleFaceManningsN());
					compoundTotalBytes += GeometryParameter.MULTIPLE_FACE_MANNINGS_N.getNumberBytes();

					cell_vol_tolerance_list.add((float)record.getCellVolumeTolerance().value());
					compoundTotalBytes += GeometryParameter.CELL_VOLUME_TOLERANCE.getNumberBytes();

					cell_min_area_fraction_list.add((float)record.getCellMinAreaFraction().value());
					compoundTotalBytes += GeometryParameter.CELL_MIN_AREA_FRACTION.getNumberBytes();

					face_profile_tolerance_list.add((float)record.getFaceProfileTolerance().value());
					compoundTotalBytes += GeometryParameter.FACE_PROFILE_TOLERANCE.getNumberBytes();

					face_area_tolerance_list.add((float)record.getFaceAreaTolerance().value());
					compoundTotalBytes += GeometryParameter.FACE_AREA_TOLERANCE.getNumberBytes();

					face_conveyance_ratio_list.add((float)record.getFaceConveyanceRatio().value());
					compoundTotalBytes += GeometryParameter.FACE_CONVEYANCE_RATIO.getNumberBytes();

					laminar_depth_list.add((float)record.getLaminarDepth().value());
					compoundTotalBytes += GeometryParameter.LAMINAR_DEPTH.getNumberBytes();

					spacing_dx_list.add((float)record.getSpacingDx().value());
					compoundTotalBytes += GeometryParameter.SPACING_DX.getNumberBytes();

					spacing_dy_list.add((float)record.getSpacingDy().value());
					compoundTotalBytes += GeometryParameter.SPACING_DY.getNumberBytes();

					float nan = (float)record.getShiftDx().value();
					// A shift that equals Float.MIN_VALUE after narrowing is written as NaN. Every
					// other value, including zero, is written unchanged.
					if(nan == Float.MIN_VALUE) {
						nan = Float.NaN;
					}
					shift_dx_list.add(nan);
					compoundTotalBytes += GeometryParameter.SHIFT_DX.getNumberBytes();

					nan = (float)record.getShiftDy().value();
					if(nan == Float.MIN_VALUE) {
						nan = Float.NaN;
					}
					shift_dy_list.add(nan);
					compoundTotalBytes += GeometryParameter.SHIFT_DY.getNumberBytes();

					cell_count_list.add(record.getCellCount());
					compoundTotalBytes += GeometryParameter.CELL_COUNT.getNumberBytes();
				}

				long [] dims = {numRows};
				long [] max_dims = {UNLIMITED_SIZE};

				// compoundTotalBytes, the summed member sizes over all rows, is the element size
				// given to computeChunkSize with numColumns as the column count. Only the row part
				// of the result is kept, because the table has one dimension.
				long chunkSize[] = computeChunkSize(numRows, numColumns, compoundTotalBytes);
				long deflateChunkSize[] = new long[1];
				deflateChunkSize[0] = chunkSize[0];
				String[] memberNames = new String[numColumns];

				for (int i = 0; i < numColumns; i++) {
					memberNames[i] = attributeNamesList.get(i);
				}

				Datatype[] memberTypes = new Datatype[numColumns];
				for (int i = 0; i < numColumns; i++) {
					memberTypes[i] = datatypeList.get(i);
				}

				int[] memberOrders = new int[numColumns];
				for (int i = 0; i < numColumns; i++) {
					memberOrders[i] = offsetList.get(i);
				}

				long [][] memberDims = new long[numColumns][1];
				for (int i = 0; i < numColumns; i++) {
					memberDims[i][0] = 0;
				}

				String namesValues[] = new String[nameList.size()];
				for (int i = 0; i < nameList.size(); i++) {
					namesValues[i] = nameList.get(i);
				}

				float mannings_n_Values[] = new float[mannings_n_List.size()];
				for (int i = 0; i < mannings_n_List.size(); i++) {
					mannings_n_Values[i] = mannings_n_List.get(i);
				}

				short multi_mannings_flag_Values[] = new short[multi_mannings_flag_List.size()];
				for (int i = 0; i < multi_mannings_flag_List.size(); i++) {
					multi_mannings_flag_Values[i] = multi_mannings_flag_List.get(i);
				}

				float cell_vol_tolerance_Values[] = new float[cell_vol_tolerance_list.size()];
				for (int i = 0; i < cell_vol_tolerance_list.size(); i++) {
					cell_vol_tolerance_Values[i] = cell_vol_tolerance_list.get(i);
				}

				float cell_min_area_fraction_Values[] = new float[cell_min_area_fraction_list.size()];
				for (int i = 0; i < cell_min_area_fraction_list.size(); i++) {
					cell_min_area_fraction_Values[i] = cell_min_area_fraction_list.get(i);
				}

				float face_profile_tolerance_Values[] = new float[face_profile_tolerance_list.size()];
				for (int i = 0; i < face_profile_tolerance_list.size(); i++) {
					face_profile_tolerance_Values[i] = face_profile_tolerance_list.get(i);
				}

				float face_area_tolerance_Values[] = new float[face_area_tolerance_list.size()];
				for (int i = 0; i < face_area_tolerance_list.size(); i++) {
					face_area_tolerance_Values[i] = face_area_tolerance_list.get(i);
				}

				float face_conveyance_ratio_Values[] = new float[face_conveyance_ratio_list.size()];
				for (int i = 0; i < face_conveyance_ratio_list.size(); i++) {
					face_conveyance_ratio_Values[i] = face_conveyance_ratio_list.get(i);
				}

				float laminar_depth_Values[] = new float[laminar_depth_list.size()];
				for (int i = 0; i < laminar_depth_list.size(); i++) {
					laminar_depth_Values[i] = laminar_depth_list.get(i);
				}

				float spacing_dx_Values[] = new float[spacing_dx_list.size()];
				for (int i = 0; i < spacing_dx_list.size(); i++) {
					spacing_dx_Values[i] = spacing_dx_list.get(i);
				}

				float spacing_dy_Values[] = new float[spacing_dy_list.size()];
				for (int i = 0; i < spacing_dy_list.size(); i++) {
					spacing_dy_Values[i] = spacing_dy_list.get(i);
				}

				float shift_dx_Values[] = new float[shift_dx_list.size()];
				for (int i = 0; i < shift_dx_list.size(); i++) {
					shift_dx_Values[i] = shift_dx_list.get(i);
				}

				float shift_dy_Values[] = new float[shift_dy_list.size()];
				for (int i = 0; i < shift_dy_list.size(); i++) {
					shift_dy_Values[i] = shift_dy_list.get(i);
				}

				int cell_count_Values[] = new int[cell_count_list.size()];
				for (int i = 0; i < cell_count_list.size(); i++) {
					cell_count_Values[i] = cell_count_list.get(i);
				}

				// The value arrays use primitive float, short and int types and follow the same
				// order as memberNames.
				List dataList = Arrays.asList(namesValues, mannings_n_Values, multi_mannings_flag_Values, cell_vol_tolerance_Values, cell_min_area_fraction_Values, face_profile_tolerance_Values, face_area_tolerance_Values, face_conveyance_ratio_Values, laminar_depth_Values, spacing_dx_Values, spacing_dy_Values, shift_dx_Values, shift_dy_Values, cell_count_Values);

				//create the compound data set
				H5CompoundDS.create(flowAreaAttributesName, geomGroup, dims, max_dims, deflateChunkSize, 1, memberNames, memberTypes, memberOrders, memberDims, dataList);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * For each map key, removes the first existing attribute of the same name (compared ignoring
	 * case) and writes a string array attribute. Its fixed element size is the longest value's
	 * length plus one; for Column {X, Y} that is a 2-byte type with two elements. Metadata is
	 * reread for every key, and a failure on one key stops the remaining keys and is logged.
	 */
	private static void writeStringAttributes(FileFormat openedFile, HObject d, Map<String, String[]> datasetAttributesMap) {
		try {
			for (String datasetName : datasetAttributesMap.keySet()) {
				List<Attribute> attList = d.getMetadata();
				if ((attList != null)) {
					for (Attribute att : attList) {
						if (att.getName().equalsIgnoreCase(datasetName)) {
							d.removeMetadata(att);
							break;
						}
					}
				}

				String aValue[] = datasetAttributesMap.get(datasetName);
				int aLength = 0;

				// Each value must be non-null, because its length is read here; the longest value
				// sets the type size for the whole array.
				for (String value : aValue) {
					aLength = Math.max(aLength, (value.length()));
				}

				H5Datatype aDType = new H5Datatype(Datatype.CLASS_STRING, aLength + 1, Datatype.NATIVE, Datatype.NATIVE);
				long aDims[] = new long[1];
				aDims[0] = aValue.length;
				Attribute attribute = new Attribute(datasetName, aDType, aDims);
				attribute.setValue(aValue);
				openedFile.writeAttribute(d, attribute, false);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Removes any attribute of the same name (ignoring case), then writes a one-dimensional float
	 * attribute of values.length elements. A null values array throws inside the try and is only
	 * logged.
	 */
	private void writeFloatAttribute(FileFormat openedFile, HObject h5object, String attributeName, float[] values) {
		try {
			List<Attribute> attributes = h5object.getMetadata();
			if (attributes != null) {
				for (final Attribute att : attributes) {
					if (att.getName().equalsIgnoreCase(attributeName)) {
						h5object.removeMetadata(att);
						break;
					}
				}
			}

			H5Datatype dataType = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long dims[] = new long[1];
			dims[0] = values.length;
			Attribute attr = new Attribute(attributeName, dataType, dims);
			attr.setValue(values);
			openedFile.writeAttribute(h5object, attr, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Int version of writeFloatAttribute, used for the face and face point index lists of boundary
	 * conditions.
	 */
	private void writeIntAttribute(FileFormat openedFile, HObject h5object, String attributeName, int[] values) {
		try {
			List<Attribute> attributes = h5object.getMetadata();
			if (attributes != null) {
				for (final Attribute att : attributes) {
					if (att.getName().equalsIgnoreCase(attributeName)) {
						h5object.removeMetadata(att);
						break;
					}
				}
			}

			H5Datatype dataType = new H5Datatype(Datatype.CLASS_INTEGER, -1, -1, -1);
			long dims[] = new long[1];
			dims[0] = values.length;
			Attribute attr = new Attribute(attributeName, dataType, dims);
			attr.setValue(values);
			openedFile.writeAttribute(h5object, attr, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Removes any attribute of the same name (ignoring case), then writes the string as an
	 * attribute with no dimensions given. Its type size is the string's length plus one. A null
	 * value throws inside the try and is only logged, so the old attribute may already be gone.
	 */
	private void writeStringAttribute(FileFormat openedFile, HObject h5object, String attributeName, String attributeValue) {
		boolean overwriteIntended = false;
		try {
			List<Attribute> attributes = h5object.getMetadata();
			if (attributes != null) {
				for (final Attribute att : attributes) {
					if (att.getName().equalsIgnoreCase(attributeName)) {
						h5object.removeMetadata(att);
						break;
					}
				}
			}

			H5Datatype dataType = new H5Datatype(Datatype.CLASS_STRING, attributeValue.length() + 1, -1, -1);
			Attribute attr = new Attribute(attributeName, dataType, null);
			String strValues[] = new String[1];
			strValues[0] = attributeValue;
			attr.setValue(strValues);
			openedFile.writeAttribute(h5object, attr, overwriteIntended);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
