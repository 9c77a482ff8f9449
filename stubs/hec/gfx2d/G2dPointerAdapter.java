// Stand-in for hec.gfx2d.G2dPointerAdapter (outside library, not served): the plain pointer tool (loaded by name); the mouse does nothing to the plot.
package hec.gfx2d;

import java.awt.event.MouseAdapter;

public class G2dPointerAdapter extends MouseAdapter {
}
