/*
 * Serves a GDAL/OGR vector data source as a feature source: layers, feature ids, geometry types,
 * point lists, attributes, extent and projection. Every accessor begins with openSource, which
 * opens the native handle on demand. A writable handle is kept behind a per-instance soft
 * reference, while read-only handles are shared across instances through a static map keyed by
 * path. Features are wrapped in FeatureShape objects, and the point readers dispatch on the OGR
 * geometry code to helpers that refill caller-supplied lists in place, so repeated reads can reuse
 * lists and Point2D objects. Extent and projection are computed on first request and kept in
 * fields, and close, closeAll and clearCache release native handles that later calls reopen.
 */
package hms.map.ogr;

import hms.geo.transform.ProjectionFromReference;
import hms.geo.transform.CoordinateTransform;
import hms.map.display.shape.style.GeometryStyleResolver;
import hms.map.feature.FeatureStyler;
import hms.map.feature.GeometryType;
import hms.util.SoftValueMap;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class OgrDataSource extends AbstractFeatureSource {

    private static Logger log=Logger.getLogger(OgrDataSource.class.getName());
    /**
     * Static map from path to open read-only handle, shared by every read-only instance; closeAll
     * is the only code here that deletes its handles.
     */
    private static final Map<String, DataSource> cache=new SoftValueMap<>();
    /**
     * Soft references to this instance's writable handle are registered here, and clearCache polls
     * it.
     */
    final ReferenceQueue<DataSource> refQueue=new ReferenceQueue<>();
    /**
     * Starts with no referent, so the first openSource on a writable instance always opens the
     * file.
     */
    private SoftReference<DataSource> softSource=new SoftReference<>(null, refQueue);
    private final String path;
    private final boolean readOnly;
    /**
     * Union of all layer extents, built by the first getExtent call and reused afterwards.
     */
    private Rectangle2D extent=null;
    /**
     * Built from layer 0 on first request and never rebuilt, even after close.
     */
    private CoordinateTransform projection=null;
    private final FeatureStyler info;

    public OgrDataSource(String path, boolean readOnly) {
        this.path=path;
        this.readOnly=readOnly;
        // The source is opened eagerly, so a read-only instance fills the shared map as soon as it
        // is constructed.
        openSource();
        info=new GeometryStyleResolver();
    }

    // Writable sources are held per instance; read-only sources are shared through the static cache.
    protected final synchronized DataSource openSource() {
        DataSource source;
        // In this branch readOnly is false, so the ternary below always opens the source for
        // update.
        if (!readOnly) {
            source=softSource.get();
            if (source == null) {
                // The handle is reopened whenever the soft reference has been cleared, either by
                // close or by the garbage collector.
                source=ogr.Open(path, readOnly ? gdalconstConstants.GA_ReadOnly : gdalconstConstants.GA_Update);
                softSource=new SoftReference<>(source, refQueue);
            }
        } else {
            // A second instance with the same path reuses the handle already in the map instead of
            // opening the file again.
            if ((source=cache.get(path)) == null) {
                source=ogr.Open(path, readOnly ? gdalconstConstants.GA_ReadOnly : gdalconstConstants.GA_Update);
                cache.put(path, source);
            }
        }
        return source;
    }

    /**
     * Only a writable handle is released here; read-only handles stay in the shared map until
     * closeAll.
     */
    public synchronized void close() {
        if (!readOnly) {
            DataSource source=softSource.get();
            // The reference is cleared before the handle is deleted, so the next openSource opens
            // a fresh handle rather than returning the deleted one.
            softSource.clear();
            if (source != null) {
                source.delete();
            }
        }
    }

    /**
     * Deletes every shared read-only handle and empties the map, so each read-only instance
     * reopens its file on its next access.
     */
    public static void closeAll() {
        // Locks the map object itself, so this lock does not exclude openSource, which locks the
        // instance.
        synchronized (cache) {
            cache.entrySet().forEach((s) -> {
                s.getValue().delete();
            });
            cache.clear();
        }
    }

    @Override
    public int getLayerCount() {
        return openSource().GetLayerCount();
    }

    @Override
    public long[] getObjectIds(long layerIndex) {
        // The long layer index is narrowed to int because the OGR API takes an int.
        Layer layer=openSource().GetLayer((int) layerIndex);
        List<Long> list=new ArrayList<>();
        // A layer keeps a single read cursor, so it is rewound first; otherwise the scan would
        // continue from wherever an earlier reader stopped and miss features.
        layer.ResetReading();
        Feature feature=layer.GetNextFeature();
        while (feature != null) {
            list.add(feature.GetFID());
            feature=layer.GetNextFeature();
        }
        // Collects ids in their read order, for example FIDs 0, 1, 2 give the array {0, 1, 2}; an
        // empty layer gives an empty array.
        return list.stream().mapToLong(Long::valueOf).toArray();
    }

    @Override
    public Object getObject(long layerIndex, long fid) throws Exception {
        Feature feature=openSource().GetLayer((int) layerIndex).GetFeature(fid);
        // The feature is paired with this source and its layer index so that later calls taking
        // the shape can read its geometry and fields.
        return new FeatureShape(this, layerIndex, feature);
    }

    @Override
    public GeometryType getGeometryType(Object shape) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        GeometryType type;
        if (geometry != null) {
            int geometryType=geometry.GetGeometryType();
            // The flat and 2.5D variants of each kind map to the same GeometryType, so any Z
            // values do not change how a feature is treated.
            switch (OgrGeometryType.fromCode(geometryType)) {
                case Point:
                case Point25D:
                    type=GeometryType.point;
                    break;
                case LineString:
                case LineString25D:
                    type=GeometryType.line;
                    break;
                case Polygon:
                case Polygon25D:
                    type=GeometryType.polygon;
                    break;
                case MultiPolygon:
                case MultiPolygon25D:
                    type=GeometryType.multipolygon;
                    break;
                case MultiLineString:
                case MultiLineString25D:
                    type=GeometryType.multiline;
                    break;
                default:
                    // Any other code, such as a multipoint or a collection, is reported as unknown
                    // rather than rejected.
                    type=GeometryType.unknown;
                    break;
            }
        } else {
            // A feature with no geometry is also reported as unknown.
            type=GeometryType.unknown;
        }
        return type;
    }

    @Override
    public CoordinateTransform getProjection() throws Exception {
        // Only the first layer's spatial reference is used for the whole source.
        return loadProjection(0);
    }

    private CoordinateTransform loadProjection(int layerIndex) throws Exception {
        if (projection == null) {
            SpatialReference srs=openSource().GetLayer(layerIndex).GetSpatialRef();
            if (srs == null) {
                // With no reference system on the layer, coordinates are taken as WGS84 longitude
                // and latitude.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Coordinate reference system not defined. Defaulting to lat/lon coordinates.");
                srs=new SpatialReference();
                srs.SetWellKnownGeogCS("WGS84");
            }
            projection=new ProjectionFromReference(srs);
        }
        if (projection == null) {
            throw new Exception("No valid projection information exists for" + getSourceName());
        }
        return projection;
    }

    @Override
    public Rectangle2D getExtent(Rectangle2D target) throws Exception {
        if (extent == null) {
            // OGR fills an envelope array in the order minX, maxX, minY, maxY, which the rectangle
            // below is built from.
            double[] buf=GeometryBuffers.envelopeBuffer();
            DataSource source=openSource();
            for (int i=0; i < source.GetLayerCount(); i++) {
                Layer layer=source.GetLayer(i);
                layer.GetExtent(buf, 1);
                int approx_ok=1;
                // A return of 0 means the layer reported its extent without error; layers that
                // fail are skipped and do not widen the union.
                if (0 == layer.GetExtent(buf, approx_ok)) {
                    if (extent == null) {
                        // For example, minX 10, maxX 30, minY 5, maxY 20 gives a rectangle at (10,
                        // 5) with width 20 and height 15.
                        extent=new Rectangle2D.Double(buf[0], buf[2], buf[1] - buf[0], buf[3] - buf[2]);
                    } else {
                        // Further layers grow the rectangle by adding their two opposite corners.
                        extent.add(buf[0], buf[2]);
                        extent.add(buf[1], buf[3]);
                    }
                }
            }
        }
        // The cached rectangle is copied into target, so callers never hold the cached field
        // itself.
        if (target == null) {
            target=new Rectangle2D.Double();
        }
        target.setRect(extent);
        return target;
    }

    @Override
    public Rectangle2D getExtent(Object shape, Rectangle2D target) throws Exception {
        // Unlike the source-wide extent, a feature's envelope is computed fresh on each call and
        // is not cached.
        if (target == null) target=new Rectangle2D.Double();
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        if (geometry != null) {
            double[] buf=GeometryBuffers.envelopeBuffer();
            geometry.GetEnvelope(buf);
            // Uses the same minX, maxX, minY, maxY envelope order as the source-wide extent.
            target.setRect(buf[0], buf[2], buf[1] - buf[0], buf[3] - buf[2]);
        } else {
            throw new Exception("Invalid shape");
        }
        return target;
    }

    @Override
    public List<List<Point2D>> getPoints(long layerIndex, long fid, List<List<Point2D>> target, boolean closed) throws Exception {
        Feature feature=openSource().GetLayer((int) layerIndex).GetFeature(fid);
        // Looks up the feature by layer and id, then delegates to the shape-based overload.
        return getPoints(new FeatureShape(this, layerIndex, feature), target, closed);
    }

    @Override
    public List<List<Point2D>> getPoints(Object shape, List<List<Point2D>> target, boolean closed) throws Exception {
        FeatureShape feat=(FeatureShape) shape;
        Feature feature=feat.getFeature();
        // The outer list holds one inner list per part, and lists already in target are refilled
        // in place.
        if (feature == null) throw new Exception("Shape not found");
        // A feature without geometry yields an empty list, reusing target when one is supplied.
        if (feature.GetGeometryRef() == null) {
            if (target == null) {
                target=new ArrayList<>();
            } else {
                target.clear();
            }
        } else if (feature.GetGeometryRef().GetGeometryCount() > 0) {
            int geometryCount=feature.GetGeometryRef().GetGeometryCount();
            if (target == null) {
                target=new ArrayList<>(geometryCount);
            } else {
                // Surplus part lists are dropped from the end; for example, a target with 5 lists
                // for a 3-part geometry is trimmed to 3, and those 3 are refilled.
                while (target.size() > geometryCount) {
                    target.remove(target.size() - 1);
                }
            }
            for (int i=0; i < geometryCount; i++) {
                if (target.size() < i + 1) {
                    target.add(getPartPoints(feat, i, null, closed));
                } else {
                    getPartPoints(feat, i, target.get(i), closed);
                }
            }
        } else if (feature.GetGeometryRef().GetPointCount() > 0) {
            List<Point2D> existing=null;
            if (target == null) {
                target=new ArrayList<>(feature.GetGeometryRef().GetPointCount());
            } else {
                if (!target.isEmpty()) {
                    // The old first list is kept and refilled, while any further lists are
                    // discarded.
                    existing=target.get(0);
                    target.clear();
                }
            }
            target.add(getPartPoints(feat, 0, existing, closed));
        }
        // A geometry with neither parts nor points leaves target untouched, so a null target is
        // returned as null.
        return target;
    }

    /**
     * Returns the points of one part of a shape. Simple kinds accept only index 0, multipolygons
     * and multilines pick a part by index, and a shape without geometry gives an empty list.
     */
    public List<Point2D> getPartPoints(Object shape, long segment_index, List<Point2D> target, boolean closed) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        if (geometry != null) {
            OgrGeometryType.fromCode(geometry.GetGeometryType());
            switch (OgrGeometryType.fromCode(geometry.GetGeometryType())) {
                case Point:
                case Point25D: {
                    if (segment_index != 0) {
                        throw new Exception("Point shape types can only have one segment index");
                    }
                    if (target == null) {
                        target=new ArrayList<>(1);
                    }
                    Point2D pt=null;
                    // The existing Point2D is reused by passing it to getPoint, which overwrites
                    // its location.
                    if (target.size() > 0) {
                        pt=target.get(0);
                        target.clear();
                    }
                    target.add(getPoint(shape, pt));
                    break;
                }
                case LineString:
                case LineString25D: {
                    if (segment_index != 0) {
                        throw new Exception("Point shape types can only have one segment index");
                    }
                    return getLinePoints(shape, target);
                }
                case Polygon:
                case Polygon25D: {
                    if (segment_index != 0) {
                        throw new Exception("Point shape types can only have one segment index");
                    }
                    return getPolygonPoints(shape, target, closed);
                }
                case MultiPolygon:
                case MultiPolygon25D: {
                    // Only the outer ring of the selected polygon is returned.
                    return getMultiPolygonPoints(shape, segment_index, target, closed);
                }
                case MultiLineString:
                case MultiLineString25D: {
                    return getMultiLinePoints(shape, segment_index, target);
                }
                default: {
                    // Kinds outside these cases fail here, although getGeometryType reports them
                    // as unknown without an error.
                    throw new Exception("Specified shape type is not supported");
                }
            }
        } else {
            if (target == null) {
                target=new ArrayList<>();
            }
        }
        return target;
    }

    public Point2D getPoint(Object shape, Point2D target) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        // Only geometries holding exactly one point are accepted; lines and polygons must go
        // through the list-returning methods.
        if (geometry.GetPointCount() != 1) {
            throw new Exception("Unexpected point count for shape. Use more general method which can return a list of points (or a list of list of points for multisegment shapes)");
        }
        // Reading a point fills the buffer with its coordinates, and only the first two, x and y,
        // are used.
        double[] buf=GeometryBuffers.pointBuffer();
        geometry.GetPoint(0, buf);
        if (target == null) {
            target=new Point2D.Double(buf[0], buf[1]);
        } else {
            target.setLocation(buf[0], buf[1]);
        }
        return target;
    }

    /**
     * Fills target with the line's vertices, trimming surplus entries and overwriting existing
     * Point2D objects before appending new ones.
     */
    public List<Point2D> getLinePoints(Object shape, List<Point2D> target) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        if (OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.LineString && OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.LineString25D) {
            throw new Exception("Shape type is not a line.");
        }
        if (target == null) {
            target=new ArrayList<>(geometry.GetPointCount());
        } else {
            // Presizing only works on an ArrayList; any other list type makes the cast fail, the
            // error is logged, and filling continues without presizing.
            try {
                ((java.util.ArrayList) target).ensureCapacity(geometry.GetPointCount());
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        // For example, a target with 5 points and a line with 3 vertices loses 2 points, and the
        // remaining 3 are overwritten.
        while (target.size() > geometry.GetPointCount()) {
            target.remove(target.size() - 1);
        }
        double[][] points=geometry.GetPoints();
        for (int i=0; i < points.length; i++) {
            double[] pt=points[i];
            if (target.size() < i + 1) {
                target.add(new Point2D.Double(pt[0], pt[1]));
            } else {
                target.get(i).setLocation(pt[0], pt[1]);
            }
        }
        return target;
    }

    public List<Point2D> getPolygonPoints(Object shape, List<Point2D> target, boolean closed) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        if (OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.Polygon && OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.Polygon25D) {
            throw new Exception("Shape type is not a polygon.");
        }
        // Exactly one ring is accepted, so polygons with holes are rejected here.
        if (geometry.GetGeometryCount() != 1) {
            throw new Exception("Unexpected segment count for shape");
        }
        Geometry subShape=geometry.GetGeometryRef(0);
        if (subShape == null) {
            throw new Exception("Unexpected data format for polygon shape");
        }
        if (OgrGeometryType.fromCode(subShape.GetGeometryType()) != OgrGeometryType.LineString && OgrGeometryType.fromCode(subShape.GetGeometryType()) != OgrGeometryType.LineString25D) {
            throw new Exception("Unexpected segment type for polygon");
        }
        if (target == null) {
            // One extra slot is reserved for the closing point that may be appended.
            target=new ArrayList<>(subShape.GetPointCount() + 1);
        } else {
            try {
                ((java.util.ArrayList) target).ensureCapacity(subShape.GetPointCount() + 1);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        // The list is trimmed to the ring's own vertex count, so a closing point appended on an
        // earlier call is removed before refilling.
        while (target.size() > subShape.GetPointCount()) {
            target.remove(target.size() - 1);
        }
        double[][] points=subShape.GetPoints();
        for (int i=0; i < points.length; i++) {
            double[] pt=points[i];
            if (target.size() < i + 1) {
                target.add(new Point2D.Double(pt[0], pt[1]));
            } else {
                target.get(i).setLocation(pt[0], pt[1]);
            }
        }
        // With closed set, a copy of the first vertex is appended when the ring does not already
        // end on it; for example, a 4-vertex ring ending elsewhere returns 5 points.
        if (closed && !target.get(0).equals(target.get(target.size() - 1))) {
            target.add(new Point2D.Double(target.get(0).getX(), target.get(0).getY()));
        }
        return target;
    }

    public List<Point2D> getMultiPolygonPoints(Object shape, long segment_index, List<Point2D> target, boolean closed) throws Exception {
        FeatureShape feat=(FeatureShape) shape;
        Feature feature=feat.getFeature();
        // Clearing first means the in-place reuse below never applies here, so every Point2D is
        // newly created on each call.
        if (target != null) {
            target.clear();
        }
        Geometry geometry=feature.GetGeometryRef();
        if (OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.MultiPolygon && OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.MultiPolygon25D) {
            throw new Exception("Shape type is not a multipolygon.");
        }
        // The index selects one polygon of the collection, and only that polygon's first ring,
        // read at index 0, is returned.
        if (segment_index < geometry.GetGeometryCount()) {
            Geometry subShape1=geometry.GetGeometryRef((int) segment_index);
            if (subShape1 == null) {
                throw new Exception("Unexpected data format for multipolygon shape");
            }
            if (OgrGeometryType.fromCode(subShape1.GetGeometryType()) != OgrGeometryType.Polygon && OgrGeometryType.fromCode(subShape1.GetGeometryType()) != OgrGeometryType.Polygon25D) {
                throw new Exception("Unexpected segment type for multipolygon");
            }
            Geometry subShape2=subShape1.GetGeometryRef(0);
            if (target == null) {
                target=new ArrayList<>(subShape2.GetPointCount() + 1);
            } else {
                try {
                    ((java.util.ArrayList) target).ensureCapacity(subShape2.GetPointCount() + 1);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
            while (target.size() > subShape2.GetPointCount()) {
                target.remove(target.size() - 1);
            }
            double[][] points=subShape2.GetPoints();
            for (int i=0; i < points.length; i++) {
                double[] pt=points[i];
                if (target.size() < i + 1) {
                    target.add(new Point2D.Double(pt[0], pt[1]));
                } else {
                    target.get(i).setLocation(pt[0], pt[1]);
                }
            }
            // Closing works as in getPolygonPoints: the first vertex is repeated when the ring
            // does not already end on it.
            if (closed && !target.get(0).equals(target.get(target.size() - 1))) {
                target.add(new Point2D.Double(target.get(0).getX(), target.get(0).getY()));
            }
        } else {
            throw new Exception("Specified shape index is out of range");
        }
        return target;
    }

    /**
     * Returns the vertices of one line of a multiline, selected by index, with the same trim,
     * overwrite and append reuse as getLinePoints and no closing point.
     */
    public List<Point2D> getMultiLinePoints(Object shape, long segment_index, List<Point2D> target) throws Exception {
        Geometry geometry=((FeatureShape) shape).getFeature().GetGeometryRef();
        if (OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.MultiLineString && OgrGeometryType.fromCode(geometry.GetGeometryType()) != OgrGeometryType.MultiLineString25D) {
            throw new Exception("Shape type is not a multiline.");
        }
        if (segment_index < geometry.GetGeometryCount()) {
            Geometry subShape1=geometry.GetGeometryRef((int) segment_index);
            if (subShape1 == null) {
                throw new Exception("Unexpected data format for multiline shape");
            }
            subShape1.GetGeometryType();
            if (OgrGeometryType.fromCode(subShape1.GetGeometryType()) != OgrGeometryType.LineString && OgrGeometryType.fromCode(subShape1.GetGeometryType()) != OgrGeometryType.LineString25D) {
                throw new Exception("Unexpected segment type for multiline");
            }
            if (target == null) {
                target=new ArrayList<>(subShape1.GetPointCount());
            } else {
                try {
                    ((java.util.ArrayList) target).ensureCapacity(subShape1.GetPointCount());
                } catch (Exception ex) {
                    log.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
            while (target.size() > subShape1.GetPointCount()) {
                target.remove(target.size() - 1);
            }
            double[][] points=subShape1.GetPoints();
            for (int i=0; i < points.length; i++) {
                double[] pt=points[i];
                if (target.size() < i + 1) {
                    target.add(new Point2D.Double(pt[0], pt[1]));
                } else {
                    target.get(i).setLocation(pt[0], pt[1]);
                }
            }
        } else {
            throw new Exception("Specified shape index is out of range");
        }
        return target;
    }

    @Override
    public List<Map.Entry<String, Object>> getAttributes(Object shape) throws Exception {
        return fillAttributes(shape, null);
    }

    /**
     * Returns one name and value entry per field, in field order, and clears a reused target
     * before filling it.
     */
    public List<Map.Entry<String, Object>> fillAttributes(Object shape, List<Map.Entry<String, Object>> target) throws Exception {
        Feature feature=((FeatureShape) shape).getFeature();
        if (target == null) {
            target=new ArrayList<>(feature.GetFieldCount());
        } else {
            target.clear();
        }
        for (int i=0; i < feature.GetFieldCount(); i++) {
            Map.Entry<String, Object> field=readField(feature, i);
            target.add(field);
        }
        return target;
    }

    private Map.Entry<String, Object> readField(Feature feature, int i) {
        FieldDefn fieldDefinition=feature.GetFieldDefnRef(i);
        String name=fieldDefinition.GetName();
        Object value;
        // Each OGR field type is read with the matching typed getter, so integers become Integer
        // or Long, reals become Double, and list types become arrays.
        switch (FieldType.fromCode(fieldDefinition.GetFieldType())) {
            case Integer:
                value=feature.GetFieldAsInteger(i);
                break;
            case Long:
                value=feature.GetFieldAsInteger64(i);
                break;
            case IntegerList:
                value=feature.GetFieldAsIntegerList(i);
                break;
            case Real:
                value=feature.GetFieldAsDouble(i);
                break;
            case RealList:
                value=feature.GetFieldAsDoubleList(i);
                break;
            case String:
            case WideString:
                value=feature.GetFieldAsString(i);
                break;
            case StringList:
            case WideStringList:
                value=feature.GetFieldAsStringList(i);
                break;
            default:
                // All other types, such as dates or binary fields, are read as their string form.
                value=feature.GetFieldAsString(i);
                break;
        }
        return new AbstractMap.SimpleEntry<>(name, value);
    }

    @Override
    public void clearCache() {
        // Releases the writable handle first, then takes at most one reference from the queue and
        // deletes its source if it is still reachable.
        close();
        Reference<? extends DataSource> polledReference=refQueue.poll();
        if (polledReference != null) {
            DataSource obj=polledReference.get();
            if (obj != null) {
                obj.delete();
            }
        }
    }

    /**
     * Opens the source if needed and returns its name.
     */
    public String getSourceName() {
        DataSource source=openSource();
        File f=new File(source.getName());
        // When the name is an existing file path, only its last element is returned, so
        // /data/roads.shp gives roads.shp; other names, such as a connection string, are returned
        // whole.
        if (f.exists()) {
            return f.getName();
        }
        return source.getName();
    }

    @Override
    public FeatureStyler getStyleFactory() {
        // The same resolver instance, created in the constructor, is returned on every call.
        return info;
    }

    /**
     * Converts any geometry into fresh point lists without using an instance or reusing lists, and
     * returns an empty list for null.
     */
    public static List<List<Point2D>> toPointLists(Geometry geometry) {
        List<List<Point2D>> target=new ArrayList<>();
        if (geometry == null) return target;
        // A geometry with its own points, such as a point or a line, gives a single list.
        if (geometry.GetPointCount() > 0) {
            double[][] points=geometry.GetPoints();
            List<Point2D> list=new ArrayList<>(geometry.GetPointCount());
            for (double[] pt : points) {
                list.add(new Point2D.Double(pt[0], pt[1]));
            }
            target.add(list);
        } else if (geometry.GetGeometryCount() > 0) {
            Geometry section=null;
            for (int i=0; i < geometry.GetGeometryCount(); i++) {
                section=geometry.GetGeometryRef(i);
                // Each part that holds points directly, such as a polygon ring or one line of a
                // multiline, gives its own list.
                if (section.GetPointCount() > 0) {
                    double[][] points=section.GetPoints();
                    List<Point2D> list=new ArrayList<>(section.GetPointCount());
                    for (double[] pt : points) {
                        list.add(new Point2D.Double(pt[0], pt[1]));
                    }
                    target.add(list);
                } else if (section.GetGeometryRef(0).GetPointCount() > 0) {
                    section=section.GetGeometryRef(0);//drop down one level (for polygon or multiline)
                    double[][] points=section.GetPoints();
                    List<Point2D> list=new ArrayList<>(section.GetPointCount());
                    for (double[] pt : points) {
                        list.add(new Point2D.Double(pt[0], pt[1]));
                    }
                    target.add(list);
                }
            }
        }
        return target;
    }
}
