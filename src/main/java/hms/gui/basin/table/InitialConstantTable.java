/*
 * Sets renderers and editors on the initial-and-constant loss table whenever its column structure
 * is rebuilt. The subbasin column is left-aligned, and the initial loss, constant rate and
 * impervious columns get right-aligned rendering plus a right-aligned text-field editor; column
 * widths are then refitted. Columns are looked up by header text, so these labels must match the
 * ones InitialLossTableModel.reload produces for the same unit system.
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

import javax.swing.table.TableColumn;

public class InitialConstantTable extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(InitialConstantTable.class.getName());

    InitialConstantTable(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        List<String> alignLeftColumns = new ArrayList<>(Collections.singletonList(Messages.getText("Global_InitialConstant_Subbasin")));
        AlignedCellRenderer leftAlignedRenderer = new AlignedCellRenderer();
        leftAlignedRenderer.setEditableOnly(true);
        // If the left-aligned column is missing, the lookup error is logged at SEVERE and skipped,
        // so the rest of the setup still runs.
        alignLeftColumns.forEach((columnName) -> {
            try {
                this.getColumn(columnName).setCellRenderer(leftAlignedRenderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE,e,e::getMessage);
            }

        });
        List<String> alignRightEditorColumns;
        // Unit system 1 uses the _En header keys and any other value uses the _SI keys, which is
        // the same choice InitialLossTableModel.reload makes.
        if (this.basin.getUnitSystem() == 1) {
            alignRightEditorColumns = new ArrayList<>(Arrays.asList( new String[]{Messages.getText("Global_InitialConstant_Initial_En"), Messages.getText("Global_InitialConstant_Constant_En"), Messages.getText("Global_InitialConstant_Impervious")}));
        } else {
            alignRightEditorColumns = new ArrayList<>(Arrays.asList(new String[]{Messages.getText("Global_InitialConstant_Initial_SI"), Messages.getText("Global_InitialConstant_Constant_SI"), Messages.getText("Global_InitialConstant_Impervious")}));

        }

        AlignedCellRenderer rightAlignedRenderer = new AlignedCellRenderer();
        rightAlignedRenderer.setEditableOnly(true);
        rightAlignedRenderer.setHorizontalAlignment(4);
        // Unlike the loop above, a lookup failure here is not caught, so it ends the method before
        // widths are refitted. Each column gets its own text-field editor, while all three share
        // one renderer instance.
        alignRightEditorColumns.forEach((columnName) -> {
            TableColumn column = this.getColumn(columnName);
            AlignedTextField textEditor = new AlignedTextField();
            textEditor.setHorizontalAlignment(4);
            column.setCellEditor(new ComponentCellEditor(textEditor));
            column.setCellRenderer(rightAlignedRenderer);
        });
        TableUtils.fitColumnWidths(this);
    }
}
