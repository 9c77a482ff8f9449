package hms.gui.results.animation;

/**
 * The file formats spatial results can be exported to. SpatialResultsExporter writes GeoTIFF
 * rasters, one file for each exported time step.
 */
public enum ResultFileType {

    GEOTIFF("GeoTIFF", "GeoTIFF raster (*.tif, *.tiff)", false, "tif", "tiff");

    private final String label;
    private final String description;
    private final boolean singleFile;
    private final String[] extensions;

    ResultFileType(String label, String description, boolean singleFile, String... extensions) {
        this.label = label;
        this.description = description;
        this.singleFile = singleFile;
        this.extensions = extensions;
    }

    /** The name shown in the file type list. */
    public String getLabel() {
        return label;
    }

    /** The text of the file chooser's filter. */
    public String getDescription() {
        return description;
    }

    /** The file name extensions of the format, without the dot; the first is the default. */
    public String[] getExtensions() {
        return extensions.clone();
    }

    public String getDefaultExtension() {
        return extensions[0];
    }

    /** True when all time steps go into one file; false when each step is a file of its own. */
    public boolean isSingleFile() {
        return singleFile;
    }

    /** The type whose label is the given text, or null when none has it. */
    public static ResultFileType fromLabel(String label) {
        for (ResultFileType type : values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }
}
