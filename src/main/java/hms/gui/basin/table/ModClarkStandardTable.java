/*
 * Configures the standard Modified Clark parameter table whenever its structure changes. The
 * subbasin and method columns get an editable-only renderer, while time of concentration and
 * storage coefficient get right-aligned text editors and a shared right-aligned renderer. The
 * columns are then sized, and the method column gets a method choice editor.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.ModClarkMethodEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * ModClarkStandardTable - standard Modified Clark parameter table
 */
public class ModClarkStandardTable extends BaseTablePanel
{
    private static final Logger LOGGER = Logger.getLogger(ModClarkStandardTable.class.getName());
    /**
     * tab constructor for the table
     *
     * @param parent the table frame that is the parent container
     */
    public ModClarkStandardTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        setName(Messages.getString("Global_ModClark_Tab_Standard"));

        List<String> columnsWithRenderer = List.of(Messages.getString("Global_ModClark_Subbasin"), Messages.getString("Global_ModClark_Method"));
        var centerRenderer = new AlignedCellRenderer();
        centerRenderer.setEditableOnly(true);
        // A missing subbasin or method column is logged at SEVERE and skipped, so one absent
        // header does not stop the rest of the setup.
        columnsWithRenderer.forEach(c -> {
            try {
                var column = getColumn(c);
                column.setCellRenderer(centerRenderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE,e, e::getMessage);
            }
        });

        List<String> editorColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ModClark_TC"),
                Messages.getString("Global_ModClark_StorageK")));
        var rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Here getColumn is not wrapped in a try, so an absent header propagates
        // IllegalArgumentException out of onStructureChanged.
        editorColumns.forEach(c -> {
            TableColumn column = getColumn(c);
            var editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(rightRenderer);
        });

        TableUtils.fitColumnWidths(this);
        var methodCombo = new ModClarkMethodEditor();
        // This editor is installed after the widths are fitted; the method column keeps the
        // editable-only renderer set above and edits through the combo.
        getColumn(Messages.getString("Global_ModClark_Method")).setCellEditor(new ComponentCellEditor(methodCombo));


    }
}
