/*
 * Configures the Swing table that edits specified dynamic surface records. After the base class
 * handles a structure change, it titles the panel, gives the initial surface, surface storage and
 * initial rate columns right-aligned text editors, fits the column widths, and puts a percent-gage
 * choice box on the percent gage column. Columns are found by their header text. The storage and
 * rate headers depend on the basin unit system, so these lookups have to use the same label keys
 * as the headers the model produced.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GageComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.gage.GageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 *  A table for editing specified dynamic surface records
 */
public class DynamicSurfaceTable2 extends TableEditorPanel
{
    DynamicSurfaceTable2(MethodBuilder parent){
        super(parent);
    }

    @Override
    void onStructureChanged() {
        super.onStructureChanged();
        setName(Messages.getString("Global_SpecifiedDynamicSurface_Title"));
        setupEditors();
        TableUtils.fitColumnWidths(this);
        // Setup the percent gage choice box for editing
        GageComboBox gaugeCombo = new GageComboBox(GageType.PERCENT);
        // The combo lists only gages of the PERCENT type. getColumn throws
        // IllegalArgumentException if no column carries this header.
        getColumn(Messages.getString("Global_DynamicSurface_PercentGage")).setCellEditor(new ComponentCellEditor(gaugeCombo));
    }

    private void setupEditors() {
        List<String> editorColumns;
        // A unit system of 1 selects the _En storage and rate headers; any other value selects the
        // _SI ones. The initial surface header is the same in both.
        if (basin.getUnitSystem() == 1)
            editorColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicSurface_InitialSurface"),
                    Messages.getString("Global_DynamicSurface_SurfaceStore_En"),Messages.getString("Global_DynamicSurface_InitialRate_En")));
        else
            editorColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicSurface_InitialSurface"), Messages.getString("Global_DynamicSurface_SurfaceStore_SI"),
                    Messages.getString("Global_DynamicSurface_InitialRate_SI")));

        // One right-aligned renderer, set to editable-only, is shared by all three columns, while
        // each column gets its own text field editor.
        var renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        editorColumns.forEach(c -> {
            TableColumn column = getColumn(c);
            var editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(renderer);
        });

    }
}
