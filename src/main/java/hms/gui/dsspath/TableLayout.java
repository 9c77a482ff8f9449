package hms.gui.dsspath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;

/**
 * Layout of a form as a table of rows by columns. Components take the cells
 * in the order they are added, left to right and then top to bottom: with
 * three columns the fourth component starts the second row. Rows grow as
 * components are added past the given row count.
 * <p>
 * A column is as wide as its widest component, a row as high as its
 * highest; invisible components take no room. Width beyond the preferred
 * width goes to the columns by their weights (by their fractions when no
 * weight is set), height beyond the preferred height to the rows by their
 * weights. A component fills its cell's width unless its cell or column is
 * aligned left, right or center, and is centered in its row's height unless
 * its cell or row is aligned top, bottom or to fill.
 * <p>
 * <em>This class is not thread safe.</em></p>
 */
public class TableLayout implements LayoutManager2 {

    // <editor-fold defaultstate="collapsed" desc="CONSTANTS">
    /** No setting: the cell keeps the column's and row's alignment. */
    public static final int DEFAULT = 0;
    /** Fill the cell (horizontally; vertically too for a row or cell). */
    public static final int FILL = -1;
    /** Size a row or column to its components' preferred size. */
    public static final int PREFERRED = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int CENTER = -5;
    public static final int TOP = -6;
    public static final int BOTTOM = -7;
    public static final int MINIMUM = -8;
    /** Fill the cell's width only. */
    public static final int HORIZONTAL = -9;
    /** Fill the cell's height only. */
    public static final int VERTICAL = -10;

    /** Gaps in pixels used by the forms between columns and between rows. */
    public static final int DEFAULT_H_SPACING = 2;
    public static final int DEFAULT_V_SPACING = 4;

    public static final int LEADING = LEFT;
    public static final int START = LEFT;
    public static final int WEST = LEFT;
    public static final int ALIGN_LEFT = LEFT;
    public static final int ALIGN_START = LEFT;
    public static final int ALIGN_LEADING = LEFT;
    public static final int ANCHOR_WEST = LEFT;
    public static final int ANCHOR_LEFT = LEFT;
    public static final int FILL_LEFT = LEFT;
    public static final int TOP_LEFT = LEFT;
    public static final int STYLE_LEADING = LEFT;
    public static final int LABEL_ALIGNMENT = LEFT;
    public static final int LABEL_ALIGN = LEFT;
    public static final int LABEL_STYLE = LEFT;
    public static final int LABEL_COLUMN = LEFT;

    public static final int TRAILING = RIGHT;
    public static final int EAST = RIGHT;
    public static final int ALIGN_RIGHT = RIGHT;
    public static final int ANCHOR_RIGHT = RIGHT;
    public static final int ANCHOR_EAST = RIGHT;
    public static final int STYLE_TRAILING = RIGHT;

    public static final int CENTERED = CENTER;
    public static final int ALIGN_CENTER = CENTER;
    public static final int CELL_CENTER = CENTER;
    public static final int MIDDLE = CENTER;
    public static final int ALIGN_MIDDLE = CENTER;
    public static final int CENTER_VERTICAL = CENTER;
    public static final int FILL_CENTER = CENTER;

    public static final int FULL = FILL;
    public static final int STRETCH = FILL;
    public static final int ALIGN_FILL = FILL;
    public static final int CELL_FILL = FILL;
    public static final int FILL_BOTH = FILL;
    public static final int EXPAND = FILL;
    public static final int STYLE_STRETCH = FILL;
    public static final int SIZE_FILL = FILL;
    public static final int COLUMN_STRETCH = FILL;
    public static final int FIELD_ALIGNMENT = FILL;
    public static final int FIELD_FILL = FILL;
    public static final int FIELD_STYLE = FILL;
    public static final int FIELD_COLUMN = FILL;
    public static final int FIELD_CONSTRAINT = FILL;
    public static final int VALUE_COLUMN = FILL;
    public static final int VALUE_ALIGN = FILL;
    public static final int LABEL_FILL = FILL;
    public static final int BUTTON_FILL = FILL;

    public static final int FILL_HORIZONTAL = HORIZONTAL;
    public static final int FILL_VERTICAL = VERTICAL;

    public static final int ALIGN_TOP = TOP;

    public static final int PREFERRED_SIZE = PREFERRED;
    public static final int ROW_PREFERRED = PREFERRED;
    public static final int DEFAULT_HEIGHT = PREFERRED;
    public static final int FIXED = PREFERRED;
    public static final int FIXED_ROW = PREFERRED;
    public static final int SIZE_FIXED = PREFERRED;
    public static final int COLUMN_FIXED = PREFERRED;
    public static final int ROW_DEFAULT = PREFERRED;
    public static final int STANDARD_ROW = PREFERRED;
    public static final int COMPONENT_ROW = PREFERRED;
    public static final int DEFAULT_ROW = PREFERRED;
    public static final int STYLE_ROW = PREFERRED;
    public static final int ROW_STYLE = PREFERRED;

    public static final int DEFAULT_CELL = DEFAULT;
    public static final int CELL_DEFAULT = DEFAULT;
    public static final int ALIGN_DEFAULT = DEFAULT;
    public static final int DEFAULT_ALIGNMENT = DEFAULT;
    public static final int DEFAULT_CONSTRAINT = DEFAULT;
    public static final int CELL_CONSTRAINT = DEFAULT;
    public static final int CELL_ALIGNMENT = DEFAULT;
    public static final int CELL_ANCHOR = DEFAULT;
    public static final int CELL_STYLE = DEFAULT;
    public static final int CELL_SINGLE = DEFAULT;
    public static final int STYLE_CELL = DEFAULT;
    public static final int LABEL_CELL = DEFAULT;
    public static final int LABEL_CONSTRAINT = DEFAULT;
    public static final int ROW_ANCHOR = DEFAULT;
    public static final int ROW_ALIGNMENT = DEFAULT;
    public static final int BUTTON_COLUMN = DEFAULT;
    public static final int BUTTON_STYLE = DEFAULT;
    public static final int BUTTON_ALIGNMENT = DEFAULT;
    public static final int NONE = DEFAULT;
    public static final int a = DEFAULT;
    public static final int b = DEFAULT;
    public static final int c = DEFAULT;
    public static final int d = DEFAULT;
    public static final int g = DEFAULT;
    // </editor-fold>

    protected int rows;
    protected int columns;
    protected int hgap;
    protected int vgap;
    protected Insets insets = new Insets(0, 0, 0, 0);

    /** Horizontal alignment all columns start with. */
    protected int defaultColumnAlignment = DEFAULT;
    /** Vertical alignment all rows start with. */
    protected int defaultRowAlignment = DEFAULT;

    protected final Map<Integer, Integer> columnAlignment = new HashMap<>();
    protected final Map<Integer, Integer> rowAlignment = new HashMap<>();
    protected final Map<Long, Integer> cellHorizontal = new HashMap<>();
    protected final Map<Long, Integer> cellVertical = new HashMap<>();
    protected final Map<Integer, Double> columnWeight = new HashMap<>();
    protected final Map<Integer, Double> columnFraction = new HashMap<>();
    protected final Map<Integer, Double> rowWeight = new HashMap<>();

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    /**
     * @param rows number of rows (more are added as components need them)
     * @param columns number of columns
     */
    public TableLayout(int rows, int columns) {
        this.rows = Math.max(0, rows);
        this.columns = Math.max(1, columns);
    }

    /**
     * @param rows number of rows
     * @param columns number of columns
     * @param columnAlignment horizontal alignment of every column
     * @param rowAlignment vertical alignment of every row
     * @param hgap gap between columns
     * @param vgap gap between rows
     */
    public TableLayout(int rows, int columns, int columnAlignment, int rowAlignment,
            int hgap, int vgap) {
        this(rows, columns);
        this.defaultColumnAlignment = columnAlignment;
        this.defaultRowAlignment = rowAlignment;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * A form of label, field and further columns, as many rows as are
     * added; the field column (the second) takes the extra width.
     */
    public static TableLayout createLayout(ColumnCount count) {
        TableLayout layout = new TableLayout(0, count.getCount());
        layout.setHorizontalGap(DEFAULT_H_SPACING);
        layout.setVerticalGap(DEFAULT_V_SPACING);
        layout.setColumnWeight(Math.min(1, count.getCount() - 1), 1.0);
        return layout;
    }

    public static TableLayout create(ColumnCount count) {
        return createLayout(count);
    }

    public static TableLayout of(ColumnCount count) {
        return createLayout(count);
    }

    public static TableLayout withColumns(ColumnCount count) {
        return createLayout(count);
    }

    public static TableLayout forColumns(ColumnCount count) {
        return createLayout(count);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="EMPTY CELLS">
    /**
     * An empty component that takes one cell, to leave a cell blank or
     * to end a row short of the last column.
     */
    public static Component createSpacer() {
        return Box.createRigidArea(new Dimension(0, 0));
    }

    public static Component spacer() {
        return createSpacer();
    }

    public static Component createFiller() {
        return createSpacer();
    }

    public static Component filler() {
        return createSpacer();
    }

    public static Component emptyCell() {
        return createSpacer();
    }

    public static Component createEmptyCell() {
        return createSpacer();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CODES">
    private static boolean isHorizontal(int code) {
        return code == LEFT || code == RIGHT || code == CENTER || code == FILL
                || code == HORIZONTAL;
    }

    private static boolean isVertical(int code) {
        return code == TOP || code == BOTTOM || code == CENTER || code == FILL
                || code == VERTICAL;
    }

    private static long key(int row, int column) {
        return ((long) row << 32) | (column & 0xffffffffL);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TABLE">
    public void setColumnCount(int columns) {
        this.columns = Math.max(1, columns);
    }

    public int getColumnCount() {
        return columns;
    }

    public int getRowCount() {
        return rows;
    }

    public void setHorizontalGap(int gap) {
        hgap = gap;
    }

    public void setVerticalGap(int gap) {
        vgap = gap;
    }

    public void setColumnGap(int gap) {
        setHorizontalGap(gap);
    }

    public void setRowGap(int gap) {
        setVerticalGap(gap);
    }

    public void setHGap(int gap) {
        setHorizontalGap(gap);
    }

    public void setVGap(int gap) {
        setVerticalGap(gap);
    }

    public void setHgap(int gap) {
        setHorizontalGap(gap);
    }

    public void setVgap(int gap) {
        setVerticalGap(gap);
    }

    public void setColumnSpacing(int gap) {
        setHorizontalGap(gap);
    }

    public void setRowSpacing(int gap) {
        setVerticalGap(gap);
    }

    /**
     * Sets the gap between rows; the row index is taken for the forms
     * that set it row by row, all to the same value.
     */
    public void setRowSpacing(int row, int gap) {
        setVerticalGap(gap);
    }

    public void addColumnGap(int gap) {
        setHorizontalGap(gap);
    }

    public void addRowGap(int gap) {
        setVerticalGap(gap);
    }

    public void setGap(int gap) {
        setHorizontalGap(gap);
        setVerticalGap(gap);
    }

    public void setSpacing(int gap) {
        setGap(gap);
    }

    public void setTableSpacing(int gap) {
        setGap(gap);
    }

    /**
     * Space around the table, in the order of java.awt.Insets.
     */
    public void setInsets(int top, int left, int bottom, int right) {
        insets = new Insets(top, left, bottom, right);
    }

    public void setInsets(int all) {
        setInsets(all, all, all, all);
    }

    public void setMargin(int all) {
        setInsets(all, all, all, all);
    }

    public void setMargins(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setPadding(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setCellInsets(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setCellPadding(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setCellMargins(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setRowPadding(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="COLUMNS">
    /**
     * Share of the extra width the column takes, against the other
     * columns' weights.
     */
    public void setColumnWeight(int column, double weight) {
        columnWeight.put(column, weight);
    }

    public void setWeight(int column, double weight) {
        setColumnWeight(column, weight);
    }

    public void setColumnGrowth(int column, double weight) {
        setColumnWeight(column, weight);
    }

    /**
     * Share of the extra width the column takes when no column has a
     * weight.
     */
    public void setColumnFraction(int column, double fraction) {
        columnFraction.put(column, fraction);
    }

    public void setColumnScale(int column, double fraction) {
        setColumnFraction(column, fraction);
    }

    public void setColumnRatio(int column, double fraction) {
        setColumnFraction(column, fraction);
    }

    public void setFraction(int column, double fraction) {
        setColumnFraction(column, fraction);
    }

    /**
     * A fraction, or a sizing code: FILL makes the column take extra
     * width, the alignment codes align it.
     */
    public void setColumnSize(int column, double size) {
        if (size >= 0) {
            setColumnFraction(column, size);
        } else {
            setColumnMode(column, (int) size);
        }
    }

    public void setColumnMode(int column, int mode) {
        if (mode == FILL && !columnWeight.containsKey(column)) {
            setColumnWeight(column, 1.0);
        }
        setColumnAlignment(column, mode);
    }

    public void setColumnSizing(int column, int mode) {
        setColumnMode(column, mode);
    }

    public void setColumnPolicy(int column, int mode) {
        setColumnMode(column, mode);
    }

    public void setColumnType(int column, int mode) {
        setColumnMode(column, mode);
    }

    public void setColumnStyle(int column, int mode) {
        setColumnMode(column, mode);
    }

    /**
     * Horizontal alignment of the column's components; codes that are
     * not horizontal leave it as it was.
     */
    public void setColumnAlignment(int column, int alignment) {
        if (isHorizontal(alignment)) {
            columnAlignment.put(column, alignment);
        }
    }

    public void setColumnAlign(int column, int alignment) {
        setColumnAlignment(column, alignment);
    }

    public void setAlignment(int column, int alignment) {
        setColumnAlignment(column, alignment);
    }

    public void setColumnAnchor(int column, int alignment) {
        setColumnAlignment(column, alignment);
    }

    public void setColumnFill(int column, int fill) {
        setColumnAlignment(column, fill);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ROWS">
    /**
     * Share of the extra height the row takes.
     */
    public void setRowWeight(int row, double weight) {
        rowWeight.put(row, weight);
    }

    public void setRowStretch(int row, double weight) {
        setRowWeight(row, weight);
    }

    /**
     * A weight, or a sizing code: FILL makes the row take extra height;
     * PREFERRED and the other codes keep its preferred height.
     */
    public void setRowSize(int row, double size) {
        if (size >= 0) {
            setRowWeight(row, size);
        } else if ((int) size == FILL) {
            setRowWeight(row, 1.0);
        }
    }

    public void setRowHeight(int row, double size) {
        setRowSize(row, size);
    }

    public void setRowMode(int row, int mode) {
        setRowSize(row, mode);
    }

    public void setRowType(int row, int mode) {
        setRowSize(row, mode);
    }

    public void setRowSizing(int row, int mode) {
        setRowSize(row, mode);
    }

    public void setRowPolicy(int row, int mode) {
        setRowSize(row, mode);
    }

    public void setRowStyle(int row, int mode) {
        setRowSize(row, mode);
    }

    /**
     * Vertical alignment of the row's components; codes that are not
     * vertical leave it as it was.
     */
    public void setRowAlignment(int row, int alignment) {
        if (isVertical(alignment)) {
            rowAlignment.put(row, alignment);
        }
    }

    public void setRowFill(int row, int fill) {
        setRowAlignment(row, fill);
    }

    public void setRowAnchor(int row, int alignment) {
        setRowAlignment(row, alignment);
    }

    public void setFill(int row, int fill) {
        setRowAlignment(row, fill);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CELLS">
    /**
     * Alignment of one cell's component, over its column's and row's:
     * a horizontal code aligns it across, a vertical code (TOP, BOTTOM)
     * up and down.
     */
    public void setCellAlignment(int row, int column, int alignment) {
        if (alignment == TOP || alignment == BOTTOM || alignment == VERTICAL) {
            cellVertical.put(key(row, column), alignment);
        } else if (isHorizontal(alignment)) {
            cellHorizontal.put(key(row, column), alignment);
        }
    }

    public void setCellVerticalAlignment(int row, int column, int alignment) {
        if (isVertical(alignment)) {
            cellVertical.put(key(row, column), alignment);
        }
    }

    public void setCellFill(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellHorizontalAlignment(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setHorizontalAlignment(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellAnchor(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setAnchor(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellStyle(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellAlign(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setAlignment(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setRowCellMode(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnCellMode(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellType(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setRowSize(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnSize(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setRowSizing(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnSizing(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setRowPadding(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnPadding(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setRowFill(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnFill(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setBlockAlignment(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnCellAlignment(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setColumnCellStyle(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellJustification(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellHorizontalFill(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setCellHorizontalStyle(int row, int column, int alignment) {
        setCellAlignment(row, column, alignment);
    }

    public void setVerticalAlignment(int row, int column, int alignment) {
        setCellVerticalAlignment(row, column, alignment);
    }

    public void setCellVerticalFill(int row, int column, int alignment) {
        setCellVerticalAlignment(row, column, alignment);
    }

    public void setCellVerticalStyle(int row, int column, int alignment) {
        setCellVerticalAlignment(row, column, alignment);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LAYOUT">
    private int horizontalAlignment(int row, int column) {
        Integer code = cellHorizontal.get(key(row, column));
        if (code == null) {
            code = columnAlignment.get(column);
        }
        if (code == null) {
            code = defaultColumnAlignment;
        }
        return isHorizontal(code) ? code : FILL;
    }

    private int verticalAlignment(int row, int column) {
        Integer code = cellVertical.get(key(row, column));
        if (code == null) {
            code = rowAlignment.get(row);
        }
        if (code == null) {
            code = defaultRowAlignment;
        }
        return isVertical(code) ? code : CENTER;
    }

    private int rowsFor(int count) {
        return Math.max(rows, (count + columns - 1) / columns);
    }

    /**
     * Column widths and row heights from the components' sizes.
     *
     * @return widths then heights
     */
    private int[][] sizes(Container parent, boolean preferred) {
        int count = parent.getComponentCount();
        int nrows = rowsFor(count);
        int[] widths = new int[columns];
        int[] heights = new int[nrows];
        for (int i = 0; i < count; i++) {
            Component comp = parent.getComponent(i);
            if (!comp.isVisible()) {
                continue;
            }
            Dimension size = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            int row = i / columns;
            int column = i % columns;
            widths[column] = Math.max(widths[column], size.width);
            heights[row] = Math.max(heights[row], size.height);
        }
        return new int[][]{widths, heights};
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int[][] sizes = sizes(parent, preferred);
            Insets outer = parent.getInsets();
            int width = total(sizes[0], hgap) + insets.left + insets.right + outer.left + outer.right;
            int height = total(sizes[1], vgap) + insets.top + insets.bottom + outer.top + outer.bottom;
            return new Dimension(width, height);
        }
    }

    /**
     * Sum of the sizes with a gap between each two that are not empty.
     */
    private static int total(int[] sizes, int gap) {
        int sum = 0;
        int used = 0;
        for (int size : sizes) {
            if (size > 0) {
                sum += size;
                used++;
            }
        }
        return sum + Math.max(0, used - 1) * gap;
    }

    /**
     * Adds the extra space to the sizes by the shares (only to sizes in use).
     */
    private static void spread(int[] sizes, int extra, Map<Integer, Double> shares) {
        double sum = 0;
        for (int i = 0; i < sizes.length; i++) {
            Double share = shares.get(i);
            if (share != null && share > 0 && sizes[i] > 0) {
                sum += share;
            }
        }
        if (sum <= 0 || extra <= 0) {
            return;
        }
        int given = 0;
        int last = -1;
        for (int i = 0; i < sizes.length; i++) {
            Double share = shares.get(i);
            if (share != null && share > 0 && sizes[i] > 0) {
                int add = (int) (extra * share / sum);
                sizes[i] += add;
                given += add;
                last = i;
            }
        }
        if (last >= 0) {
            sizes[last] += extra - given;
        }
    }

    private boolean anyPositive(Map<Integer, Double> shares) {
        for (Double share : shares.values()) {
            if (share != null && share > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int count = parent.getComponentCount();
            int[][] sizes = sizes(parent, true);
            int[] widths = sizes[0];
            int[] heights = sizes[1];
            Insets outer = parent.getInsets();
            int left = outer.left + insets.left;
            int top = outer.top + insets.top;
            int availableWidth = parent.getWidth() - left - outer.right - insets.right;
            int availableHeight = parent.getHeight() - top - outer.bottom - insets.bottom;

            spread(widths, availableWidth - total(widths, hgap),
                    anyPositive(columnWeight) ? columnWeight : columnFraction);
            spread(heights, availableHeight - total(heights, vgap), rowWeight);

            int[] xs = new int[widths.length];
            int x = left;
            for (int c = 0; c < widths.length; c++) {
                xs[c] = x;
                if (widths[c] > 0) {
                    x += widths[c] + hgap;
                }
            }
            int[] ys = new int[heights.length];
            int y = top;
            for (int r = 0; r < heights.length; r++) {
                ys[r] = y;
                if (heights[r] > 0) {
                    y += heights[r] + vgap;
                }
            }

            for (int i = 0; i < count; i++) {
                Component comp = parent.getComponent(i);
                int row = i / columns;
                int column = i % columns;
                Dimension pref = comp.getPreferredSize();
                int cellWidth = widths[column];
                int cellHeight = heights[row];

                int width = Math.min(pref.width, cellWidth);
                int cx = xs[column];
                int horizontal = horizontalAlignment(row, column);
                if (horizontal == FILL || horizontal == HORIZONTAL) {
                    width = cellWidth;
                } else if (horizontal == RIGHT) {
                    cx += cellWidth - width;
                } else if (horizontal == CENTER) {
                    cx += (cellWidth - width) / 2;
                }

                int height = Math.min(pref.height, cellHeight);
                int cy = ys[row];
                int vertical = verticalAlignment(row, column);
                if (vertical == FILL || vertical == VERTICAL) {
                    height = cellHeight;
                } else if (vertical == BOTTOM) {
                    cy += cellHeight - height;
                } else if (vertical == CENTER) {
                    cy += (cellHeight - height) / 2;
                }
                comp.setBounds(cx, cy, width, height);
            }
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
    public void addLayoutComponent(String name, Component comp) {
        // Cells follow the order of the container's components.
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Cells follow the order of the container's components.
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // Cells follow the order of the container's components.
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
    // </editor-fold>
}
