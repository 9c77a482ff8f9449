package hms.geometry.hdf;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

public class GeometryLoaderBuilder {

	/**
	 * The path argument of the HDF file to read.
	 */
	String path;

	/**
	 * The subbasin name.
	 */
	String subbasinName;

	/**
	 * The geometry version.
	 */
	String version;

	/**
	 * Unit system flag.
	 */
	int unitSystem;

	/**
	 * Verbose argument.
	 */
	boolean verbose;

	/**
	 * The computation interval of the subbasin, minutes.
	 */
	int interval;

    /**
	 * Construct a new builder instance with the property verbose set to false.
     */
	public GeometryLoaderBuilder() {
		// No setter for verbose exists, so it always stays false.
		verbose = false;
	}

    /**
	 * Define the setter for HDF file path.
     */
	public GeometryLoaderBuilder withPath(String path) {
        this.path = path;
		return this;
    }

	public GeometryLoaderBuilder setPath(String path) {
		return withPath(path);
	}

	/**
	 * Setter for the subbasinName
	 */
	public GeometryLoaderBuilder withSubbasinName(String subbasinName) {
		this.subbasinName = subbasinName;
		return this;
	}

	public GeometryLoaderBuilder setSubbasinName(String subbasinName) {
		return withSubbasinName(subbasinName);
	}

	public GeometryLoaderBuilder setBasinName(String subbasinName) {
		return withSubbasinName(subbasinName);
	}

	public GeometryLoaderBuilder withSubbasin(String subbasinName) {
		return withSubbasinName(subbasinName);
	}

	public GeometryLoaderBuilder setVersion(String version) {
		return withVersion(version);
	}

	/** Sets the geometry version. */
	public GeometryLoaderBuilder setGeometryVersion(String version) {
		return withVersion(version);
	}

	public GeometryLoaderBuilder setUnitSystem(int unitSystem) {
		return withUnitSystem(unitSystem);
	}

	/**
	 * Setter for the version.
	 */
	public GeometryLoaderBuilder withVersion(String version) {
		this.version = version;
		return this;
	}

	/**
	 * Setter for the unit system flag.
	 */
	public GeometryLoaderBuilder withUnitSystem(int unitSystem) {
		// The value is stored exactly as given; unlike the reader builder, nothing works it out
		// from the file.
		this.unitSystem = unitSystem;
		return this;
	}

	/**
	 * Setter for the computation interval, minutes.
	 */
	public GeometryLoaderBuilder setInterval(int interval) {
		this.interval = interval;
		return this;
	}

    /**
	 * Instantiate and return a GeometryLoader instance.
     */
	public GeometryLoader build() {
		GeometryLoader  gridManager = null; 
		// Check if the path argument is forgotten.
		if (this.path == null || this.path.isBlank()) {
			ErrorProcessor.notifyError(19751, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("File name is required");
		} else if (this.subbasinName == null || this.subbasinName.isBlank()) {
			ErrorProcessor.notifyError(19752, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("Subbasin name is required");
		} else {
			// Always returns a writer instance; it never returns null, because failure throws
			// instead.
			gridManager = new GeometryHdfWriter(this);
		}
		return gridManager;
	}
}
