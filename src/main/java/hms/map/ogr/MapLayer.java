/*
 * Presents one AI shape file as a feature source with a single layer, whose object ids are
 * positions in the shape list. Loaded shape maps and projections are kept in static maps keyed by
 * the lower-cased absolute path, so every MapLayer on the same file shares them. Each instance
 * also keeps its own extent and projection, which clearCache and a fresh load drop. Geometry is
 * copied into caller-supplied lists of Point2D that are refilled and trimmed, so repeated reads
 * reuse the same objects.
 */
package hms.map.ogr;

import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.map.aishape.AiShapeArc;
import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeMap;
import hec.map.aishape.AiShapeMultiPoint;
import hec.map.aishape.AiShapeObject;
import hec.map.aishape.AiShapePoint;
import hec.map.aishape.AiShapePolygon;
import hec.map.aishape.Attribute;

import hms.util.SoftValueMap;
import hms.map.display.shape.style.GlyphStyleResolver;
import hms.map.feature.FeatureStyler;
import hms.map.feature.GeometryType;
import hms.geo.transform.ProjectionFromReference;
import hms.geo.transform.CoordinateTransform;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.osr.SpatialReference;

/**
 * Feature source wrapper for AI Shape files
 */

public final class MapLayer
        extends AbstractFeatureSource {
    private static Logger logger = Logger.getLogger(MapLayer.class.getName());
    /**
     * Shared by all instances, and guarded by its own lock in getShapeMap, evict and clearCaches.
     * A map is put here only after load succeeds, so a failed load is tried again on the next
     * getShapeMap call.
     */
    private static final Map<String, AiShapeMap> shapeMaps = new SoftValueMap<>();
    /**
     * Holds projections built from .prj files, keyed like shapeMaps. evict and clearCaches empty
     * it under the shapeMaps lock.
     */
    private static final Map<String, CoordinateTransform> projections = new SoftValueMap<>();
    private final String path;
    private final String filePath;
    private Rectangle2D extent = null;
    private CoordinateTransform projection = null;
    /**
     * Becomes true once load has succeeded through this instance, and getLayerCount turns it into
     * a count of 1 or 0.
     */
    private boolean loaded = false;

    public MapLayer(String path) {
        // Lower-casing the cache key makes paths that differ only by case share one cache entry;
        // evict normalizes the same way. The file is read by the path as given.
        this.filePath = new File(path).getAbsolutePath();
        this.path = filePath.toLowerCase();
    }

    /**
     * Empties both shared caches for every instance. Each instance's own extent and projection
     * stay until its clearCache runs or it reloads.
     */
    public static void clearCaches() {
        synchronized (shapeMaps) {
            shapeMaps.clear();
            projections.clear();
        }
    }

    public static void evict(String path) {
        synchronized (shapeMaps) {
            try {
                // Normalizes the path the way the constructor does, absolute and then lower case,
                // so any spelling of the same file finds its entries. Errors are logged, not
                // thrown.
                final String actualPath = new File(path).getAbsolutePath().toLowerCase();
                if (shapeMaps.containsKey(actualPath)) {
                    shapeMaps.remove(actualPath);
                }
                if (projections.containsKey(actualPath)) {
                    projections.remove(actualPath);
                }
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
    }

    /**
     * Returns the cached map for this path, or builds one. Before a new load, the instance extent
     * and projection are cleared because they may describe a map no longer cached. The
     * ShapefileOpener is set before load so the map opens its files through it.
     */
    public AiShapeMap getShapeMap() {
        synchronized (shapeMaps) {
            AiShapeMap map = shapeMaps.get(path);
            if (map == null) {
                extent = null;
                projection = null;
                try {
                    map = new AiShapeMap(filePath);
                    map.setFileOpener(new ShapefileOpener(this));
                    map.load();
                    loaded = true;
                    shapeMaps.put(path, map);
                } catch (final Exception ex) {
                    // If load fails, the unloaded map is still returned but not cached. If the
                    // AiShapeMap constructor fails, null is returned.
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            } else if (!loaded) {
                try {
                    map.load();
                    loaded = true;
                } catch (final Exception ex) {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
            return map;
        }
    }

    @Override
    public int getLayerCount() {
        // getShapeMap is called only for its loading side effect, so a file that fails to load
        // reports no layers.
        getShapeMap();
        return loaded ? 1 : 0;
    }

    public long getShapeCount(long layerIndex) {
        return getShapeMap().getShapes().size();
    }

    public List<? extends Object> getShapes(long layerIndex) throws Exception {
        return getShapeMap().getShapes();
    }

    @Override
    public long[] getObjectIds(long layerId) throws Exception {
        if (layerId != 0) {
            throw new Exception("This implementation only supports a single layer with a layer ID of 0");
        }
        // Ids are plain list positions, so three shapes give 0, 1 and 2. getObject and getPoints
        // turn an id back into an index by casting to int.
        long[] ids = new long[(int) getShapeCount(layerId)];
        for (int index = 0; index < ids.length; ++index) {
            ids[index] = index;
        }
        return ids;
    }

    @Override
    public Object getObject(long layerId, long shapeIndex) throws Exception {
        // layerId is passed to getShapes, which ignores it. Only getObjectIds and getPoints reject
        // a layer other than 0.
        return getShapes(layerId).get((int) shapeIndex);
    }

    @Override
    public GeometryType getGeometryType(Object shape) throws Exception {
        // The part count picks the single or multi type: exactly one region gives polygon, and any
        // other count, zero included, gives multipolygon. Arcs follow the same rule with their
        // lines, and points and multipoints both give point.
        if (shape instanceof AiShapePolygon) {
            return ((AiShapePolygon) shape).getRegions().size() == 1 ? GeometryType.polygon : GeometryType.multipolygon;
        }
        if (shape instanceof AiShapeArc) {
            return ((AiShapeArc) shape).getArcLines().size() == 1 ? GeometryType.line : GeometryType.multiline;
        }
        if (shape instanceof AiShapePoint || shape instanceof AiShapeMultiPoint) {
            return GeometryType.point;
        }
        return GeometryType.unknown;
    }

    @Override
    public Rectangle2D getExtent(Rectangle2D ret) throws Exception {
        // The whole-file extent is computed once per load. WorldRect edges become x from west, y
        // from south, and width and height from the differences, so w 100, s 40, e 130, n 55 gives
        // (100, 40, 30, 15). Values are copied into ret, so changing the returned rectangle leaves
        // the cached one alone.
        if (extent == null) {
            WorldRect rect = getShapeMap().getExtent();
            extent = new Rectangle2D.Double(rect.w, rect.s, rect.e - rect.w, rect.n - rect.s);
        }
        if (ret == null) {
            ret = new Rectangle2D.Double();
        }
        ret.setRect(extent);
        return ret;
    }

    @Override
    public Rectangle2D getExtent(Object shape, Rectangle2D ret) throws Exception {
        if (ret == null) {
            ret = new Rectangle2D.Double();
        }
        // Not cached; a shape that is not an AiShapeObject fails this cast.
        AiShapeObject obj = (AiShapeObject) shape;
        WorldRect rect = obj.getExtent();
        ret.setRect(rect.w, rect.s, rect.e - rect.w, rect.n - rect.s);
        return ret;
    }

    @Override
    public CoordinateTransform getProjection() throws Exception {
        // Lookup order is the instance field, then the shared projections map, then the .prj file
        // beside the .shp. The last three characters of the map path are swapped, so basin.SHP
        // reads basin.prj, and the whole file is read as one string.
        if (projection == null) {
            this.projection = projections.get(path);
            if (this.projection == null) {
                final String mapPath = getShapeMap().getMapIdentifier().getPath();
                if (mapPath.toLowerCase().endsWith(".shp")) {
                    final String prjPath = mapPath.substring(0, mapPath.length() - 3) + "prj";
                    String wkt;
                    try (Scanner scanner = new Scanner(new File(prjPath), "UTF-8")) {
                        wkt = scanner.useDelimiter("\\Z").next();
                    }
                    if (!wkt.isEmpty()) {
                        // strip a leading UTF-8 byte order mark
                        if (wkt.charAt(0) == '\uFEFF') {
                            wkt = wkt.substring(1);
                        }
                    }
                    projection = new ProjectionFromReference(new SpatialReference(wkt));
                    // The built transform also goes into the shared map, so other instances on the
                    // same path reuse it.
                    projections.put(path, this.projection);
                }
            }
        }
        // A map path without a .shp ending leaves projection null and ends here. A missing .prj
        // file makes the Scanner throw before this point instead.
        if (projection == null) {
            throw new Exception("No valid shapefile prj file exists for" + getLayerName());
        }
        return projection;
    }

    @Override
    public List<List<Point2D>> getPoints(long layerId, long objectId, List<List<Point2D>> ret, boolean repeatFirstPoint)
            throws Exception {
        if (layerId != 0) {
            throw new Exception("This implementation only supports a single layer with a layer ID of 0");
        }
        return getPoints(getShapeMap().getShapes()
                                      .get((int) objectId), ret, repeatFirstPoint);
    }

    @Override
    public List<List<Point2D>> getPoints(Object shape, List<List<Point2D>> ret, boolean repeatFirstPoint) throws Exception {
        if (ret == null) {
            ret = new ArrayList<>();
        }
        // Parts are requested in order, each reusing the list already at that position in ret. The
        // loop stops at the first null or empty part, so only the parts before an empty one are
        // returned. Shapes with no matching branch in getPartPoints, such as multipoints, return
        // no parts.
        int iPart = 0;
        while (true) {
            List<Point2D> part = getPartPoints(shape, iPart, ret.size() > iPart ? ret.get(iPart) : null, repeatFirstPoint);
            if (part == null || part.isEmpty()) {
                break;
            }
            // New lists are appended only when ret is shorter; an existing list has already been
            // refilled in place by getPartPoints.
            if (ret.size() <= iPart) {
                ret.add(part);
            }
            ++iPart;
        }
        // Drops lists left over from an earlier call with more parts. For example, ret holding
        // three lists and a two-region polygon keeps only lists 0 and 1.
        while (ret.size() > iPart) {
            ret.remove(ret.size() - 1);
        }
        return ret;
    }

    public List<Point2D> getPartPoints(Object shape, long part, List<Point2D> ret, boolean repeatFirstPoint) throws Exception {
        if (!(shape instanceof AiShapeObject)) {
            throw new Exception("Invalid shape object type. Must be an AiShapeObject");
        }
        if (ret == null) {
            ret = new ArrayList<>();
        }
        // part indexes regions or arc lines. An index at or past the count falls to the final
        // branch, which clears ret and so ends the loop in getPoints.
        if (shape instanceof AiShapePolygon && ((AiShapePolygon) shape).getRegions()
                                                                       .size() > part) {
            if (((AiShapePolygon) shape).getRegions()
                                        .size() == 1) {
                ret = getRegionPoints(shape, ret, repeatFirstPoint);
            } else {
                ret = getRegionPoints(shape, part, ret, repeatFirstPoint);
            }
        } else if (shape instanceof AiShapeArc && ((AiShapeArc) shape).getArcLines()
                                                                      .size() > part) {
            if (((AiShapeArc) shape).getArcLines()
                                    .size() == 1) {
                ret = getPoints(shape, ret);
            } else {
                ret = getArcPoints(shape, part, ret);
            }
        } else if (shape instanceof AiShapePoint && part == 0) {
            // A point has only part 0, and the first Point2D already in ret is reset and reused
            // rather than replaced.
            Point2D p = null;
            if (ret.size() > 0) {
                p = ret.get(0);
                ret.clear();
            }
            ret.add(getPoint(shape, p));
        } else {
            ret.clear();
        }
        return ret;
    }

    public Point2D getPoint(Object shape, Point2D ret) throws Exception {
        WorldPt shapePt = ((AiShapePoint) shape).getWorldPt();
        if (ret == null) {
            ret = new Point2D.Double(shapePt.e, shapePt.n);
        } else {
            ret.setLocation(shapePt.e, shapePt.n);
        }
        return ret;
    }

    public List<Point2D> getPoints(Object shape, List<Point2D> ret) throws Exception {
        return getArcPoints(shape, 0, ret);
    }

    public List<Point2D> getRegionPoints(Object shape, List<Point2D> ret, boolean repeatFirstPoint) throws Exception {
        return getRegionPoints(shape, 0, ret, repeatFirstPoint);
    }

    /**
     * Copies one region ring into ret, reusing its Point2D objects. ensureCapacity works only when
     * ret is an ArrayList; for any other list the cast fails, is logged, and the copy goes on.
     */
    public List<Point2D> getRegionPoints(Object shape, long part, List<Point2D> ret, boolean repeatFirstPoint) throws Exception {
        WorldRegion region = (WorldRegion) ((AiShapePolygon) shape).getRegions()
                                                                   .elementAt((int) part);
        int length = region.pts.size();
        if (ret == null) {
            ret = new ArrayList<>(length);
        } else {
            try {
                ((ArrayList<?>) ret).ensureCapacity(length);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        // Trimming to the region size first also removes a closing point added by an earlier call,
        // so that point is not counted twice.
        while (ret.size() > region.pts.size()) {
            ret.remove(ret.size() - 1);
        }
        for (int ii = 0; ii < region.pts.size(); ++ii) {
            WorldPt pt = (WorldPt) region.pts.get(ii);
            if (ret.size() < ii + 1) {
                ret.add(new Point2D.Double(pt.e, pt.n));
            } else {
                ret.get(ii)
                   .setLocation(pt.e, pt.n);
            }
        }
        // Closes the ring only when it has at least three points and the last differs from the
        // first, so (0,0), (1,0), (1,1) gains a fourth point (0,0). The closing point is a new
        // object, so later in-place changes to the first point leave it alone.
        if (repeatFirstPoint && (ret.size() >= 3) && !ret.get(0)
                                                         .equals(ret.get(ret.size() - 1))) {
            ret.add(new Point2D.Double(ret.get(0)
                                          .getX(), ret.get(0)
                                                      .getY()));
        }
        return ret;
    }

    /**
     * Uses the same reuse and trimming as getRegionPoints for one arc line, but never closes it.
     */
    public List<Point2D> getArcPoints(Object shape, long part, List<Point2D> ret) throws Exception {
        WorldLine line = (WorldLine) ((AiShapeArc) shape).getArcLines()
                                                         .elementAt((int) part);
        int length = line.pts.size();
        if (ret == null) {
            ret = new ArrayList<>(length);
        } else {
            try {
                ((ArrayList<?>) ret).ensureCapacity(length);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        while (ret.size() > length) {
            ret.remove(ret.size() - 1);
        }
        for (int ii = 0; ii < line.pts.size(); ++ii) {
            WorldPt pt = (WorldPt) line.pts.get(ii);
            if (ret.size() < ii + 1) {
                ret.add(new Point2D.Double(pt.e, pt.n));
            } else {
                ret.get(ii)
                   .setLocation(pt.e, pt.n);
            }
        }
        return ret;
    }

    @Override
    public List<Map.Entry<String, Object>> getAttributes(Object shape) throws Exception {
        return getAttributes(shape, (List<Map.Entry<String, Object>>) null);
    }

    public List<Map.Entry<String, Object>> getAttributes(Object shape, List<Map.Entry<String, Object>> values)
            throws Exception {
        if (!(shape instanceof AiShapeObject)) {
            throw new Exception("Invalid shape object type. Must be an AiShapeObject");
        }
        List<?> fields = getShapeMap().getFieldDescriptors();
        AiShapeObject obj = (AiShapeObject) shape;
        Attribute attribute = obj.getAttribute();
        if (values == null) {
            values = new ArrayList<>(fields.size());
        } else {
            values.clear();
        }
        // Names and values are paired by index, and the loop stops at the shorter list, so five
        // descriptors and four values give four entries. A supplied list is emptied first.
        for (int i = 0; i < fields.size() && i < attribute.getFields().length; ++i) {
            String key = ((AiShapeFieldDescriptor) fields.get(i))
                               .toString()
                               .toUpperCase();
            Object val = attribute.getField(i)
                                  .getValue();
            values.add(new AbstractMap.SimpleEntry<>(key, val));
        }
        return values;
    }

    @Override
    public void clearCache() {
        // Clears only this instance. The next getProjection takes the shared cached projection if
        // there is one, and getExtent reads the shape map again.
        extent = null;
        projection = null;
    }

    public String getLayerName() {
        String layerName = null;
        String filename = getShapeMap().getMapIdentifier()
                                       .getPath();
        // A null or empty map path gives null. Only the last dot is cut, and only past the first
        // character, so rivers.v2.shp gives rivers.v2 and .shp stays .shp.
        if ((filename != null) && (filename.length() > 0)) {
            File file = new File(filename);
            layerName = file.getName();
            int iDot = layerName.lastIndexOf('.');
            if (iDot > 0) {
                layerName = layerName.substring(0, iDot);
            }
        }
        return layerName;
    }

    @Override
    public FeatureStyler getStyleFactory() throws Exception {
        return new GlyphStyleResolver(this);
    }
}
