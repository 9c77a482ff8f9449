// Stand-in for hec.gfx2d.ViewportToolbar (outside library, not served): the tool bar shown above a plot.
package hec.gfx2d;

import javax.swing.JToolBar;

public class ViewportToolbar extends JToolBar {

    public ViewportToolbar() {
        setFloatable(false);
    }
}
