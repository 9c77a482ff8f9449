/*
 * Sets up renderers and editors for the Snyder table whenever its structure changes. Columns are
 * found by header text, which must match what SnyderModel2.reload produces, including its _En or
 * _SI choice by unit system. The name and method columns share one renderer, the four parameter
 * columns get right-aligned text editing, and the method column gets a choice editor before column
 * widths are fitted.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.SnyderMethodCombo;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SnyderTable extends BaseTablePanel{

    private static final Logger LOGGER = Logger.getLogger(SnyderTable.class.getName());


    public SnyderTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        // The panel's name is set to the tab title text.
        setName(Messages.getText("Global_Snyder_Tab3"));

        List<String> alignedColumns = List.of(SnyderModel2.SUBBASIN_COLUMN, SnyderModel2.METHOD_COLUMN);

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        alignedColumns.forEach(column -> {
            // A header that is not found is logged and skipped.
            try { 
                getColumn(column).setCellRenderer(renderer); 
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        List<String> rightAlignedColumns;
        // Unit system 1 must pick the same _En headers as SnyderModel2.reload, or the lookups
        // below do not find their columns.
        if (basin.getUnitSystem() == 1)
            rightAlignedColumns = List.of(Messages.getText("Global_Snyder_Length_En"), Messages.getText("Global_Snyder_CentroidLength_En"), Messages.getText("Global_Snyder_WeightedSlope_En"), Messages.getText("Global_Snyder_Channelization"));
        else 
            rightAlignedColumns = List.of(Messages.getText("Global_Snyder_Length_SI"), Messages.getText("Global_Snyder_CentroidLength_SI"), Messages.getText("Global_Snyder_WeightedSlope_SI"), Messages.getText("Global_Snyder_Channelization"));

        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        rightAlignedColumns.forEach(column -> {
            TableColumn tableColumn = getColumn(column);
            AlignedTextField editFiled = new AlignedTextField();
            editFiled.setHorizontalAlignment(SwingConstants.RIGHT);
            tableColumn.setCellEditor(new ComponentCellEditor(editFiled));
            tableColumn.setCellRenderer(cellRenderer);
        });

        SnyderMethodCombo lossMethodEditor = new SnyderMethodCombo();
        TableColumn column = getColumn(SnyderModel2.METHOD_COLUMN);
        // The method column keeps the renderer installed above and gets a SnyderMethodCombo
        // editor.
        column.setCellEditor(new ComponentCellEditor(lossMethodEditor));

        TableUtils.fitColumnWidths(this);
    }
}
