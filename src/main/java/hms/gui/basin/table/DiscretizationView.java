/*
 * Panel for the discretization table; each time the table structure changes, it reapplies cell
 * renderers to both columns and refits the column widths.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscretizationView extends BaseTablePanel
{
    private final static Logger logger = Logger.getLogger(DiscretizationView.class.getName());

    public DiscretizationView(MethodBuilder framework)
    {
        super(framework);
    }
    
    @Override
    void onStructureChanged()
    {
    	/*set column properties of subbasin columns*/
        List<String> nonAlignedColumnModels = new ArrayList<>(
                Arrays.asList(Messages.getText("Global_Discretization_Subbasin"), 
                        Messages.getText("Global_Discretization_File")));
        // One editable-only renderer instance is shared by both columns.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        
        nonAlignedColumnModels.forEach(column ->
        {
            // Columns are found by their localized header text. A header missing from the table
            // raises IllegalArgumentException, which is logged so the other column is still set up
            // and widths are still fitted.
            try
            {
                getColumn(column).setCellRenderer(renderer);
            }
            catch(IllegalArgumentException e)
            {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });
        
        TableUtils.fitColumnWidths(this);
    }

    @Override
    public void refresh()
    {
        super.refresh();
    }
          
}
