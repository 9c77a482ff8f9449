// Stand-in for hec.gfx2d.PlotLayout (outside library, not served): the plan of a G2dPanel: its viewports (with relative heights), tool bar and legend.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

public class PlotLayout {
    final List<ViewportLayout> viewports = new ArrayList<>();
    boolean hasToolbar;
    boolean hasLegend = true;

    public ViewportLayout addViewport() {
        return addViewport(1.0);
    }

    /** A new viewport taking weight parts of the height. */
    public ViewportLayout addViewport(double weight) {
        ViewportLayout v = new ViewportLayout(weight);
        viewports.add(v);
        return v;
    }

    public int getViewportCount() {
        return viewports.size();
    }

    public void setHasToolbar(boolean b) {
        hasToolbar = b;
    }

    public void setHasLegend(boolean b) {
        hasLegend = b;
    }
}
