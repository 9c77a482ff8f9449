/*
 * Configures the Snyder table's columns whenever its structure changes. It sets the tab title,
 * gives the subbasin and method columns a shared renderer, and gives the lag-time and
 * peaking-coefficient columns a right-aligned text editor each and a shared right-aligned
 * renderer. It then installs a method combo box as the method column's editor and finally fits the
 * column widths.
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

public class SnyderPanel extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(SnyderPanel.class.getName());

    SnyderPanel(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        this.setName(Messages.getText("Global_Snyder_Tab1"));

        // Construct and install a shared renderer for the subbasin and method columns.

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        List.of(SnyderTableModel2.subbasinColumn, SnyderTableModel2.methodColumn).forEach(c -> {
            // getColumn throws IllegalArgumentException for an unknown title; the error is logged
            // and the remaining columns are still processed.
            try {
                this.getColumn(c).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Construct and install editors and a shared renderer for the lag time and peaking coefficient columns.

        AlignedCellRenderer quantityRenderer = new AlignedCellRenderer();
        quantityRenderer.setEditableOnly(true);
        quantityRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        List.of(Messages.getText("Global_Snyder_LagTime"), Messages.getText("Global_Snyder_PeakingCoefficient")).forEach(c -> {
            // No catch here, so a missing lag-time or peaking-coefficient column aborts the rest
            // of the setup.
            final TableColumn column = this.getColumn(c);
            // Editor
            final AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            // Renderer
            column.setCellRenderer(quantityRenderer);
        });
        // Editor for the method column.

        SnyderMethodCombo methodEditor = new SnyderMethodCombo();
        getColumn(SnyderTableModel2.methodColumn).setCellEditor(new ComponentCellEditor(methodEditor));

        // Run last, after every editor and renderer is installed.
        TableUtils.fitColumnWidths(this);
    }
}
