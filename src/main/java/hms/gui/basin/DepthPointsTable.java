/*
 * Shows the depth-area point table. It builds a DepthPointsTableModel from the analysis, sets
 * renderers and editors for the label and element columns, and turns off the table's own row
 * insert, append and delete. Before a cell of the element column is edited, getCellEditor records
 * the row and installs a new combo box whose choices are built for that row, so elements already
 * picked in other rows are not offered. Picking the placeholder in that combo removes the row.
 * Picking anything else drops another row that names the same element.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.analysis.DepthAreaAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The view component that contains the table that allows the user to display and enter data to be used in the
 * depth area analysis.
 */
public class DepthPointsTable extends ResultsTable {

    private static final Logger LOGGER = Logger.getLogger(DepthPointsTable.class.getName());

    /**
     * Row whose editor was last requested through getCellEditor. The combo-box action listeners
     * read it when an item is picked, so they act on that row. It is 0 while the constructor
     * builds the first editor.
     */
    private int currentRow;

    /**
     * The constructor initializes the table
     */
    DepthPointsTable(DepthAreaAnalysis model) {
        DepthPointsTableModel data = new DepthPointsTableModel(model);
        setModel(data);
        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

        List<String> availableColumn = new ArrayList<>(Arrays.asList(data.getColumnNames()));
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // JTable.getColumn throws IllegalArgumentException when no column has the given
        // identifier; the failure is logged and the loop goes on. configureColumns runs
        // afterwards, so its renderers are the ones left on columns 0 and 1.
        availableColumn.forEach(columnName -> {
            try {
                getColumn(columnName).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });

        configureColumns();
        configureEditing();
        configureSorting();
    }

    /**
     * Clears the rows of the table model.
     */
    @Override
    public void refresh() {
        // The model's refresh empties its row list, so the table shows no rows until they are
        // filled again.
        getDepthPointsModel().refresh();
    }

    private DepthPointsTableModel getDepthPointsModel() {
        return (DepthPointsTableModel) getModel();
    }

    /**
     * Sets the configuration of the table, in this case cell selection is enabled while inserting, appending and
     * deleting rows are turned off.
     */
    private void configureEditing() {
        setCellSelectionEnabled(true);
        setInsertRowEnabled(false);
        setAppendRowEnabled(false);
        setDeleteRowEnabled(false);
    }

    /**
     * Sets the sort mode and lets all columns resize together.
     */
    private void configureSorting() {
        applySortMode(1);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    private void configureColumns() {
        TableColumnModel columnModel = getColumnModel();

        //Left Column
        TableColumn currentColumn = columnModel.getColumn(0);
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        renderer.setEditableOnly(true);
        currentColumn.setCellRenderer(renderer);
        currentColumn.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField textField = new AlignedTextField();
        currentColumn.setCellEditor(new ComponentCellEditor(textField));

        //Right Column
        TableColumn currentColumn2 = columnModel.getColumn(1);
        AlignedCellRenderer renderer2 = new AlignedCellRenderer();
        renderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        currentColumn2.setCellRenderer(renderer2);
        currentColumn2.setHeaderRenderer(new HeaderRenderer());
        // Built during construction with currentRow at 0. The model always has at least one row at
        // that point, because loading adds the placeholder row.
        currentColumn2.setCellEditor(new ComponentCellEditor(createElementEditor()));
    }

    private JComboBox<String> createElementEditor() {
        List<String> selectionData = new ArrayList<>();
        selectionData.add(Messages.getText("DepthPoints_NoElementSelected"));
        selectionData.add(Messages.getText("DepthPoints_AllSubbasins"));
        selectionData.add(Messages.getText("DepthPoints_AllJunctions"));
        selectionData.add(Messages.getText("DepthPoints_AllElements"));
        // These follow the placeholder and the three aggregate entries: elements of the analysis
        // basin not yet chosen in another row, with the current row's own element kept.
        selectionData.addAll(getDepthPointsModel().availableElements(currentRow));

        ComboBoxEditor<String> combo = new ComboBoxEditor<>();
        combo.setModel(new DefaultComboBoxModel<>(selectionData.toArray(new String[0])));
        combo.addActionListener(e -> {
            String value = String.valueOf(combo.getSelectedItem());
            // The placeholder means clear. The model ignores the removal when this is the last row
            // or the only row, so the trailing placeholder row stays.
            if (value.equals(Messages.getText("DepthPoints_NoElementSelected"))) {
                getDepthPointsModel().removeRow(currentRow);
            } else {
                applyElement(currentRow);
            }
        });
        return combo;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int viewColumn) {
        // Stored before the editor is built, because createElementEditor and its listener both use
        // currentRow.
        currentRow = row;
        int modelColumn = convertColumnIndexToModel(viewColumn);
        // Only the element column gets a new editor per edit, so its choices match the rows as
        // they are now.
        if (modelColumn == 1) {
            getColumn(getColumnName(modelColumn))
                    .setCellEditor(new ComponentCellEditor(createElementEditor()));
        }
        return super.getCellEditor(row, viewColumn);
    }

    void refreshRows() {
        getDepthPointsModel().fireTableDataChanged();
    }

    private void applyElement(int newRow) {
        getDepthPointsModel().removeDuplicateRow(newRow);
    }
}
