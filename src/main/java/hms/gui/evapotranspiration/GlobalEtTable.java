/*
 * Configures the columns of the monthly evapotranspiration table. The sub-basin column gets an
 * aligned renderer, and 24 monthly columns get right-aligned renderers and text-field editors; the
 * monthly columns alternate a rate and a coefficient for each month from January to December.
 * Columns are found by their localized header text, so the message keys used here must match the
 * headers the table was built with.
 */
package hms.gui.evapotranspiration;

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

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A table showing the monthly rates and coefficients for each sub-basin.
 * 
 */
public class GlobalEtTable extends EtTableView {

    /**
     * Used only to report a sub-basin column that cannot be found by its header.
     */
    private final static Logger logger = Logger.getLogger(GlobalEtTable.class.getName());

    /**
     * Created by EvapCalculatorBuilder for the MONTHLY_EVAP method.
     */
    public GlobalEtTable(EvapCalculatorBuilder builder) {
        super(builder);
    }

    @Override
    void configureColumns() {
        // Only the sub-basin header is listed; it is kept in a list so the same lookup-and-log
        // loop applies to each name in it.
        List<String> centered = new ArrayList<>(Collections.singletonList(Messages.getString("GlobalET_Subbasin")));

        AlignedCellRenderer centerRenderer = new AlignedCellRenderer();
        centerRenderer.setEditableOnly(true);

        centered.forEach(n -> {
            try {
                // JTable.getColumn throws IllegalArgumentException when no column has this header;
                // the error is logged and the loop moves on, leaving that column with its default
                // renderer.
                getColumn(n).setCellRenderer(centerRenderer);
            } catch (IllegalArgumentException e) {
                // The supplier form builds the message from the exception only when SEVERE records
                // are logged.
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> numeric;

        // A unit system of 1 selects the USC rate headers and any other value selects SI; the
        // coefficient headers are the same in both lists.
        if (meteorology.getUnitSystem() == 1) {
            // The 24 headers are in column order: each month's rate followed by its coefficient,
            // January first.
            numeric = new ArrayList<>(Arrays.asList(Messages.getString("GlobalET_Jan_Rate_USC"),
                    Messages.getString("GlobalET_Jan_Co"),
                    Messages.getString("GlobalET_Feb_Rate_USC"),
                    Messages.getString("GlobalET_Feb_Co"),
                    Messages.getString("GlobalET_Mar_Rate_USC"),
                    Messages.getString("GlobalET_Mar_Co"),
                    Messages.getString("GlobalET_Apr_Rate_USC"),
                    Messages.getString("GlobalET_Apr_Co"),
                    Messages.getString("GlobalET_May_Rate_USC"),
                    Messages.getString("GlobalET_May_Co"),
                    Messages.getString("GlobalET_Jun_Rate_USC"),
                    Messages.getString("GlobalET_Jun_Co"),
                    Messages.getString("GlobalET_Jul_Rate_USC"),
                    Messages.getString("GlobalET_Jul_Co"),
                    Messages.getString("GlobalET_Aug_Rate_USC"),
                    Messages.getString("GlobalET_Aug_Co"),
                    Messages.getString("GlobalET_Sep_Rate_USC"),
                    Messages.getString("GlobalET_Sep_Co"),
                    Messages.getString("GlobalET_Oct_Rate_USC"),
                    Messages.getString("GlobalET_Oct_Co"),
                    Messages.getString("GlobalET_Nov_Rate_USC"),
                    Messages.getString("GlobalET_Nov_Co"),
                    Messages.getString("GlobalET_Dec_Rate_USC"),
                    Messages.getString("GlobalET_Dec_Co")));
        } else {
            numeric = new ArrayList<>(Arrays.asList(Messages.getString("GlobalET_Jan_Rate_SI"),
                    Messages.getString("GlobalET_Jan_Co"),
                    Messages.getString("GlobalET_Feb_Rate_SI"),
                    Messages.getString("GlobalET_Feb_Co"),
                    Messages.getString("GlobalET_Mar_Rate_SI"),
                    Messages.getString("GlobalET_Mar_Co"),
                    Messages.getString("GlobalET_Apr_Rate_SI"),
                    Messages.getString("GlobalET_Apr_Co"),
                    Messages.getString("GlobalET_May_Rate_SI"),
                    Messages.getString("GlobalET_May_Co"),
                    Messages.getString("GlobalET_Jun_Rate_SI"),
                    Messages.getString("GlobalET_Jun_Co"),
                    Messages.getString("GlobalET_Jul_Rate_SI"),
                    Messages.getString("GlobalET_Jul_Co"),
                    Messages.getString("GlobalET_Aug_Rate_SI"),
                    Messages.getString("GlobalET_Aug_Co"),
                    Messages.getString("GlobalET_Sep_Rate_SI"),
                    Messages.getString("GlobalET_Sep_Co"),
                    Messages.getString("GlobalET_Oct_Rate_SI"),
                    Messages.getString("GlobalET_Oct_Co"),
                    Messages.getString("GlobalET_Nov_Rate_SI"),
                    Messages.getString("GlobalET_Nov_Co"),
                    Messages.getString("GlobalET_Dec_Rate_SI"),
                    Messages.getString("GlobalET_Dec_Co")));
        }

        // One renderer instance is shared by every numeric column.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        numeric.forEach(n -> {
            // Unlike the sub-basin lookup, this lookup is not caught, so a header missing from the
            // table throws IllegalArgumentException out of this method.
            TableColumn column = getColumn(n);
            // A new text field is made for each column, so no two column editors share a
            // component.
            AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            column.setCellRenderer(renderer);
        });
        // Widths are fitted only after every renderer and editor has been set.
        TableUtils.fitColumnWidths(this);
    }
}
