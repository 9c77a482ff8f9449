package hms.gui.gridimport;

import hms.gui.datasource.FileChooserCellEditor;
import hms.gui.table.editor.AlignedCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Table cell renderer for the path column, colouring each path by the state
 * of its {@link FileChooserCellEditor}.
 */
class GridPathCellRenderer extends AlignedCellRenderer {

    /**
     * The table that this {@link GridPathCellRenderer} corresponds to.
     */
    final GridTable table;

    /**
     * Constructor for this class.
     *
     * @param table to render
     */
    GridPathCellRenderer(final GridTable table) {
        super();
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // Converts to model indexes so that sorted or reordered views still color the right entry.
        int modelRow = table.convertRowIndexToModel(row);
        int modelCol = table.convertColumnIndexToModel(col);
        FileChooserCellEditor editor =
                (FileChooserCellEditor) this.table.gridModel().getValueAt(modelRow, modelCol);

        // A project file (red) takes precedence over a valid path (orange).
        if (editor.isProjectFile()) {
            c.setForeground(Color.RED);
        } else if (editor.isFieldValid()) {
            c.setForeground(Color.ORANGE);
        } else {
            // The foreground is set on every branch because the same renderer component paints
            // every cell.
            c.setForeground(UIManager.getColor("Table.foreground"));
        }
        return c;
    }
}
