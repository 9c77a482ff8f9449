/*
 * Sets up the renderers and editors of the monthly constant table each time its structure changes.
 * The subbasin column gets an editable-only renderer. Each month column gets a right-aligned
 * renderer shared by all twelve columns, plus its own right-aligned text field wrapped in a
 * ComponentCellEditor. Columns are found by header text, so the strings built here must match the
 * headers the table model produces for the same unit system. Column widths are fitted once all
 * columns are set up.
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

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class ConstantMonthlyView extends BaseTablePanel {

    private static final Logger logger = Logger.getLogger(ConstantMonthlyView.class.getName());

    public ConstantMonthlyView(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {

        //subbasin column renderer
        List<String> subbasinNames = new ArrayList<>(Collections.singletonList(Messages.getText("Global_ConstantMonthly_Subbasin")));
        AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
        subbasinRenderer.setEditableOnly(true);
        // A header that cannot be found is logged at SEVERE and skipped, so the remaining setup
        // still runs.
        subbasinNames.forEach((String name)->{
            try {
                TableColumn c = getColumn(name);
                c.setCellRenderer(subbasinRenderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        //month column editors and renderers
        List<String> monthNames;
        // Unit system 1 selects the English-unit keys and any other value the SI keys, matching
        // the choice made in ConstantMonthlyTableModel.reload.
        if(basin.getUnitSystem()==1){
            monthNames = new ArrayList<>(Arrays.asList(
                    Messages.getText("Global_ConstantMonthly_Jan_En"),
                    Messages.getText("Global_ConstantMonthly_Feb_En"),
                    Messages.getText("Global_ConstantMonthly_March_En"),
                    Messages.getText("Global_ConstantMonthly_April_En"),
                    Messages.getText("Global_ConstantMonthly_May_En"),
                    Messages.getText("Global_ConstantMonthly_June_En"),
                    Messages.getText("Global_ConstantMonthly_July_En"),
                    Messages.getText("Global_ConstantMonthly_Aug_En"),
                    Messages.getText("Global_ConstantMonthly_Sep_En"),
                    Messages.getText("Global_ConstantMonthly_Oct_En"),
                    Messages.getText("Global_ConstantMonthly_Nov_En"),
                    Messages.getText("Global_ConstantMonthly_Dec_En"))
            );
        }else{
            monthNames = new ArrayList<>(Arrays.asList(
                    Messages.getText("Global_ConstantMonthly_Jan_SI"),
                    Messages.getText("Global_ConstantMonthly_Feb_SI"),
                    Messages.getText("Global_ConstantMonthly_March_SI"),
                    Messages.getText("Global_ConstantMonthly_April_SI"),
                    Messages.getText("Global_ConstantMonthly_May_SI"),
                    Messages.getText("Global_ConstantMonthly_June_SI"),
                    Messages.getText("Global_ConstantMonthly_July_SI"),
                    Messages.getText("Global_ConstantMonthly_Aug_SI"),
                    Messages.getText("Global_ConstantMonthly_Sep_SI"),
                    Messages.getText("Global_ConstantMonthly_Oct_SI"),
                    Messages.getText("Global_ConstantMonthly_Nov_SI"),
                    Messages.getText("Global_ConstantMonthly_Dec_SI"))
            );
        }

        // One renderer instance is shared by all twelve month columns.
        AlignedCellRenderer monthRenderer = new AlignedCellRenderer();
        monthRenderer.setEditableOnly(true);
        monthRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        monthNames.forEach((String name)->{
            // Unlike the subbasin loop, this lookup has no catch, so an IllegalArgumentException
            // from getColumn ends the loop and leaves later month columns and the width fitting
            // undone.
            TableColumn c = getColumn(name);

            // Each column gets a new text field, so no editor component is shared between columns.
            AlignedTextField monthEditor = new AlignedTextField();
            monthEditor.setHorizontalAlignment(SwingConstants.RIGHT);

            c.setCellEditor(new ComponentCellEditor(monthEditor));
            c.setCellRenderer(monthRenderer);
        });
        
        // Runs after every renderer and editor has been assigned.
        TableUtils.fitColumnWidths(this);
    }
}
