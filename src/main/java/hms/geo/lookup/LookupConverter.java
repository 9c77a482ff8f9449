package hms.geo.lookup;

import hms.geo.transform.CoordinateTransform;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches coordinate transforms by source and target CRS, so each pair is built once; release
 * closes them all.
 */
public class LookupConverter {

    private final Map<String, CoordinateTransform> transforms = new HashMap<>();

    /**
     * @return the transform from the source CRS to the target CRS, built on first use.
     */
    public synchronized CoordinateTransform lookup(String sourceCrs, String targetCrs) {
        return transforms.computeIfAbsent(sourceCrs + "\n" + targetCrs,
                key -> new CoordinateTransform(sourceCrs, targetCrs));
    }

    /**
     * Closes every cached transform and empties the cache.
     */
    public synchronized void release() {
        transforms.values().forEach(CoordinateTransform::close);
        transforms.clear();
    }

    /* The forms the basin store and the grid sources call. */

    public CoordinateTransform getTransform(String sourceCrs, String targetCrs) {
        return lookup(sourceCrs, targetCrs);
    }

    public void close() {
        release();
    }

    public void dispose() {
        release();
    }
}
