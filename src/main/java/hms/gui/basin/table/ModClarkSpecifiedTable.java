package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ModClarkSpecifiedTable - editable table of specified Modified Clark parameters
 */
public class ModClarkSpecifiedTable extends BasinTableModel4
{
    /**
     * Constructor
     * @param context the table context for this table
     */
    ModClarkSpecifiedTable(ComputationBuilder context)
    {
        super(context);
    }

    @Override
    ClarkMethodType getClarkMethodType()
    {
        // This table only lists rows that use the SPECIFIED Clark method.
        return  ClarkMethodType.SPECIFIED;
    }

    @Override
    void reload()
    {
        // Header order fixes the indices: 0 name, 1 method, 2 TC, 3 storage coefficient.
        columnNames = new String[]{Messages.getString("Global_ModClark_Subbasin"),Messages.getString("Global_ModClark_Method"),
                Messages.getString("Global_ModClark_TC"),Messages.getString("Global_ModClark_StorageK") };

        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Names and classes must be set before the base setup runs.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Keys come from ClarkParameter, while ModClarkRow.setParameter compares against
        // ModClarkParameter keys.
        return new ArrayList<>(Arrays.asList(
                ClarkParameter.TC.getLabel(false),
                ClarkParameter.R.getLabel(false)));
    }

    /**
     * Set value of cell
     */
    @Override
    public void setValueAt(Object object, int row, int col)
    {
        // Column 0 writes are ignored because that column is not editable.
        ModClarkRow element = (ModClarkRow) items.get(row);
        if(1 == col)
            element.setClarkMethod((String) object);
        else if(2 == col)
            element.setTimeOfConcentration((String) object);
        else if(3 == col)
            element.setStorageCoefficient((String) object);
    }

    /**
     * Get the value at the specified row and column
     * @param row         row to get value from
     * @param col         column to get value from
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        ModClarkRow element = (ModClarkRow) items.get(row);
        if(0 == col)
            return element.getName();
        if(1 == col)
            return element.getClarkMethod();
        if(2 == col)
            return element.getTimeOfConcentration();
        if(3 == col)
            return element.getStorageCoefficient();
        return null;
    }

    @Override
    public boolean isCellModified(int row, int col) {
        ModClarkRow element = (ModClarkRow) items.get(row);
        if (0 == col)
            return false;
        if(1 == col)
            return element.isClarkMethodModified();
        if (2 == col)
            return element.isTimeOfConcentrationChanged();
        if (3 == col)
            return element.isStorageCoefficientChanged();
        // A column outside 0-3 reports as overridden.
        return true; // should never arrive here
    }

    /**
     *  Return boolean indicating if specified cell is editable
     *
     * @param   row         row to get value from
     * @param   col         column to get value from
     * @return  boolean indicating if specified cell is editable
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Every column except the name is editable, including method.
        return col != 0 ;
    }

}
