/*
 * Table model for the discretization table, with one DiscretizationModel per row: column 0 shows
 * the subbasin name and column 1 its file path. Reads, edits and modified checks all go to the row
 * object, and only the path column accepts edits.
 */
package hms.gui.basin.table;

import hms.Messages;

import java.util.Collections;
import java.util.List;

public class DiscretizationTableModel extends BasinElementTableModel
{
    DiscretizationTableModel(ComputationBuilder context)
    {
        super(context);
        
        columnClasses = new Class[] { String.class, String.class };
        columnNames = new String[] {
                Messages.getText("Global_Discretization_Subbasin"),
                Messages.getText("Global_Discretization_File")};
    }

    @Override
    public List<String> getColumnNames()
    {
        // Returns an empty list, so this table exposes no attribute labels.
        return Collections.emptyList();
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        DiscretizationModel rowItem = (DiscretizationModel) items.get(row);
        if (1 == column)
        {
            // Column 1 edits go through setPathToFile, which ignores paths that do not exist;
            // edits to any other column are dropped.
            rowItem.setPathToFile((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        DiscretizationModel rowItem = (DiscretizationModel) items.get(row);
        if (0 == col)
        {
            return rowItem.getName();
        }

        if (1 == col)
        {
            return rowItem.getPathToFile();
        }

        return null;
    }

    @Override
    public boolean isCellModified(int row, int column)
    {
        DiscretizationModel item = (DiscretizationModel) items.get(row);
        if (0 == column)
        {
            return false;
        }
        else if (1 == column)
        {
            return item.isPathToFileModified();
        }
        else
        {
            // Only columns 0 and 1 have headers here; any higher index reports modified.
            return true;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column != 0;
    }
    

}
