/*
 * Sets up the Clark table's columns each time the structure changes. The subbasin, method and
 * time-area columns share one renderer. The numeric columns get a right-aligned renderer and text
 * editors. The method, time-area option and time-area curve columns get their own choice editors.
 * Columns are found by header title, so these titles must match the ones the table model builds.
 * The percent-table editor is kept so refresh can pass refresh on to it.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.MethodEditor;
import hms.gui.choice.OptionEditor;
import hms.gui.choice.PercentTableEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;

public class ClarkTable extends BaseTablePanel {
    private static final Logger LOG = Logger.getLogger(ClarkTable.class.getName());
    private PercentTableEditor percentTableEditor;

    public ClarkTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        setName(Messages.getString("Global_Clark_Tab_Maricopa"));
        // Configure default cell renderer
        List<String> renderedColumns = List.of(
                ClarkTableModel.SUBBASIN_TITLE,
                ClarkTableModel.METHOD_TITLE,
                ClarkTableModel.TIME_AREA_TITLE,
                ClarkTableModel.TIME_AREA_CURVE_TITLE
                );

        final var renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        // If getColumn throws IllegalArgumentException for a title, the error is logged at SEVERE
        // and the loop carries on, so the other columns still get the renderer.
        renderedColumns.forEach(columnName -> {
            try {
                this.getColumn(columnName).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // Configure right-aligned columns
        List<String> valueColumns;

        // Unit system 1 picks the _US flow length and slope titles, and any other value picks the
        // _SI ones. The resistance title is the same in both.
        if (basin.getUnitSystem() == 1) {
            valueColumns = List.of(
                    Messages.getString("Global_Clark_FlowLength_US"),
                    Messages.getString("Global_Clark_FlowSlope_US"),
                    Messages.getString("Global_Clark_Resistance")
                    );
        } else {
            valueColumns = List.of(
                    Messages.getString("Global_Clark_FlowLength_SI"),
                    Messages.getString("Global_Clark_FlowSlope_SI"),
                    Messages.getString("Global_Clark_Resistance")
                    );

        }

        final var valueRenderer = new AlignedCellRenderer();
        valueRenderer.setEditableOnly(true);
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each numeric column gets its own AlignedTextField editor, while the renderer is shared.
        // This lookup has no catch, so an unknown title ends the setup with the exception.
        valueColumns.forEach(columnName -> {
            final var column = this.getColumn(columnName);

            final var valueEditor = new AlignedTextField();
            valueEditor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(valueEditor));
            column.setCellRenderer((valueRenderer));
        });

        TableUtils.fitColumnWidths(this);
        getColumn(ClarkTableModel.TIME_AREA_TITLE).setCellEditor(new ComponentCellEditor(new OptionEditor()));
        percentTableEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        getColumn(ClarkTableModel.TIME_AREA_CURVE_TITLE).setCellEditor(new ComponentCellEditor(percentTableEditor));
        final var method_editor = new MethodEditor();
        getColumn(ClarkTableModel.METHOD_TITLE).setCellEditor(new ComponentCellEditor(method_editor));
    }

    /**
     * percentTableEditor is assigned only in onStructureChanged, so refresh needs that to have run
     * first.
     */
    @Override
    public void refresh() {
        super.refresh();
        percentTableEditor.refresh();
    }

}
