/*
 * Configures the Swing table for surface storage rows whenever its column structure changes.
 * onStructureChanged names the panel, gives the subbasin and infiltration method columns an
 * aligned renderer, and gives the two storage columns aligned renderers and text-field editors. It
 * then fits column widths and installs a combo box editor on the infiltration method column.
 * Columns are found by header text, which must match what SurfaceTableModel.prepareRows builds
 * under the same unit-system test.
 */
package hms.gui.basin.table;

import hms.gui.TableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableColumn;

public class TableEditorPanel extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(TableEditorPanel.class.getName());

    TableEditorPanel(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        this.setName(hms.S.getText("Global_DynamicSurface_Title"));
        this.configureNameRenderers();
        this.configureStorageColumns();
        TableUtils.fitColumnWidths(this);
        hms.gui.choice.FixedExcludedComboBox choiceWrapper = new hms.gui.choice.FixedExcludedComboBox();
        getColumn(hms.S.getText("USD_InfiltrationMethod_L"))
                .setCellEditor(new hms.gui.table.editor.ComponentCellEditor(choiceWrapper));
    }

    private void configureNameRenderers() {
        List renderedColumns = new ArrayList<>(Arrays.asList(new String[]{
                hms.S.getText("Global_DynamicSurface_Subbasin"),
                hms.S.getText("USD_InfiltrationMethod_L")
        }));
        hms.gui.table.editor.AlignedCellRenderer cellRenderer = new hms.gui.table.editor.AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        // A missing name or method column is logged and skipped rather than stopping setup.
        renderedColumns.forEach(parameters -> {
            try {
                // getColumn throws IllegalArgumentException when no column carries that header.
                this.getColumn(parameters).setCellRenderer(cellRenderer);
            } catch (IllegalArgumentException exception) {
                logger.log(Level.SEVERE, exception, exception::getMessage);
            }
        });
    }

    private void configureStorageColumns() {
        List editorColumns;
        // Unit system 1 uses the _En storage header and any other value the _SI one; a header
        // missing here throws from getColumn, since this loop has no catch.
        if (basin.getUnitSystem() == 1) {
            editorColumns = new ArrayList<>(Arrays.asList(new String[]{
                    hms.S.getText("Global_DynamicSurface_InitialSurface"),
                    hms.S.getText("Global_DynamicSurface_SurfaceStore_En")
            }));
        } else {
            editorColumns = new ArrayList<>(Arrays.asList(new String[]{
                    hms.S.getText("Global_DynamicSurface_InitialSurface"),
                    hms.S.getText("Global_DynamicSurface_SurfaceStore_SI")
            }));
        }
        // One renderer is shared by both storage columns, while each column gets its own
        // text-field editor.
        hms.gui.table.editor.AlignedCellRenderer defaultGEHTableCellRenderer = new hms.gui.table.editor.AlignedCellRenderer();
        defaultGEHTableCellRenderer.setEditableOnly(true);
        defaultGEHTableCellRenderer.setHorizontalAlignment(4);
        editorColumns.forEach((columnName -> {
            TableColumn startTimeEditorColumn = this.getColumn(columnName);
            hms.gui.table.editor.AlignedTextField startTimeEditor = new hms.gui.table.editor.AlignedTextField();
            startTimeEditor.setHorizontalAlignment(4);
            startTimeEditorColumn.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(startTimeEditor));
            startTimeEditorColumn.setCellRenderer(defaultGEHTableCellRenderer);
        }));
    }
}
