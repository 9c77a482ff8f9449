// Stand-in for hec.map.aishape.AiShapeArc (outside library, not served): a line shape of one or more parts.
package hec.map.aishape;

import hec.map.WorldLine;

import java.util.Vector;

public class AiShapeArc extends AiShapeObject {
    private final Vector<WorldLine> arcLines = new Vector<>();

    public void addLine(WorldLine line) {
        arcLines.add(line);
        line.pts.forEach(extent::grow);
    }

    public Vector<WorldLine> getArcLines() {
        return arcLines;
    }
}
