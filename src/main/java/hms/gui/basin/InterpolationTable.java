/*
 * Swing table for editing the gage and radius rows of an InterpolationTableModel built from the
 * given station data. The gage column is edited through a GageComboBox of the station's gages, and
 * choosing the "Gage_None" entry deletes the selected row. The radius column gets a right-aligned
 * text editor, and its header text depends on the unit system. Insert and delete actions are
 * routed to the model so that they act on every selected row.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.choice.GageComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.met.interpolation.MetStationData;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * <pre/>
 * Description: JTable containing the Gage Interpolation Table.
 * </pre>
 */
public class InterpolationTable extends ResultsTable {
    private final GageComboBox gageComboBox;

    /**
     * Creates the table for the given station data and unit system.
     */
    InterpolationTable(MetStationData data, int units) {
        // The model has to be installed first, because the getColumn calls below find columns by
        // their header text.
        setModel(new InterpolationTableModel(data, units));

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setInsertRowsAllowed(true);
        setFillAllowed(false);
        setDeleteRowsAllowed(true);
        setDefaultResizeMode(JTable.AUTO_RESIZE_OFF);
        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        getColumn(Messages.getString("InterpolationGage")).setCellRenderer(renderer);

        renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        String text;
        // Unit value 1 selects the US customary header and any other value selects the metric one.
        // This is the same test the model uses, so the lookup finds its column; a mismatched
        // header would make getColumn throw IllegalArgumentException.
        if (units == 1) {
            text = Messages.getString("InterpolationRadiusOfInfluence_USC");
        } else {
            text = Messages.getString("InterpolationRadiusOfInfluence_Metric");
        }

        TableColumn radiusColumn = getColumn(text);

        AlignedTextField radiusField = new AlignedTextField();
        radiusField.setHorizontalAlignment(SwingConstants.RIGHT);

        radiusColumn.setCellEditor(new ComponentCellEditor(radiusField));
        radiusColumn.setCellRenderer(renderer);
        gageComboBox = new GageComboBox(data.getGageList());
        gageComboBox.addActionListener(
                e -> {

                    // String.valueOf turns a null selection into "null" rather than throwing.
                    if (String.valueOf(gageComboBox.getSelectedItem()).equals(Messages.getString("Gage_None"))) {
                        getInterpolationModel().deleteRow(getSelectedRow());
                    }
                }
        );

        getColumn(Messages.getString("InterpolationGage")).setCellEditor(new ComponentCellEditor(gageComboBox));
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    }

    InterpolationTableModel getInterpolationModel() {
        return (InterpolationTableModel) getModel();
    }

    @Override
    public void release() {
        // Only the combo box is released here.
        gageComboBox.release();
    }

    /**
     * We are overriding the actionPerformed events insert_row and delete_row to handle multiple selections.
     *
     * @param e event causing the action.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int rowsSelected[] = getSelectedRows();
        // First selected row; only used by delete_row, which does nothing when no row is selected.
        int firstRow = rowsSelected.length > 0 ? rowsSelected[0] : -1;
        String command = e.getActionCommand();

        // Each selected index gets a blank row, in ascending order. For example, if the selection
        // is rows 2 and 3 of [A,B,C,D], inserting at 2 gives [A,B,_,C,D] and inserting at 3 gives
        // [A,B,_,_,C,D], so both blank rows land before C.
        if (command.compareTo("insert_row") == 0) {
            for (int row : rowsSelected) {
                getInterpolationModel().insertRow(row);
            }
        } else if (command.compareTo("delete_row") == 0) {
            int count = rowsSelected.length;

            // Each removal shifts the next selected row down into firstRow, so the same index is
            // deleted once per selected row. For example, with rows 4 to 6 selected, row 4 is
            // removed three times.
            while (count > 0) {
                getInterpolationModel().deleteRow(firstRow);
                --count;
            }
        } else {
            // Every other command keeps the ResultsTable behaviour.
            super.actionPerformed(e);
        }
    }
}
