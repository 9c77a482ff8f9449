// Stand-in for hec.map.MapIdentifier (outside library, not served): names a map layer's file and holds its display settings.
package hec.map;

/**
 * Pairs a fixed layer path with a replaceable file object and display settings; both scales start
 * null and the map starts shown.
 */
public class MapIdentifier {
    private final String path;
    private Object file;
    private Object glyphDataRecord;
    private Integer minimumScale;
    private Integer maximumScale;
    private boolean mapShown = true;

    public MapIdentifier(String path, Object file) {
        this.path = path;
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public Object getFile() {
        return file;
    }

    public void setFile(Object file) {
        this.file = file;
    }

    public Object getGlyphDataRecord() {
        return glyphDataRecord;
    }

    public void setGlyphDataRecord(Object glyphDataRecord) {
        this.glyphDataRecord = glyphDataRecord;
    }

    public Integer getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(Integer minimumScale) {
        this.minimumScale = minimumScale;
    }

    public Integer getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(Integer maximumScale) {
        this.maximumScale = maximumScale;
    }

    public boolean getMapShown() {
        return mapShown;
    }

    public void setMapShown(boolean mapShown) {
        this.mapShown = mapShown;
    }
}
