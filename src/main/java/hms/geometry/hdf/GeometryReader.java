package hms.geometry.hdf;

import hdf.object.FileFormat;

import hec.heclib.util.HecDouble;

import hms.geometry.BoundaryRecord;
import hms.geometry.GeometryInfo;
import hms.geometry.GridData2;
import hms.geometry.MeshModel;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TwoDConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.LineString;

/**
 * Base class for readers of HDF geometry files.
 * Instances are created through {@link GeometryReaderBuilder}.
 */
public abstract class GeometryReader {

	private String path;

	private String title;

	private String units;

	private String subbasinName;

	private Subbasin basin;

	private String description;

	private boolean enabled;

	/**
	 * Unit system flag: none 0, US 1, SI 2.
	 */
	private int unitSystem;

	/**
	 * Argument strict.
	 */
	private boolean strict;

    /**
	 * Creates a reader from the builder's settings.
     */
	public GeometryReader(GeometryReaderBuilder builder) {
        this.path = builder.path;
		this.title = builder.title;
        this.units = builder.units;
		this.subbasinName = builder.subbasinName;
		this.basin = builder.basin;
        this.description = builder.description;
        this.enabled = builder.enabled;
		this.unitSystem = builder.unitSystem;
        this.strict = builder.strict;
    }

	public static GeometryReaderBuilder newBuilder() {
		return new GeometryReaderBuilder();
	}

	/**
	 * Access the attributes from the HDF file.
	 * 
	 * @return Map<String, String>
	 */
	public abstract Map<String, String> getAttributes();

	/**
	 * Returns the boundaryRecords structure.
	 * 
	 * @return Map<String, BoundaryRecord>
	 */
	public abstract Map<String, BoundaryRecord> getBoundaryRecords();

	/**
	 * Get all of the geometries.
	 *
	 * @return Map<String, GeometryInfo>
	 */
	public abstract Map<String, GeometryInfo> getGeometryInfos();

	/**
	 * Reads the geometry into the given model.
	 * 
	 * @param model
	 */
	public abstract void readGeometry(MeshModel model);

	/**
	 * Reads the boundary conditions into the given model.
	 * 
	 * @param model
	 */
	public abstract void readBoundaries(MeshModel model);

	/**
	 * Reads grid data from the given HDF file.
	 */
	public abstract GridData2 readGrid(FileFormat hdf5, int iteration, int iterationIndex) throws Exception;

	/**
	 * Builds a polyline from the grid data.
	 */
	public abstract LineString buildPolyline(GridData2 grid, String attName, Map<String, GeometryInfo> geoEntries);

	/**
	 * Getter for path.
	 */
	protected String getPath() { return this.path; }

	/**
	 * Getter for title.
	 */
	protected String getTitle() { return this.title; }

	/**
	 * Getter for subbasin name.
	 */
	protected String getSubbasinName() { return this.subbasinName; }

	/**
	 * Getter for subbasin.
	 */
	protected Subbasin getBasin() { return this.basin; }

	/**
	 * Getter for enabled.
	 */
	protected boolean isEnabled() { return this.enabled; }

	/**
	 * Converts a float value to a HecDouble, raising the precision (up to 9)
	 * until its string form parses back to the same float.
	 */
	protected HecDouble toHecDouble(float value) {
		// NaN input skips the loop and returns an unset HecDouble.
		HecDouble hd = new HecDouble();
		if (Float.isNaN(value) == false) {
			int sigFigs = 1;
			hd.set(value, sigFigs);
			// Precision goes up one step at a time, up to 9 digits; if the float still does not
			// round-trip by then, the 9-digit form is kept.
			while ((Float.parseFloat(hd.toString()) != value) && (sigFigs < 9)) {
				sigFigs++;
				hd.set(value, sigFigs);
			}
		}
		return hd;
	}

    public List<TwoDConnection> getBoundaryList() {
		List<TwoDConnection> retval = new ArrayList<>();

		// The model is built only when the reader has a boundary record for its subbasin;
		// otherwise the result is an empty list.
		if (this.getBoundaryRecords().containsKey(this.subbasinName)) {
			MeshModel model = new MeshModel(this.subbasinName);
			// Geometry is read before the boundaries, and readBoundaries is given that same model.
			readGeometry(model);
			readBoundaries(model);
			retval.addAll(model.getBoundaryList());
		}

		// The result is immutable, matching MeshModel.getBoundaryList.
		return List.copyOf(retval);
    }

    public static boolean isHdfFile(String path) {
        // The match is case-sensitive and anchored to the end, so ".H5" or "x.hdf.bak" is
        // rejected.
        return path.matches(".*\\.(hdf|hdf5|h5)$");
    }
}
