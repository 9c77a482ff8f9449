/*
 * Configures renderers and editors for the discretization table each time its structure changes.
 * Columns are found by their localized header text, which must match the names
 * DiscretizationModel2.reload sets. Every renderer here is set to editable-only mode. After the
 * text columns are set up, projection and cell size get choice-box editors, and column widths are
 * fitted once all columns are configured.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.CellSizeBox;
import hms.gui.choice.UtmZoneBox;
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

public class DiscretizationTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(DiscretizationTable.class.getName());

    public DiscretizationTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        List<String> alignedColumns = new ArrayList<>(Arrays.asList(
                Messages.getText("Global_Discretization_Subbasin"),
                Messages.getText("Global_Discretization_File"),
                Messages.getText("Global_Structured_Projection")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        alignedColumns.forEach(column -> {
            // A header that is not found is logged and skipped, so the remaining columns are still
            // set up.
            try {
                getColumn(column).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        List<String> cellSizeColumns = new ArrayList<>(Collections.singletonList(
                Messages.getText("Global_Structured_CellSize")));
        AlignedCellRenderer cellSizeRender = new AlignedCellRenderer();
        cellSizeRender.setEditableOnly(true);
        cellSizeRender.setHorizontalAlignment(SwingConstants.RIGHT);
        cellSizeColumns.forEach(column -> {
            // Unlike the loop above, a failed lookup here is not caught.
            TableColumn tableColumn = getColumn(column);
            AlignedTextField editFiled = new AlignedTextField();
            editFiled.setHorizontalAlignment(SwingConstants.RIGHT);
            tableColumn.setCellEditor(new ComponentCellEditor(editFiled));
            tableColumn.setCellRenderer(cellSizeRender);
        });

        TableColumn epsgCol = getColumn(Messages.getText("Global_Structured_Projection"));
        epsgCol.setCellEditor(new ComponentCellEditor(new UtmZoneBox()));
        TableColumn cellSizeCol = getColumn(Messages.getText("Global_Structured_CellSize"));
        // Set after the loop, this replaces the right-aligned text-field editor installed there,
        // so cell sizes are edited through CellSizeBox while keeping the right-aligned renderer.
        cellSizeCol.setCellEditor(new ComponentCellEditor(new CellSizeBox()));

        // Runs after every renderer and editor is in place.
        TableUtils.fitColumnWidths(this);
    }


    @Override
    public void refresh() {
        super.refresh();
    }
}
