/*
 * Sets up cell renderers and editors for the soil moisture parameter table whenever its structure
 * changes. The subbasin column gets a left-aligned renderer. The fourteen parameter columns, found
 * by their header titles, get a shared right-aligned renderer and each its own right-aligned text
 * field editor, after which column widths are fitted. The titles are chosen by the same unit test
 * as in SmaTableModel, so both sides must produce identical text for the lookup to succeed.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * App view (component) for a basin Soil Moisture and Accounting Parameters Table
 */
public class SmaTablePanel extends BaseTablePanel {
    private static final Logger LOGGER = Logger.getLogger(SmaTablePanel.class.getName());

    /**
     * App view (component) for a basin Soil Moisture and Accounting Parameters Table
     *
     * @param basin basin to bind to the view.
     */
    public SmaTablePanel(MethodBuilder basin) {
        super(basin);
    }

    @Override
    void onStructureChanged() {
        // Only the subbasin title needs the left renderer here.
        var item = new ArrayList<>(Collections.singletonList(Messages.getText("Global_Sma_Subbasin")));
        final var leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);
        item.forEach(s ->
        {
            try {
                final var column = getColumn(s); // This may throw IllegalArgumentException if identifier does not exist
                column.setCellRenderer(leftRenderer);
            } catch (IllegalArgumentException exception) {
                // A missing subbasin column is logged at SEVERE and the method goes on to the
                // parameter columns.
                LOGGER.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        // Unit-free titles such as the initial storages, impervious and both coefficients are the
        // same in both lists; only eight differ by the En or SI suffix.
        final ArrayList<String> strings;
        // 1 selects the English unit column titles
        if (basin.getUnitSystem() == 1) {
            // Lookup is by title, so the order of this list does not affect which column is
            // configured.
            strings = new ArrayList<> (Arrays.asList(Messages.getText("Global_Sma_InitialSoil"),
                    Messages.getText("Global_Sma_InitialGW1"),
                    Messages.getText("Global_Sma_InitialGW2"),
                    Messages.getText("Global_Sma_Infiltration_En"),
                    Messages.getText("Global_Sma_Impervious"),
                    Messages.getText("Global_Sma_SoilStore_En"),
                    Messages.getText("Global_Sma_TensionStore_En"),
                    Messages.getText("Global_Sma_SoilPerc_En"),
                    Messages.getText("Global_Sma_GW1Store_En"),
                    Messages.getText("Global_Sma_GW1Perc_En"),
                    Messages.getText("Global_Sma_GW1Coeff"),
                    Messages.getText("Global_Sma_GW2Store_En"),
                    Messages.getText("Global_Sma_GW2Perc_En"),
                    Messages.getText("Global_Sma_GW2Coeff"))
            );
        }
        else {
            // Any unit value other than 1 takes the SI titles, as SmaTableModel.reload does.
            strings = new ArrayList<> (Arrays.asList(Messages.getText("Global_Sma_InitialSoil"),
                    Messages.getText("Global_Sma_InitialGW1"),
                    Messages.getText("Global_Sma_InitialGW2"),
                    Messages.getText("Global_Sma_Infiltration_SI"),
                    Messages.getText("Global_Sma_Impervious"),
                    Messages.getText("Global_Sma_SoilStore_SI"),
                    Messages.getText("Global_Sma_TensionStore_SI"),
                    Messages.getText("Global_Sma_SoilPerc_SI"),
                    Messages.getText("Global_Sma_GW1Store_SI"),
                    Messages.getText("Global_Sma_GW1Perc_SI"),
                    Messages.getText("Global_Sma_GW1Coeff"),
                    Messages.getText("Global_Sma_GW2Store_SI"),
                    Messages.getText("Global_Sma_GW2Perc_SI"),
                    Messages.getText("Global_Sma_GW2Coeff"))
            );
        }

        final var rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // These lookups are not caught, so a title that no column carries ends the method with
        // getColumn's exception before widths are fitted.
        strings.forEach(s ->
        {
            final TableColumn column = getColumn(s);
            // A new text field per column; only the renderer is shared.
            final AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(alignedTextField));
            column.setCellRenderer(rightRenderer);
        });
        // Runs after all renderers and editors are set.
        TableUtils.fitColumnWidths(this);
    }
}
