/*
 * Stamps a gridded subbasin's cell polygons into tiles. Each part of the input geometry is wrapped
 * in a PolygonMask whose index is the subbasin's registered start plus the part's position. visit
 * applies every mask to a tile, but only when the subbasin envelope meets the tile area.
 */
package hms.map.layer.tile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class SubbasinGeometryTile implements Layer2 {

    private static Logger logger = Logger.getLogger(SubbasinGeometryTile.class.getName());

    private List<PolygonMask> elements = new ArrayList<>();
    private Envelope envelope;

    public SubbasinGeometryTile(String name, Geometry multiPolygon, CellDataWriter identifierMapper) {
        this.envelope = multiPolygon.getEnvelopeInternal();
        // The geometry must have exactly as many parts as indices registered for the name, or the
        // mask indices would not match the range.
        if(multiPolygon.getNumGeometries() != identifierMapper.getCount(name)) {
            throw new IllegalArgumentException(
                    "Mismatch in the number of geometries and those specified in the BasinElementIdentifierMapper");
        }
        final int firstIdx = identifierMapper.getStart(name);
        for(int i = 0; i < multiPolygon.getNumGeometries(); i++) {
            elements.add( new PolygonMask(i + firstIdx, multiPolygon.getGeometryN(i)));
        }
    }

    @Override
    public void visit(Tile tile) {
       // The corners are the centres of the tile's first and last cells, since Tile keeps width
       // plus one columns and height plus one rows.
       Coordinate c0 = new Coordinate(
               tile.columnToX(0), tile.rowToY(0));
       Coordinate c1 = new Coordinate(
               tile.columnToX(tile.getWidth()),
               tile.rowToY(tile.getHeight()));
       if(! this.envelope.intersects(c0, c1)) {
           return;
       }
       for(PolygonMask mask : elements) { 
            mask.applyMask(tile);
       }
    }
}
