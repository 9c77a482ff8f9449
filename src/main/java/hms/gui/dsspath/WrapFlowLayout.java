/*
 * Lays out components like FlowLayout but reports a preferred size that accounts for wrapping into
 * rows. preferredLayoutSize fills rows left to right up to the container's inner width and returns
 * the widest row and the summed row heights, plus insets and gaps; minimumLayoutSize returns the
 * narrowest preferred width and tallest preferred height among visible components. Placing the
 * components is inherited from FlowLayout.
 */
package hms.gui.dsspath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * FlowLayout subclass that fully supports wrapping of components.
 *
 */
public class WrapFlowLayout extends FlowLayout {

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public WrapFlowLayout() {
        super();
    }

    public WrapFlowLayout(int align) {
        super(align);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FUNCTIONS">

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return computeMinimumSize(target);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return computeWrappedSize(target);
    }

    private Dimension computeWrappedSize(Container target) {
        // Holds the AWT tree lock, as FlowLayout does, while reading the container's component
        // list.
        synchronized (target.getTreeLock()) {

            // Initialize parameters
            int hgap = getHgap();
            int vgap = getVgap();
            int w = target.getWidth();

            // Container without a width yet: no wrapping limit
            if (w == 0) {
                // With an unbounded width every visible component lands on a single row.
                w = Integer.MAX_VALUE;
            }

            Insets insets = target.getInsets();
            if (insets == null) {
                insets = new Insets(0, 0, 0, 0);
            }

            int reqdWidth = 0;

            int maxWidth = w - (insets.left + insets.right + hgap * 2);
            int n = target.getComponentCount();
            int width = 0;
            int height = 0;
            int y = insets.top + vgap;

            // Wrap components, resulting size will be widest line of all
            int rowHeight = 0;
            for (int i = 0; i < n; i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();

                    // Check if new row for component, if so move to new row
                    if ((width == 0) || (width + d.width <= maxWidth)) {
                        // The fit test leaves out the gap that is then added; e.g. maxWidth 100,
                        // hgap 5, widths 40, 50, 30: 40+50 fits, giving 95, then 95+30 exceeds
                        // 100, so 30 opens a new row and reqdWidth stays 95. A first component
                        // wider than maxWidth still takes the empty row.
                        if (width > 0) {
                            width += hgap;
                        }
                        width += d.width;
                        rowHeight = Math.max(rowHeight, d.height);
                    } else {
                        width = d.width;
                        y += vgap + rowHeight;
                        rowHeight = d.height;
                    }
                    reqdWidth = Math.max(reqdWidth, width);
                }
            }

            // Resulting size using widest line of above loop
            height = y + rowHeight + insets.bottom;
            // Adds back the insets and the two outer gaps taken out of maxWidth; the height has no
            // gap after the last row.
            return new Dimension(reqdWidth + insets.left + insets.right + hgap * 2, height);
        }

    }

    /**
     * Wrapping is ignored here: e.g. visible widths 40 and 60 with heights 20 and 30 give 40 by
     * 30, and with no visible component the result is 0 by 0.
     */
    private Dimension computeMinimumSize(Container target) {
        synchronized (target.getTreeLock()) {
            int minx = Integer.MAX_VALUE;
            int miny = Integer.MIN_VALUE;
            boolean found_one = false;
            int n = target.getComponentCount();

            for (int i = 0; i < n; i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    found_one = true;
                    Dimension d = c.getPreferredSize();
                    minx = Math.min(minx, d.width);
                    miny = Math.max(miny, d.height);
                }
            }
            if (found_one) {
                return new Dimension(minx, miny);
            }
            return new Dimension(0, 0);
        }
    }
    // </editor-fold>
}
