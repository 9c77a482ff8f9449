/*
 * Places components in a grid of equal cells separated by gaps. Each component's cell span is
 * stored when it is added. Cell size is recomputed on every size request so that each visible
 * component fits across its span. layoutContainer then divides the container's inner area evenly
 * among the columns and rows.
 */
package hms.gui.dsspath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid of equal cells with gaps between them. Each component is added with
 * a Rectangle giving its cell column, row, and width and height in cells;
 * a component added without one takes the next single cell.
 * <p>
 * <em>This class is not thread safe.</em></p>
 */
public class SpacedGridLayout implements LayoutManager2 {

    private final int columns;
    private final int rows;
    private final int hgap;
    private final int vgap;
    /**
     * A copy of each constraint Rectangle is stored, so later changes to the caller's Rectangle do
     * not move the component.
     */
    private final Map<Component, Rectangle> cells = new HashMap<>();
    /**
     * Counts the components placed without a Rectangle and gives the next automatic cell index;
     * removing a component does not decrease it.
     */
    private int next;

    /**
     * @param grid columns (width) by rows (height)
     * @param hgap gap between columns
     * @param vgap gap between rows
     */
    public SpacedGridLayout(Dimension grid, int hgap, int vgap) {
        // Counts below 1 become 1, so the divisions by columns and rows never divide by zero.
        this.columns = Math.max(1, grid.width);
        this.rows = Math.max(1, grid.height);
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints instanceof Rectangle) {
            cells.put(comp, new Rectangle((Rectangle) constraints));
        } else {
            // Automatic cells fill row by row; with 3 columns, next = 4 gives column 1, row 1.
            cells.put(comp, new Rectangle(next % columns, next / columns, 1, 1));
            next++;
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        cells.remove(comp);
    }

    private Rectangle cell(Component comp) {
        Rectangle cell = cells.get(comp);
        // A component with no recorded cell takes the top-left single cell.
        return cell == null ? new Rectangle(0, 0, 1, 1) : cell;
    }

    /**
     * Size of one cell: large enough for every component over its span.
     */
    private Dimension cellSize(Container parent, boolean preferred) {
        int width = 0;
        int height = 0;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible()) {
                continue;
            }
            Rectangle cell = cell(comp);
            Dimension size = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            int w = Math.max(1, cell.width);
            int h = Math.max(1, cell.height);
            // Ceiling division of the size, less the gaps inside the span, by the cells spanned.
            // For example, width 100 over 3 cells with hgap 5 gives (100 - 10 + 2) / 3 = 30, and 3
            // × 30 + 2 × 5 = 100 fits.
            width = Math.max(width, (size.width - (w - 1) * hgap + w - 1) / w);
            height = Math.max(height, (size.height - (h - 1) * vgap + h - 1) / h);
        }
        return new Dimension(width, height);
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Dimension cell = cellSize(parent, preferred);
            Insets insets = parent.getInsets();
            // With 3 columns of 30, hgap 5 and no insets, the width is 3 × 30 + 2 × 5 = 100.
            return new Dimension(
                    insets.left + insets.right + columns * cell.width + (columns - 1) * hgap,
                    insets.top + insets.bottom + rows * cell.height + (rows - 1) * vgap);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
            // Cell sizes are kept as doubles and rounded only per position, so errors do not add
            // up across the row. For example, width 100 with 3 columns and hgap 5 gives 30, and
            // column 2 starts at round(2 × 35) = 70.
            double cellWidth = (width - (columns - 1) * hgap) / (double) columns;
            double cellHeight = (height - (rows - 1) * vgap) / (double) rows;
            // Invisible components are also given bounds here, though cellSize leaves them out.
            for (Component comp : parent.getComponents()) {
                Rectangle cell = cell(comp);
                int x = insets.left + (int) Math.round(cell.x * (cellWidth + hgap));
                int y = insets.top + (int) Math.round(cell.y * (cellHeight + vgap));
                int w = (int) Math.round(cell.width * cellWidth + (cell.width - 1) * hgap);
                int h = (int) Math.round(cell.height * cellHeight + (cell.height - 1) * vgap);
                // Sizes that go negative when the container is smaller than its gaps are clamped
                // to zero.
                comp.setBounds(x, y, Math.max(0, w), Math.max(0, h));
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
        // Nothing cached.
    }
}
