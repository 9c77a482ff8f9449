package hms.map.feature;

import hms.map.ogr.MapLayer;
import hms.map.ogr.OgrDataSource;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.layer.BasinFeature;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interface for a map feature source
 */

public interface FeatureSource {
    // sqlite paths get a data source, all other paths are read as AI shape files
    static FeatureSource create(BasinFeature feature) {
        // The suffix test ignores case and has no dot, so "a.SQLITE" and
        // "datasqlite" both open as a data source.
        if (feature.getPath().toLowerCase(Locale.ROOT).endsWith("sqlite")) {
            return new OgrDataSource(feature.getPath(),true);
        } else {
            return new MapLayer(feature.getPath());
        }
    }

    int getLayerCount();

    long[] getObjectIds(long layerId) throws Exception;

    Object getObject(long layerId, long objectId) throws Exception;

    GeometryType getGeometryType(Object feature) throws Exception;

    Rectangle2D getExtent(Rectangle2D rect) throws Exception;

    Rectangle2D getExtent(Object feature, Rectangle2D rect) throws Exception;

    CoordinateTransform getProjection() throws Exception;

    Rectangle2D getProjectedExtent(CoordinateTransform projection, Rectangle2D rect) throws Exception;

    Rectangle2D getProjectedExtent(CoordinateTransform projection, Object feature, Rectangle2D rect) throws Exception;

    /**
     * A non-null points list lets an implementation reuse its inner lists and points;
     * repeatFirstPoint asks for closed rings.
     */
    List<List<Point2D>> getPoints(long layerId, long objectId, List<List<Point2D>> points, boolean repeatFirstPoint) throws Exception;

    List<List<Point2D>> getPoints(Object feature, List<List<Point2D>> points, boolean repeatFirstPoint) throws Exception;

    List<List<Point2D>> getProjectedPoints(CoordinateTransform projection, long layerId, long objectId, List<List<Point2D>> points, boolean repeatFirstPoint) throws Exception;

    List<Map.Entry<String, Object>> getAttributes(Object feature) throws Exception;

    void clearCache();

    FeatureStyler getStyleFactory() throws Exception;
}
