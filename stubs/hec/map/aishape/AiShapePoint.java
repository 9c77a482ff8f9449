// Stand-in for hec.map.aishape.AiShapePoint (outside library, not served): a point shape.
package hec.map.aishape;

import hec.map.WorldPt;

public class AiShapePoint extends AiShapeObject {
    private final WorldPt pt;

    public AiShapePoint(WorldPt pt) {
        this.pt = pt;
        extent.init(pt);
    }

    public WorldPt getWorldPt() {
        return pt;
    }
}
