// Stand-in for hec.map.aishape.AiShapeMultiPoint (outside library, not served): a shape made of several points.
package hec.map.aishape;

import hec.map.WorldPt;

import java.util.List;
import java.util.Vector;

public class AiShapeMultiPoint extends AiShapeObject {
    private final Vector<WorldPt> points = new Vector<>();

    public AiShapeMultiPoint(List<WorldPt> pts) {
        points.addAll(pts);
        pts.forEach(extent::grow);
    }

    public Vector<WorldPt> getPoints() {
        return points;
    }
}
