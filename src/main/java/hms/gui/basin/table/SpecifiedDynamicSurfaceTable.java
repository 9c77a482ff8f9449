/*
 * Sets up the specified dynamic surface loss table. It titles the panel, gives the initial surface
 * and initial rate columns right-aligned text editors and a shared renderer, fits the column
 * widths, and attaches a percent gage combo box to the percent gage column. The initial rate
 * header is chosen by the basin's unit system, so it has to match the model's header for the same
 * units. refresh relies on the gage editor that onStructureChanged creates, so onStructureChanged
 * must run first.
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
 * Table panel for Specified Dynamic Surface Loss Model
 */
public class SpecifiedDynamicSurfaceTable extends DynamicSurfaceTable {

    /**
     * Created in onStructureChanged; it stays null until then, and refresh dereferences it.
     */
    private GageComboBox percentGageEditor;

    SpecifiedDynamicSurfaceTable(MethodBuilder view) {
        super(view);
    }

    @Override
    void onStructureChanged() {

        setName(Messages.getText("Global_SpecifiedDynamicSurface_Title"));

        configureInitialSurface();
        TableUtils.fitColumnWidths(this);

        // Lists only PERCENT gages, matching the gage type that InitialRateRow looks entries up
        // under.
        percentGageEditor = new GageComboBox(GageType.PERCENT);
        getColumn(Messages.getText("Global_DynamicSurface_PercentGage")).setCellEditor
                (new ComponentCellEditor(percentGageEditor));
    }

    private void configureInitialSurface() {
        List<String> columnNames;

        // 1 selects the English unit labels
        if (basin.getUnitSystem() == 1) {
            columnNames = new ArrayList(Arrays.asList(new String[] {
                    Messages.getText("Global_DynamicSurface_InitialSurface"),
                    Messages.getText("Global_DynamicSurface_InitialRate_En")
            }));
        } else {
            columnNames = new ArrayList<>(Arrays.asList(new String[]{
                    Messages.getText("Global_DynamicSurface_InitialSurface"),
                    Messages.getText("Global_DynamicSurface_InitialRate_SI")
            }));
        }

        // One right-aligned renderer is shared by both columns, while each column below gets its
        // own text field editor.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        columnNames.forEach(columnName -> {
            TableColumn column = this.getColumn(columnName);
            AlignedTextField editorField = new AlignedTextField();
            editorField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editorField));
            column.setCellRenderer(renderer);
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads the gage choices after the base refresh, so gages added or renamed since the
        // last refresh appear in the editor.
        percentGageEditor.updateItems();
    }
}
