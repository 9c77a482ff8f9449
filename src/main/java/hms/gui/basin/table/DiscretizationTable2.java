/*
 * Sets up renderers and editors for the discretization table when its structure changes, finding
 * columns by the same header texts that DiscretizationTableModel2 builds. The subbasin and file
 * columns share a label renderer, and a column that is not found is logged and skipped. The
 * connections column gets a right-aligned renderer and text editor, with no such guard.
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

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class DiscretizationTable2 extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(DiscretizationTable2.class.getName());

    public DiscretizationTable2(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        List<String> leftAligned = new ArrayList<>(Arrays.asList(
                Messages.getText("Global_Discretization_Subbasin"),
                Messages.getText("Global_Discretization_File")));

        AlignedCellRenderer labelRenderer = new AlignedCellRenderer();
        labelRenderer.setEditableOnly(true);
        leftAligned.forEach(cn -> {
            try {
                getColumn(cn).setCellRenderer(labelRenderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Connections column is set up as a text field with a right-aligned cell renderer
        List<String> values = new ArrayList<>(Collections.singletonList(Messages.getText("Global_Unstructured_Connections")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        values.forEach(cn -> {
            TableColumn col = getColumn(cn);
            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(JTextField.RIGHT);
            col.setCellEditor(new ComponentCellEditor(editor));
            col.setCellRenderer(renderer);
        });

        // Widths are fitted after all renderers are in place.
        TableUtils.fitColumnWidths(this);
    }

    /**
     * Delegates to the base refresh with no extra work.
     */
    @Override
    public void refresh() {
        super.refresh();
    }
}
