// Stand-in for hec.gfx2d.PrintProperties (outside library, not served): page orientation and margins for printing (landscape, half-inch margins).
package hec.gfx2d;

import java.awt.print.PageFormat;

public class PrintProperties {
    private final int layout = PageFormat.LANDSCAPE;
    private final Margin margins = new Margin(0.5, 0.5, 0.5, 0.5);

    /** A PageFormat orientation. */
    public int getLayout() {
        return layout;
    }

    public Margin getMargins() {
        return margins;
    }
}
