/*
 * Marks the cells of tiles that lie under a geometry with the value
 * `noDataValue.getStart(watershed)` returns. The constructor caches the geometry's envelope and
 * builds a `PolygonMask`. `visit` skips tiles whose box misses that envelope and hands the rest to
 * the mask.
 */
package hms.map.layer.tile;

import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class GeometryTileLayer implements Layer2 {

    private static Logger logger = Logger.getLogger(GeometryTileLayer.class.getName());

    private PolygonMask mask;
    private Envelope envelope;

    public GeometryTileLayer(String watershed, Geometry geometry, CellDataWriter noDataValue) {
        this.envelope = geometry.getEnvelopeInternal();
        this.mask = new PolygonMask(noDataValue.getStart(watershed), geometry);
    }

    @Override
    public void visit(Tile tile) {
        // Corners from the tile's first to last cell edge. The cheap box test spares far-off tiles
        // the exact geometry test inside `applyMask`.
        Coordinate sw = new Coordinate(tile.columnToX(0), tile.rowToY(0));
        Coordinate ne = new Coordinate(tile.columnToX(tile.getWidth()), tile.rowToY(tile.getHeight()));

        if (!envelope.intersects(sw, ne)) {
            return;
        }

        mask.applyMask(tile);
    }
}
