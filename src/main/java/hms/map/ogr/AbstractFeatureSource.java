/*
 * Supplies the extent and point projection shared by feature sources, built on the abstract
 * getExtent, getPoints, getObject and getProjection that subclasses implement. Data goes through
 * two stages. Coordinates stored in the source are first passed through the source's own
 * projection with unproject, then through a caller's display transform with project. The extent
 * methods transform only the four corners of a box and rebuild an axis-aligned box around them,
 * while the point methods transform every vertex in place inside the lists they are given.
 */
package hms.map.ogr;

import hms.map.PolygonUtil;
import hms.map.feature.FeatureSource;
import hms.geo.transform.CoordinateTransform;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base class for feature sources
 */

public abstract class AbstractFeatureSource
        implements FeatureSource {
    private static Logger logger = Logger.getLogger(AbstractFeatureSource.class.getName());

    /**
     * Maps the whole source extent through unproject. All four corners are transformed, not just
     * two, because a transform that bends or rotates space can move any corner to the outer edge.
     * Left and bottom come from PolygonUtil.min and right and top from PolygonUtil.max over the
     * four results, so mapped x values 2, 8, 3 and 7 give left 2 and width 6. The rectangle
     * returned by getExtent is overwritten with the result and returned.
     */
    public Rectangle2D projectBounds(Rectangle2D ret) throws Exception {
        final CoordinateTransform xform = getProjection();
        final Rectangle2D polyExtent = getExtent(ret);
        final Point2D topLeft = xform.unproject(polyExtent.getMinX(), polyExtent.getMinY());
        final Point2D bottomRight = xform.unproject(polyExtent.getMaxX(), polyExtent.getMaxY());
        final Point2D topRight = xform.unproject(polyExtent.getMaxX(), polyExtent.getMinY());
        final Point2D bottomLeft = xform.unproject(polyExtent.getMinX(), polyExtent.getMaxY());
        final double left = PolygonUtil.min(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double right = PolygonUtil.max(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double bottom = PolygonUtil.min(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        final double top = PolygonUtil.max(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        polyExtent.setRect(left, bottom, right - left, top - bottom);
        return polyExtent;
    }

    /**
     * Applies the same corner mapping as the whole-source version to the box of one feature, taken
     * from getExtent(feature, ret).
     */
    public Rectangle2D projectBounds(Object feature, Rectangle2D ret) throws Exception {
        final CoordinateTransform xform = getProjection();
        final Rectangle2D polyExtent = getExtent(feature, ret);
        final Point2D topLeft = xform.unproject(polyExtent.getMinX(), polyExtent.getMinY());
        final Point2D bottomRight = xform.unproject(polyExtent.getMaxX(), polyExtent.getMaxY());
        final Point2D topRight = xform.unproject(polyExtent.getMaxX(), polyExtent.getMinY());
        final Point2D bottomLeft = xform.unproject(polyExtent.getMinX(), polyExtent.getMaxY());
        final double left = PolygonUtil.min(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double right = PolygonUtil.max(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double bottom = PolygonUtil.min(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        final double top = PolygonUtil.max(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        polyExtent.setRect(left, bottom, right - left, top - bottom);
        return polyExtent;
    }

    @Override
    public Rectangle2D getProjectedExtent(CoordinateTransform display, Rectangle2D ret) throws Exception {
        // Runs projectBounds first, so the corners handed to display.project have already been
        // unprojected. The four projected corners are then boxed again the same way, and the
        // result lands in the rectangle projectBounds returned.
        final Rectangle2D polyExtent = projectBounds(ret);
        final Point2D topLeft = display.project(polyExtent.getMinX(), polyExtent.getMinY());
        final Point2D bottomRight = display.project(polyExtent.getMaxX(), polyExtent.getMaxY());
        final Point2D topRight = display.project(polyExtent.getMaxX(), polyExtent.getMinY());
        final Point2D bottomLeft = display.project(polyExtent.getMinX(), polyExtent.getMaxY());
        final double left = PolygonUtil.min(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double right = PolygonUtil.max(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double bottom = PolygonUtil.min(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        final double top = PolygonUtil.max(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        polyExtent.setRect(left, bottom, right - left, top - bottom);
        return polyExtent;
    }

    @Override
    public Rectangle2D getProjectedExtent(CoordinateTransform display, Object feature, Rectangle2D ret)
            throws Exception {
        // Follows the same two stages as the whole-source version, for one feature's box.
        final Rectangle2D polyExtent = projectBounds(feature, ret);
        final Point2D topLeft = display.project(polyExtent.getMinX(), polyExtent.getMinY());
        final Point2D bottomRight = display.project(polyExtent.getMaxX(), polyExtent.getMaxY());
        final Point2D topRight = display.project(polyExtent.getMaxX(), polyExtent.getMinY());
        final Point2D bottomLeft = display.project(polyExtent.getMinX(), polyExtent.getMaxY());
        final double left = PolygonUtil.min(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double right = PolygonUtil.max(topLeft.getX(), bottomRight.getX(), topRight.getX(), bottomLeft.getX());
        final double bottom = PolygonUtil.min(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        final double top = PolygonUtil.max(topLeft.getY(), bottomRight.getY(), topRight.getY(), bottomLeft.getY());
        polyExtent.setRect(left, bottom, right - left, top - bottom);
        return polyExtent;
    }

    public List<List<Point2D>> projectPoints(Object feature, List<List<Point2D>> pointsList, boolean closePolygon)
            throws Exception {
        // Fetches the feature's parts with getPoints, which may refill the lists in pointsList.
        // Each vertex is then passed through unproject with the point itself as the destination,
        // so the returned lists hold the same Point2D objects with changed coordinates.
        final List<List<Point2D>> points = getPoints(feature, pointsList, closePolygon);
        final CoordinateTransform display = getProjection();
        for (final List<Point2D> pts : points) {
            for (final Point2D p : pts) {
                display.unproject(p.getX(), p.getY(), p);
            }
        }
        return points;
    }

    @Override
    public List<List<Point2D>> getProjectedPoints(CoordinateTransform display, long layerId, long objectId,
                                                  List<List<Point2D>> pointsList, boolean closePolygon) throws Exception {
        // Looks up the feature by layer and object id through getObject, then runs both stages of
        // projectPoints.
        return projectPoints(display, getObject(layerId, objectId), pointsList, closePolygon);
    }

    public List<List<Point2D>> projectPoints(CoordinateTransform display, Object feature, List<List<Point2D>> pointsList,
                                             boolean closePolygon) throws Exception {
        // Calls the one-stage projectPoints first, so display.project receives coordinates that
        // have already been unprojected, and writes each result back into the same point.
        final List<List<Point2D>> points = projectPoints(feature, pointsList, closePolygon);
        for (final List<Point2D> pts : points) {
            for (final Point2D p : pts) {
                display.project(p.getX(), p.getY(), p);
            }
        }
        return points;
    }
}
