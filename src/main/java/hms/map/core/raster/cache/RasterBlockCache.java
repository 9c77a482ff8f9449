package hms.map.core.raster.cache;

import hms.map.core.raster.source.RasterSource;
import hms.model.basin.layer.BaseLayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one open raster source per raster file shown on the map, so the map layers and the
 * tooltip share the blocks already read.
 */
public class RasterBlockCache {

    private final Map<String, RasterSource> sources = new HashMap<>();

    /**
     * The source for the file; when none is open yet one is made if create is true, otherwise
     * null is returned.
     */
    public synchronized RasterSource open(BaseLayer element, String path, boolean create) {
        if (path == null) {
            return null;
        }
        RasterSource source = sources.get(path);
        if (source == null && create) {
            source = new RasterSource(path);
            sources.put(path, source);
        }
        return source;
    }

    /**
     * Opens the element's raster ahead of drawing.
     */
    public void cache(BaseLayer element) {
        RasterSource source = open(element, element.getRasterName(), true);
        if (source != null) {
            source.loadTiff(0);
        }
    }

    /**
     * Closes every source.
     */
    public synchronized void clear() {
        sources.values().forEach(RasterSource::close);
        sources.clear();
    }
}
