// Stand-in for hec.map.WorldRegion (outside library, not served): a closed ring of world points.
package hec.map;

import java.util.List;
import java.util.Vector;

public class WorldRegion {
    public List<WorldPt> pts = new Vector<>();
}
