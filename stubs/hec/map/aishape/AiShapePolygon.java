// Stand-in for hec.map.aishape.AiShapePolygon (outside library, not served): a polygon shape of one or more rings.
package hec.map.aishape;

import hec.map.WorldRegion;

import java.util.Vector;

public class AiShapePolygon extends AiShapeObject {
    private final Vector<WorldRegion> regions = new Vector<>();

    public void addRegion(WorldRegion region) {
        regions.add(region);
        region.pts.forEach(extent::grow);
    }

    public Vector<WorldRegion> getRegions() {
        return regions;
    }
}
