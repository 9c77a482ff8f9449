// Stand-in for hec.gfx2d.LegendPanelProp (outside library, not served): legend settings (shown, position).
package hec.gfx2d;

public class LegendPanelProp {
    public boolean legendVisible = true;
    /** 0 below the plot, 1 right, 2 above, 3 left. */
    public int legendPosition;
}
