/*
 * Configures the simple-surface table's columns each time the table structure changes. The
 * subbasin column gets an editable-only renderer. The method, percent, depth and capacity columns
 * get right-aligned text editors and a shared renderer, and then the columns are fitted to width.
 * Finally the method column's editor is replaced by a SurfaceMethodList. Columns are found by
 * localized header, so these must match SimpleSurfaceTableModel.reload for the same unit system.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.SurfaceMethodList;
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

public class SimpleSurfaceTable2 extends BaseTablePanel {
    private final static Logger logger = Logger.getLogger(SimpleSurfaceTable2.class.getName());

    SimpleSurfaceTable2(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        // Only the subbasin lookup is guarded; a missing header is logged at SEVERE and skipped.
        List<String> columnNames = new ArrayList<>(Collections.singletonList(Messages.getString("Global_SimpleSurface_Subbasin")));
        final AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columnNames.forEach(name -> {
            try {
                TableColumn column = getColumn(name);
                column.setCellRenderer(renderer);
            } catch (IllegalArgumentException argumentException) {
                logger.log(Level.SEVERE, argumentException, argumentException::getMessage);
            }
        });

        List<String> names;

        // unit system 1 uses the English unit labels, anything else the SI labels
        if (basin.getUnitSystem() == 1) {
            // The four value headers in the model's column order 1 to 4. The loop below has no
            // catch, so each must resolve to a column.
            names = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_SimpleSurface_InitialSurfaceMethod"),
                    Messages.getString("Global_SimpleSurface_InitialSurfacePercent"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceDepth_En"),
                    Messages.getString("Global_SimpleSurface_SurfaceStore_En")
            ));
        } else {
            names = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_SimpleSurface_InitialSurfaceMethod"),
                    Messages.getString("Global_SimpleSurface_InitialSurfacePercent"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceDepth_SI"),
                    Messages.getString("Global_SimpleSurface_SurfaceStore_SI")
            ));
        }
        // A single right-aligned renderer shared by the four columns; each column gets its own
        // text field editor.
        final AlignedCellRenderer alignedCellRenderer = new AlignedCellRenderer();
        alignedCellRenderer.setEditableOnly(true);
        alignedCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        names.forEach(name -> {
            TableColumn tableColumn = getColumn(name);
            final AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            ComponentCellEditor cellEditor = new ComponentCellEditor(alignedTextField);
            tableColumn.setCellEditor(cellEditor);
            tableColumn.setCellRenderer(alignedCellRenderer);
        });
        TableUtils.fitColumnWidths(this);

        // Assigned after the loop, so it replaces the text editor that column 1 received there.
        final SurfaceMethodList xBox = new SurfaceMethodList();
        final TableColumn method = getColumn(Messages.getString("Global_SimpleSurface_InitialSurfaceMethod"));
        method.setCellEditor(new ComponentCellEditor(xBox));
    }
}
