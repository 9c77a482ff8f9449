/*
 * Sets up renderers and editors for the deficit constant table's columns each time its structure
 * changes. The subbasin column gets an editable-only renderer. The four numeric columns, whose
 * headers depend on the basin's unit system, each get a right-aligned renderer and a right-aligned
 * text field editor, and then column widths are fitted. The header labels come from the same
 * Messages keys that DeficitConstantTableModel uses.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class DeficitConstantTable extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(DeficitConstantTable.class.getName());

    public DeficitConstantTable(MethodBuilder builder) {
        super(builder);
    }

    @Override
    void onStructureChanged() {
        List<String> columNames = new ArrayList<>(Collections.singletonList(Messages.getString("Global_DeficitConstant_Subbasin")));

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columNames.forEach(name -> {
            try {
                TableColumn tableColumn = getColumn(name);
                tableColumn.setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // right align numbers
        if (basin.getUnitSystem() == 1) {
            // Unit system 1 selects the _En labels; any other value selects the _SI labels.
            columNames = new ArrayList<>(Arrays
                    .asList(Messages.getString("Global_DeficitConstant_Initial_En"), Messages.getString("Global_DeficitConstant_Maximum_En"),
                            Messages.getString("Global_DeficitConstant_Constant_En"), Messages.getString("Global_DeficitConstant_Impervious")));
        } else {
            columNames = new ArrayList<>(Arrays.asList(new String[] { Messages.getString("Global_DeficitConstant_Initial_SI"),
                    Messages.getString("Global_DeficitConstant_Maximum_SI"), Messages.getString("Global_DeficitConstant_Constant_SI"),
                    Messages.getString("Global_DeficitConstant_Impervious") }));
        }

        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setEditableOnly(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columNames.forEach(name -> {
            // Unlike the loop above, a failed column lookup here is not caught.
            TableColumn tableColumn = getColumn(name);
            // Each column gets its own editor instance, while all of them share one renderer.
            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            tableColumn.setCellEditor(new ComponentCellEditor(editor));
            tableColumn.setCellRenderer(numberRenderer);
        });

        TableUtils.fitColumnWidths(this);
    }

    /**
     * Adds nothing to the inherited refresh.
     */
    @Override
    public void refresh() {
        super.refresh();
    }

}
