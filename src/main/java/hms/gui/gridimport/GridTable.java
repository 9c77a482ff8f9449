/*
 * Presents a Swing table of grid files to import, backed by a GridTableModel that the constructor
 * installs and that every other method reaches through gridModel(). The constructor finds columns
 * by their localized header text to set widths and renderers. Each time editing starts,
 * getCellEditor picks the editor from the model column index and installs it on the column. Insert
 * and delete commands change the model row by row at the selected indices; refresh hands off to
 * the model.
 */
package hms.gui.gridimport;

import hms.Messages;
import hms.gui.datasource.FileChooserCellEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.VariableUnits;
import hms.model.data.grid.DataType;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class GridTable extends ResultsTable {

    private static final Logger LOG = Logger.getLogger(GridTable.class.getName());

    GridTable() {
        super();
        GridTableModel tableModel = new GridTableModel();
        this.setModel(tableModel);
        // Single-interval selection keeps the selected rows contiguous, which the delete loop in
        // actionPerformed relies on.
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.setInsertRowEnabled(true);
        this.setAppendRowEnabled(false);
        this.setDeleteRowEnabled(true);
        applySortMode(0);
        this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

        this.getTableHeader().setDefaultRenderer(new MultiLineListRenderer());
        // Columns are looked up by header text, so these model names must match the localized
        // texts compared below; any other header keeps the default width and renderer.
        List<String> listOfColumns = new ArrayList<>(Arrays.asList(tableModel.getColumnNames()));

        // Table cell renderers
        GridPathCellRenderer gridPathFieldRenderer = new GridPathCellRenderer(this);
        DefaultTableCellRenderer simpleCellRenderer = new DefaultTableCellRenderer();

        // Used to calculate the string length so that the table can resize itself
        Font defaultFont = new JLabel().getFont();
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        // Both are pixel counts: 16 of padding around the header text and a 6 pixel tolerance
        // either side.
        final int PADDING = 8 * 2;
        final int DELTA = 3 * 2;

        // Resize default column widths and set renderer class
        listOfColumns.forEach(colHeader -> {
            try {
                // getColumn throws IllegalArgumentException when no column has this identifier;
                // the catch logs it, and the loop moves on to the next header.
                TableColumn column = this.getColumn(colHeader);
                if (colHeader.equals(Messages.getText("PfGridImport_TableHeader_Path"))) {
                    column.setPreferredWidth(350);
                    column.setMinWidth(50);
                    column.setCellRenderer(gridPathFieldRenderer);
                } else if (colHeader.equals(Messages.getText("PfGridImport_TableHeader_Name"))) {
                    column.setMinWidth(50);
                    column.setCellRenderer(simpleCellRenderer);
                }
                else if (colHeader.equals(Messages.getText("PfGridImport_TableHeader_Units"))
                        || colHeader.equals(Messages.getText("PfGridImport_TableHeader_Unit_Scale_Factor"))) {
                    // The column width is fitted to its header text, for example a 60.4 pixel
                    // header gives pix = 60 + 16 = 76, so the width stays between 70 and 82.
                    double stringWidth =
                            defaultFont.getStringBounds(String.valueOf(column.getHeaderValue()), frc).getWidth();
                    int pix = (int) stringWidth + PADDING;
                    column.setMinWidth(pix - DELTA);
                    column.setMaxWidth(pix + DELTA);
                    column.setCellRenderer(simpleCellRenderer);
                }
            } catch (IllegalArgumentException iaex) {
                LOG.log(Level.SEVERE, iaex, iaex::getMessage);
            }
        });
    }

    /**
     * Builds a new combo box on each call, offering the unit names for the precipitation frequency
     * data type.
     */
    private JComboBox<String> createFrequencyComboBox() {
        JComboBox<String> cb = new JComboBox<>();
        List<String> typeNames = VariableUnits.unitNames(DataType.PRECIPITATION_FREQUENCY);
        cb.setModel(new DefaultComboBoxModel<>(typeNames.toArray(String[]::new)));
        return cb;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        // The view index is turned into a model index so that the same editor is chosen after
        // columns are dragged into another order.
        int modelCol = this.convertColumnIndexToModel(col);
        if (modelCol == 0) {
            // Get the file chooser cell editor.
            FileChooserCellEditor fc =
                    (FileChooserCellEditor) gridModel().getValueAt(this.convertRowIndexToModel(row), modelCol);
            // When the chooser reports a change, editing is stopped so the chosen file reaches the
            // table.
            fc.addChangeListener(e -> this.stopEditing(true));
            String[] extensions = { "tif", "tiff", "asc" };
            fc.setFileExtensions(extensions);
            String columnName = this.getColumnName(col);
            this.getColumn(columnName).setCellEditor(fc);
            return fc;
        } else if (modelCol == 1) { // Edit a grid name.
            String columnName = this.getColumnName(col);
            // A new editor is set on the column first because JTable's getCellEditor returns the
            // column's own editor when it has one.
            this.getColumn(columnName).setCellEditor(new DefaultCellEditor(new JTextField()));
            return super.getCellEditor(row, col);
        } else if (modelCol == 2) { // Make a combo box appear.
            String columnName = this.getColumnName(col);
            this.getColumn(columnName).setCellEditor(new ComponentCellEditor(this.createFrequencyComboBox()));
            return super.getCellEditor(row, col);
        } else if (modelCol == 3) { // Edit a scale factor.
            String columnName = this.getColumnName(col);
            this.getColumn(columnName).setCellEditor(new DefaultCellEditor(new JTextField()));
            return super.getCellEditor(row, col);
        }
        return super.getCellEditor(row, col);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] rows = getSelectedRows();
        // At least one row must be selected, because the first index is read before the command is
        // checked.
        int row = rows[0];
        String actionCmd = e.getActionCommand();
        if (actionCmd.equals("insert_row")) {
            // Indices are visited in ascending order, so a selection of rows 2 and 3 calls
            // insertRow(2) and then insertRow(3).
            for (int el : rows) {
                gridModel().insertRow(el);
            }
        } else if (actionCmd.equals("delete_row")) {
            // The following rows move up after each removal, so removing the first selected
            // index once per selected row removes the whole contiguous selection.
            for (int discard : rows) {
                gridModel().removeRow(row);
            }
        } else {
            // Any other command, such as append, is left to the superclass.
            super.actionPerformed(e);
        }
    }

    @Override
    public void refresh() {
        gridModel().refresh();
    }


    GridTableModel gridModel() {
        // The cast holds only while the model installed by the constructor is still in place.
        return (GridTableModel) this.getModel();
    }

}
