// Stand-in for hec.map.WorldLine (outside library, not served): a polyline of world points.
package hec.map;

import java.util.List;
import java.util.Vector;

public class WorldLine {
    public List<WorldPt> pts = new Vector<>();
}
