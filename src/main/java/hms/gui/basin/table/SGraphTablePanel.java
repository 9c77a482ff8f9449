/*
 * Configures the lag-graph table's columns whenever its structure changes. It sets the tab title,
 * gives the subbasin, method and table columns a shared renderer, and gives the lag column a
 * right-aligned text editor and renderer. It then fits column widths and installs a table chooser
 * and a combo box as editors for the table and method columns. refresh additionally reloads the
 * table chooser, which onStructureChanged must already have created.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.PercentTableChooser;
import hms.gui.choice.QuantityComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SGraphTablePanel extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(SGraphTablePanel.class.getName());

    private PercentTableChooser lagEditor;

    public SGraphTablePanel(MethodBuilder parentFrame) {
        super(parentFrame);
    }


    @Override
    void onStructureChanged() {
        this.setName(Messages.getText("Global_SGraph_Tab1"));

        // Construct and install a shared renderer for the subbasin, method and table columns.

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        List.of(SGraphTableModel2.subbasinColumn, SGraphTableModel2.methodColumn, SGraphTableModel2.tableColumn).forEach(c -> {
            // getColumn throws IllegalArgumentException when no column has the given title; it is
            // logged and the loop carries on with the next column.
            try {
                this.getColumn(c).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Construct and install editors and a shared renderer for the lag column.

        AlignedCellRenderer quantityRenderer = new AlignedCellRenderer();
        quantityRenderer.setEditableOnly(true);
        quantityRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        List.of(Messages.getText("Global_SGraph_Lag")).forEach(c -> {
            // Unlike the loop above, this lookup has no catch, so a missing lag column ends
            // onStructureChanged with the exception.
            final TableColumn column = this.getColumn(c);
            // Editor
            final AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            // Renderer
            column.setCellRenderer(quantityRenderer);
        });

        // Widths are fitted before the table and method editors are installed.
        TableUtils.fitColumnWidths(this);

        // Construct and install editors for the table and method columns.

        lagEditor = new PercentTableChooser();
        getColumn(SGraphTableModel2.tableColumn).setCellEditor(new ComponentCellEditor(lagEditor));
        QuantityComboBox methodEditor = new QuantityComboBox();
        getColumn(SGraphTableModel2.methodColumn).setCellEditor(new ComponentCellEditor(methodEditor));
    }

    /**
     * Update the set of tables displayed by the tables editor.
     */
    @Override
    public void refresh() {
        super.refresh();
        // lagEditor is assigned only in onStructureChanged, so that method must have run before
        // refresh is called.
        lagEditor.refresh();
    }
}
