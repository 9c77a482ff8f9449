// Stand-in for hec.gfx2d.G2dMarkerPointProperties (outside library, not served): a labelled point marked in a viewport.
package hec.gfx2d;

import java.awt.Color;

public class G2dMarkerPointProperties {
    public double xValue;
    public double yValue;
    public String label = "";
    public Color color = Color.RED;
}
