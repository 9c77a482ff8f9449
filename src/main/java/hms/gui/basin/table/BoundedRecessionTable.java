/*
 * Configures the renderers and editors of the bounded-recession table each time its structure
 * changes. The name column gets only a renderer. Every value column gets a right-aligned
 * text-field editor and a shared renderer, and the initial-type column then has its editor
 * replaced by a combo box of the two flow-type labels. The column labels are rebuilt from the same
 * message keys and unit-system test as BoundedRecessionTableModel.reload, because getColumn looks
 * columns up by these names.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

public class BoundedRecessionTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(BoundedRecessionTable.class.getName());

    public static final String INITIAL_COLUMN = Messages.getString("Global_BoundedRecession_Initial");

    public BoundedRecessionTable(MethodBuilder builder) {
        super(builder);
    }

    @Override
    void onStructureChanged() {
        // A list with a single name keeps the same loop shape as the editable columns. If that
        // column is missing, the error is logged at SEVERE and setup continues.
        List<String> subbasinColumns = new ArrayList<>(Collections.singletonList(Messages.getString("Global_BoundedRecession_Subbasin")));
        AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
        subbasinRenderer.setEditableOnly(true);
        subbasinColumns.forEach(columnName -> {
            try {
                getColumn(columnName).setCellRenderer(subbasinRenderer);
            } catch (IllegalArgumentException exception) {
                LOGGER.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        List<String> editableColumns;
        // A unit system of 1 selects the _En label keys and any other value selects the _SI keys.
        // The choice must match the model's reload, or getColumn will not find the columns; in the
        // loop below that error is not caught.
        if (basin.getUnitSystem() == 1) {
            editableColumns = new ArrayList<>(Arrays.asList(new String[]{
                INITIAL_COLUMN,
                Messages.getString("Global_BoundedRecession_InitialFlowPerArea_EN"),
                Messages.getString("Global_BoundedRecession_InitialFlow_EN"),
                Messages.getString("Global_BoundedRecession_BoundedRecessionConstant"),
                Messages.getString("Global_BoundedRecession_Jan_En"),
                Messages.getString("Global_BoundedRecession_Feb_En"),
                Messages.getString("Global_BoundedRecession_March_En"),
                Messages.getString("Global_BoundedRecession_April_En"),
                Messages.getString("Global_BoundedRecession_May_En"),
                Messages.getString("Global_BoundedRecession_June_En"),
                Messages.getString("Global_BoundedRecession_July_En"),
                Messages.getString("Global_BoundedRecession_Aug_En"),
                Messages.getString("Global_BoundedRecession_Sep_En"),
                Messages.getString("Global_BoundedRecession_Oct_En"),
                Messages.getString("Global_BoundedRecession_Nov_En"),
                Messages.getString("Global_BoundedRecession_Dec_En")
            }));
        } else {
            editableColumns = new ArrayList<>(Arrays.asList(new String[]{
                INITIAL_COLUMN,
                Messages.getString("Global_BoundedRecession_InitialFlowPerArea_SI"),
                Messages.getString("Global_BoundedRecession_InitialFlow_SI"),
                Messages.getString("Global_BoundedRecession_BoundedRecessionConstant"),
                Messages.getString("Global_BoundedRecession_Jan_SI"),
                Messages.getString("Global_BoundedRecession_Feb_SI"),
                Messages.getString("Global_BoundedRecession_March_SI"),
                Messages.getString("Global_BoundedRecession_April_SI"),
                Messages.getString("Global_BoundedRecession_May_SI"),
                Messages.getString("Global_BoundedRecession_June_SI"),
                Messages.getString("Global_BoundedRecession_July_SI"),
                Messages.getString("Global_BoundedRecession_Aug_SI"),
                Messages.getString("Global_BoundedRecession_Sep_SI"),
                Messages.getString("Global_BoundedRecession_Oct_SI"),
                Messages.getString("Global_BoundedRecession_Nov_SI"),
                Messages.getString("Global_BoundedRecession_Dec_SI")
            }));
        }

        // One renderer instance is shared by all value columns, while each column gets its own
        // text field and editor.
        AlignedCellRenderer valueRenderer = new AlignedCellRenderer();
        valueRenderer.setEditableOnly(true);
        valueRenderer.setHorizontalAlignment(4); // right aligned
        editableColumns.forEach(columnName -> {
            TableColumn column = getColumn(columnName);
            AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(4); // right aligned
            column.setCellEditor(new ComponentCellEditor(textField));
            column.setCellRenderer(valueRenderer);
        });

        TableUtils.fitColumnWidths(this);

        // The two items use the same message keys as DISCHARGE_TYPE and DISCHARGE_PER_AREA_TYPE.
        // The chosen item, stored through setValueAt and setInitialType, therefore equals one of
        // those constants in the model's checks.
        String[] items = new String[2];
        items[0] = Messages.getString("Global_BoundedRecession_Dis");
        items[1] = Messages.getString("Global_BoundedRecession_DisPerArea");
        // make the initial flow type editable
        ComboBox comboBox = new ComboBox<>();
        comboBox.setModel(new DefaultComboBoxModel<>(items));
        // Set after the loop, so this editor replaces the text-field editor the loop gave the
        // initial column; its renderer stays the shared value renderer.
        getColumn(INITIAL_COLUMN).setCellEditor(new ComponentCellEditor(comboBox));
    }
}
