package hms.geometry.hdf;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeometryReaderBuilder {

	String path;

	String title;

	String units;

	String subbasinName;

	Subbasin basin;

	String description;

	boolean enabled;

	/**
	 * Unit system flag: none 0, US 1, SI 2.
	 */
	int unitSystem;

	/**
	 * Argument strict.
	 */
	boolean strict;

    /**
	 * Construct a new builder instance with the property enabled set to false.
	 */
	public GeometryReaderBuilder() {
		// The other fields stay null or zero until set; unitSystem is always worked out again
		// inside build.
		enabled = false;
	}

    /**
	 * Define the setter for HDF file path.
     */
	public GeometryReaderBuilder withPath(String path) {
        this.path = path;
		return this;
    }

	public GeometryReaderBuilder setPath(String path) {
		return withPath(path);
	}

	public GeometryReaderBuilder path(String path) {
		return withPath(path);
	}

	public GeometryReaderBuilder setFile(String path) {
		return withPath(path);
	}

	public GeometryReaderBuilder setTitle(String title) {
		return withTitle(title);
	}

	/**
	 * Define the setter for subbasin title.
	 */
	public GeometryReaderBuilder withTitle(String title) {
        this.title = title;
		return this;
	}

    /**
	 * Sets the subbasin name.
     */
	public GeometryReaderBuilder withSubbasinName(String subbasinName) {
        // The units field is never assigned.
        this.subbasinName = subbasinName;
		return this;
    }

    /**
	 * Define the setter for subbasin.
     */
	public GeometryReaderBuilder withBasin(Subbasin basin) {
        this.basin = basin;
		return this;
    }

    /**
	 * Setter for enabled.
     */
	public GeometryReaderBuilder withEnabled(boolean enabled) {
        this.enabled = enabled;
		return this;
    }

	/*
	 * The setter forms the callers use.
	 */

	/** Sets the subbasin name. */
	public GeometryReaderBuilder setBasin(String name) {
		return withSubbasinName(name);
	}

	/** Sets the subbasin name, which names the mesh layer. */
	public GeometryReaderBuilder setLayerName(String name) {
		return withSubbasinName(name);
	}

	/** Sets the subbasin name, which names the mesh. */
	public GeometryReaderBuilder meshName(String name) {
		return withSubbasinName(name);
	}

	/** Sets the title, the name of the 2-D flow area group. */
	public GeometryReaderBuilder setGroupName(String name) {
		return withTitle(name);
	}

	/** Sets the title, the name of the 2-D flow area. */
	public GeometryReaderBuilder areaName(String name) {
		return withTitle(name);
	}

	public GeometryReaderBuilder setSubbasin(Subbasin basin) {
		return withBasin(basin);
	}

	public GeometryReaderBuilder subbasin(Subbasin basin) {
		return withBasin(basin);
	}

	public GeometryReaderBuilder setStrict(boolean strict) {
		this.strict = strict;
		return this;
	}

	public GeometryReaderBuilder setWritable(boolean enabled) {
		return withEnabled(enabled);
	}

	public GeometryReaderBuilder readGeometry(boolean enabled) {
		return withEnabled(enabled);
	}

	/**
	 * Instantiate and return a GeometryReader instance.
	 */
	public GeometryReader build() {
		// Check if the path argument is forgotten.
		GeometryReader gridManager= null; 
		Object[] args = new Object[1];
		args[0] = this.path;
		// Fails early, before any HDF access, when the path is blank or does not exist on disk.
		if (this.path == null || this.path.isBlank() || !Files.exists(Path.of(this.path))) {
			ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("File name is missing or file does not exist");
		}

		// Read the file header to obtain format version and type.  Set unitSystem.
		Map<String, String> attributes = readHdfAttributes(this.path);
		// An empty map covers both a missing HDF5 format and a read exception.
		if (attributes.isEmpty()) {
			ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("Attributes could not be read");
		}
		this.unitSystem = 0;
		// A file with other root attributes but no "Units System" leaves unitSystem at none.
		String sValue = attributes.getOrDefault("Units System", "");
		if (sValue.startsWith("US")) {
			this.unitSystem = 1;
		} else if (sValue.startsWith("SI")) {
			this.unitSystem = 2;
		}
		String geometryVersion = attributes.get("Geometry Version"); 
		// A geometry group version takes priority over the root "File Version" attribute.
		if (geometryVersion != null && !geometryVersion.isEmpty()) {
			int[]  version = parseVersion(geometryVersion);
			int[]  minVersion = {1,0,4};
			int[]  maxVersion = {1,0,17};
			// Versions below 1.0.4 are rejected; the upper bound declared here is never checked.
			if (compareVersions(version, minVersion) < 0 ) {
				ErrorProcessor.notifyError(19501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
			}
			gridManager = new HdfGeometryReader(this);
		} else {
			String fileVersion = attributes.get("File Version");
			if (fileVersion == null || fileVersion.isBlank()) {
				ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("File version is required");
			}
			int[]  version = parseVersion(fileVersion);
			if (fileVersion.toUpperCase().startsWith("HEC-RAS")) {
				int[]  minVersion = {5,0,7};
				int[]  maxVersion = {6,0,0};
				if (compareVersions(version, minVersion) < 0 ) {
					ErrorProcessor.notifyError(19501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
				}
				// From 5.0.7 up to 6.0.0 inclusive is accepted, and anything above that is
				// rejected.
				if (compareVersions(version, minVersion) >= 0 && compareVersions(version, maxVersion) <= 0 ) {
					gridManager = new HdfGeometryReader(this);
				} else if (compareVersions(version, maxVersion) > 0) {
					ErrorProcessor.notifyError(19502, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using an older version of HEC-RAS.");
				}
			} else if (fileVersion.toUpperCase().startsWith("HEC-HMS")) {
				// Anything from 4.7.0 up is accepted, with no upper bound.
				int[]  minVersion = {4,7,0};
				if (compareVersions(version, minVersion) < 0 ) {
					ErrorProcessor.notifyError(19503, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-HMS.");
				}
				gridManager = new HdfGeometryReader(this);
			}
		} 
		// Null when the file version names neither HEC-RAS nor HEC-HMS, so callers must check the
		// result.
		return gridManager;
	}

	/**
	 * Reads the root attributes and the geometry version of an HDF5 file.
	 * @param path
	 * @return attribute values by name; empty if nothing could be read
	 */
	private Map<String, String> readHdfAttributes(String path) {
		Map<String, String> attBySrc = new HashMap<String, String>();
		FileFormat hdf5FileFormat = FileFormat.getFileFormat("HDF5");
		if(hdf5FileFormat == null) {
			Object[] args= new Object[1];
			args[0] = path;
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			FileFormat hdf5File = null;
			try {
				// The value 2 is passed straight to createInstance as the open mode.
				hdf5File = hdf5FileFormat.createInstance(path, 2);
				hdf5File.open();
				Group root = (Group) hdf5File.get("/");
				for (Attribute attr : (List<Attribute>) root.getMetadata()) {
					// Keeps only the first element of each string array attribute; attributes of
					// any other type are skipped.
					Object value = attr.getValue();
					if (!(value instanceof String[])) {
						continue;
					}
					String[] values = (String[]) value;
					attBySrc.put(attr.getName(), values[0]);
				}
			
				Group gGeometry = (Group) hdf5File.get("/Geometry");
				if(gGeometry != null) {
					for (Attribute attr : (List<Attribute>) gGeometry.getMetadata()) {
						String name = attr.getName();
						// The name match ignores case, and the value is stored under its own key
						// so it cannot clash with the root attributes.
						if (name.equalsIgnoreCase("Version")) {
							String values[] = (String[])attr.getValue();
							attBySrc.put("Geometry Version", values[0]);
						}
					}
				}
				
			} catch (Exception e) {
				// Errors are printed, and whatever was read before the failure is discarded.
				attBySrc.clear();
				String msg = "An exception occurred while reading data from HDF5 file: " + path;
				System.out.println(msg);
				e.printStackTrace();
			} finally {
				try {
					if (hdf5File != null) {
						hdf5File.close();
					}
				} catch (Exception ignored) {
				}
			}			
		}
		return attBySrc;
	}
	
	/**
	 * Extracts up to three version numbers from a version string.
	 * @param fileVersion
	 * @return
	 */
	private int[] parseVersion(String fileVersion) {
		int[]  versionNumber = new int[3];
		// For "HEC-RAS 5.0.7", the match is "5.0.7", which gives [5,0,7]; "6.1" gives [6,1,0].
		// Parts that are missing stay zero, and no match at all gives [0,0,0].
		Pattern pattern = Pattern.compile("\\d*\\.\\d*\\.?\\d\\d?");
		Matcher matcher = pattern.matcher(fileVersion);
		if (matcher.find()) {
			String version = matcher.group();
			String element[] = version.split("\\.");
			for (int i = 0; i < element.length; i++ ) {
				versionNumber[i] = Integer.parseInt(element[i]);
			}
		}
		return versionNumber;
	}
	
	private int compareVersions(int[]  m4HecHms, int[] m4RasMeshed) {
		int result = 0;
		// Only the common length is compared, so arrays that differ only in extra trailing numbers
		// count as equal.
		int len = Math.min(m4HecHms.length, m4RasMeshed.length);
		for( int i = 0; i < len; i++) {
			if (m4HecHms[i] < m4RasMeshed[i]) {
				result = -1;
				break;
			} else if (m4HecHms[i] > m4RasMeshed[i]) {
				result = 1;
				break;
			}
		}
		return result;
	}

}
