package hms.geometry.hdf;

import hms.geometry.MeshModel;

import java.util.Map;

/**
 * Base class for loaders of geometry data.
 * Instances are created through {@link GeometryLoaderBuilder}.
 */
public abstract class GeometryLoader {

	/**
	 * The path argument of the HDF file to read.
	 */
	private String path;

	/**
	 * The subbasin name.
	 */
	private String subbasinName;

	/**
	 * Unit system flag.
	 */
	private int unitSystem;

	/**
	 * The geometry version.
	 */
	private String version;

	/**
	 * Verbose argument.
	 */
	private boolean verbose;

    /**
	 * Creates a loader from the builder's settings.
     */
	public GeometryLoader(GeometryLoaderBuilder builder) {
        // Verbose is copied from the builder, but no method shown here reads it.
        this.path = builder.path;
        this.subbasinName = builder.subbasinName;
        this.version = builder.version;
		this.unitSystem = builder.unitSystem;
		this.verbose = builder.verbose;
    }

	/** Sets the HDF file the loader reads and writes. */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Loaders are meant to come from this builder, and build() requires both a path and a subbasin
	 * name.
	 */
	public static GeometryLoaderBuilder newBuilder() {
		return new GeometryLoaderBuilder();
	}

	/**
	 * 
	 * @param geometries map of geometry by subbasin name 
	 */
	public abstract void loadModels(Map<String, MeshModel> geometries);

	/**
	 * Loads the data of the named subbasin.
	 */
	public abstract void loadSubbasin(String subbasinName);

	/**
	 * Loads the data of all subbasins.
	 */
	public abstract void load();

	/**
	 * 
	 * @param geometries map of geometry by subbasin name
	 */
	public abstract void saveModels(Map<String, MeshModel> geometries);

	/**
	 * Saves all geometries.
	 */
	public abstract void save();

	/**
	 * Getter for path.
	 */
	protected String getPath() { return this.path; }

	/**
	 * Getter for unitSystem.
	 */
	protected int getUnitSystem() { return this.unitSystem; }

	/**
	 * Getter for version.
	 */
	protected String getVersion() { return this.version; }
}
