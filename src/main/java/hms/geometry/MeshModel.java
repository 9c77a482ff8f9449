package hms.geometry;

import hec.heclib.util.HecTime;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshGeometry;

import hms.model.basin.BasinElementType;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.basin.transform.TwoDConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data structure holding the mesh geometries, bathymetries, boundaries and
 * boundary records read for a subbasin.
 */
public class MeshModel {

	/**
	 * List of subbasin cells.
	 */
	private List<SubbasinCellSet> features;

	/**
	 * Boundary record map.
	 */
	private Map<String, BoundaryRecord> records;

	/**
	 * Mesh geometries.
	 */
	private Map<String, MeshGeometry> geometries;

	/**
	 * Mesh bathymetries.
	 */
	private Map<String, MeshBathymetry> bathymetries;

	/**
	 * Map of mesh boundaries using string as identifier key.
	 */
	private Map<String, MeshBoundary> boundaries;

	/**
	 * Group of mesh boundary conditions.
	 */
	private List<TwoDConnection> boundaryList;

	/**
	 * Subbasin name holder.
	 */
	private String modelName = "";

	/**
	 * Source holder.
	 */
	private String source;

	/**
	 * Associated HMS basin.
	 */
	private Subbasin basin;

	/**
	 * Creation timestamp.
	 */
	private HecTime timestamp;

	/**
	 * Current flag.
	 */
	private boolean current;

    /**
     * Start date holder.
     */
	private String startDate = "";

    /**
     * Name of the 2-D flow area (mesh).
     */
	private String areaName = "";

	/**
	 * Model version holder.
     */
	private String modelVersion;

	/**
	 * Path of the mesh file.
	 */
	private String filePath = "";

	/**
	 * Creates a model for the given subbasin name.
	 */
	public MeshModel(String name) {
		this.modelName = name;
		this.source = "";
		// The timestamp is taken once, when the model is built, and is not refreshed afterwards.
		timestamp = new HecTime(10);
		timestamp.setCurrent();
		current = true;

		// These reads only return the field initialisers or defaults, because no setter has run
		// yet: empty strings for the start date, area name and file path, null for the basin and version.
		startDate = getStartDate();
		areaName = getAreaName();

		basin = getBasin();
		modelVersion = getModelVersion();
		filePath = getFilePath();

		// All collections are created empty here, so no getter returns null after construction.
		features = new ArrayList<SubbasinCellSet>();
		records = new HashMap<String, BoundaryRecord>();
		geometries = new HashMap<String, MeshGeometry>();
		bathymetries = new HashMap<String, MeshBathymetry>();
		boundaries = new HashMap<String, MeshBoundary>();
		boundaryList = new ArrayList<>();
	}

	/**
	 * Returns the subbasin record map.
	 * 
	 * @return Map<String, BoundaryRecord>
	 */
	public Map<String, BoundaryRecord> getRecords() {
		// This is the live map, so callers that change it change the model.
		return (records);
	}

	/**
	 * Returns subbasin record.
	 * 
	 * @param key
	 * @return BoundaryRecord
	 */
	public BoundaryRecord getRecord(String key) {
		return records.get(key);
	}

	/**
	 * Set subbasin record.
	 * 
	 * @param basinName
	 * @param currentRecord
	 */
	public void putRecord(String basinName, BoundaryRecord currentRecord) {
		records.put(basinName, currentRecord);
	}

	/**
	 * Returns geometry.
	 * 
	 * @param key
	 * @return MeshGeometry
	 */
	public MeshGeometry getGeometry(String key) {
		return geometries.get(key);
	}

	/**
	 * Returns the geometry map.
	 * 
	 * @return Map<String, MeshGeometry>
	 */
	public Map<String, MeshGeometry> getGeometries() {
		return (geometries);
	}

	/**
	 * @return the bathymetries
	 */
	public Map<String, MeshBathymetry> getBathymetries() {
		return (bathymetries);
	}

	/**
	 * @return the boundaries
	 */
	public Map<String, MeshBoundary> getBoundaries() {
		return (boundaries);
	}

	/**
	 * Stores a geometry.
	 * 
	 * @param basinName
	 * @param currentGeometry
	 */
	public void putGeometry(String basinName, MeshGeometry currentGeometry) {
		geometries.put(basinName, currentGeometry);
	}

	/**
	 * Returns bathymetry.
	 * 
	 * @param key
	 * @return MeshBathymetry
	 */
	public MeshBathymetry getBathymetry(String key) {
		return bathymetries.get(key);
	}

	/**
	 * Set the bathymetry.
	 * 
	 * @param basinName
	 * @param currentBathymetry
	 */
	public void putBathymetry(String basinName, MeshBathymetry currentBathymetry) {
		bathymetries.put(basinName, currentBathymetry);
	}

	/**
	 * Set the boundary.
	 * 
	 * @param basinName
	 * @param currentBoundary
	 * @param boundary
	 */
	public void putBoundary(String basinName, MeshBoundary currentBoundary, TwoDConnection boundary) {
		// A boundary is stored in two places: the map keeps one entry per name, while the list
		// keeps every connection, so repeated names add more list entries.
		boundaries.put(basinName, currentBoundary);
		boundaryList.add(boundary);
	}

	/**
	 * Returns the collection of mesh boundaries.
	 */
	public Collection<MeshBoundary> getBoundaryCollection() {
		// The view is read-only but live, so later puts still show through it.
		return (Collections.unmodifiableCollection(boundaries.values()));
	}

	/**
	 * Returns the number of faces given subbasin name.
	 * 
	 * @param basinName
	 */
	public int getFaceCount(String basinName) {
		// Throws NullPointerException when no geometry is stored under this name.
		return (getGeometry(basinName).getNumberFaces());
	}

	/**
	 * Returns the number of cell areas given subbasin name.
	 *
	 * @param basinName
	 */
	public int getCellAreaCount(String basinName) {
		return (getGeometry(basinName).getCellAreas().length);
	}

	/**
	 * Returns a copy of the boundary connections.
	 */
	public List<TwoDConnection> getBoundaryList() {
		// The copy is immutable and cannot hold null, so adding a null connection makes this call
		// fail.
		return (List.copyOf(boundaryList));
	}

	/**
	 * Removes all boundary connections.
	 */
	public void clearBoundaries() {
		// Only the list is cleared; the boundaries map keeps its entries, so the two can drift
		// apart.
		boundaryList.clear();
	}

	/**
	 * Returns the links of all boundary connections.
	 *
	 * @return List<BasinElementType>
	 */
	public List<BasinElementType> getCellList() {
		// Links are appended in the order the connections were added, and duplicates are kept.
		List<BasinElementType> cells = new ArrayList<>();

		for (TwoDConnection link : boundaryList) {
			cells.addAll(link.getLinks());
		}
		return (cells);
	}

	/**
	 * Returns the subbasin name.
	 */
	public String getName() {
		return (modelName);
	}

	/**
	 * Returns the subbasin beginning date.
	 */
	public String getStartDate() {
		return (startDate);
	}

	/**
	 * Returns the 2-D flow area (mesh) name.
	 */
	public String getAreaName() {
		return (areaName);
	}

	/**
	 * Sets the 2-D flow area (mesh) name.
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * Sets the basin.
	 */
	public void setBasin(Subbasin basin) {
		this.basin = basin;
	}


	/**
	 * Returns the basin.
	 */
	public Subbasin getBasin() {
		return basin;
	}


	/**
	 * Returns the mesh file path.
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Sets the mesh file path.
	 */
	public void setFilePath(String filePath) {
		// A null argument throws NullPointerException here; passing the current value changes
		// nothing.
		if (filePath.equals(this.filePath)) return;

		this.filePath = filePath;
	}

	/**
	 * Get the model version.
	 */
	public String getModelVersion() {
		return modelVersion;
	}

	/** Points the mesh at the HDF file its geometry was last written to. */
	public void setOutputFile(String file) {
		this.source = file;
	}

	/**
	 * Set the model version.
	 */
	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	/**
	 * Set the subbasin name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.modelName = name;
	}

	/** The boundary connections of the mesh. */
	public List<TwoDConnection> getConnections() {
		return getBoundaryList();
	}

	/** The subbasin of the mesh. */
	public Subbasin getParent() {
		return getBasin();
	}
}
