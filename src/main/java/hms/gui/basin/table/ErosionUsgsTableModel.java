package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.sediment.UsgsParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model class
 *
 */
public class ErosionUsgsTableModel extends BasinTableModel
{
    /**
     * Construct a new ErosionUsgsTableModel object.
     */
    ErosionUsgsTableModel(ComputationBuilder context)
    {
        super(context);
    }

    /**
     * Gets the column names.
     */
    @Override
    public void reload()
    {
        // Unit system 1 gives the English-unit headers; any other value gives SI. The header order
        // fixes the column indexes used by setValueAt, getValueAt and isModified.
        if(basinManager.getUnitSystem() == 1)
        {
            columnNames = new String[]{Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
                                       Messages.getString("Global_ErosionUsgs_LT_Relief_En"),
                                       Messages.getString("Global_ErosionUsgs_LT_BurnDate"),
                                       Messages.getString("Global_ErosionUsgs_LT_BurnArea_En"),
                                       Messages.getString("Global_ErosionUsgs_LT_Threshold_En"),
                                       Messages.getString("Global_ErosionUsgs_LT_DistributionExponent"),
                                       Messages.getString("Global_ErosionUsgs_LT_GradationCurve")};
        }
        else
        {
            columnNames = new String[]{Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
                                       Messages.getString("Global_ErosionUsgs_LT_Relief_SI"),
                                       Messages.getString("Global_ErosionUsgs_LT_BurnDate"),
                                       Messages.getString("Global_ErosionUsgs_LT_BurnArea_SI"),
                                       Messages.getString("Global_ErosionUsgs_LT_Threshold_SI"),
                                       Messages.getString("Global_ErosionUsgs_LT_DistributionExponent"),
                                       Messages.getString("Global_ErosionUsgs_LT_GradationCurve")};
        }

        //All the columns can be String
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // The column arrays are filled before the superclass step runs, which may read them.
        super.reload();
    }

    /**
     * Get a list of column that depend on a geometric parameter. These column types will require calculation when the geometric parameter is set.
     *
     * @return a list of column that depend on the geometric parameter
     */
    @Override
    public List<String> getColumnNames()
    {
        // Relief and total burn area are the columns recalculated when the geometric parameter is
        // set.
        return new ArrayList<>(Arrays.asList(UsgsParameter.RELIEF.toString(), UsgsParameter.TOTAL_BURN_AREA.toString()));
    }

    /**
     * Set a value of an element of the table
     *
     * @param value  : value of the element
     * @param row    : row index of the element in the table
     * @param column : column index of the element in the table
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Column 0, the subbasin name, has no setter, so writes to it are ignored, as are writes
        // to columns past 6.
        ErosionElement subBasinData = (ErosionElement)items.get(row);

        if(1 == column)
        {
            subBasinData.setWatershedRelief((String)value);
        }
        else if(2 == column)
        {
            subBasinData.setBurnDate((String)value);
        }
        else if(3 == column)
        {
            subBasinData.setTotalBurnArea((String)value);
        }
        else if(4 == column)
        {
            subBasinData.setFlowRateThreshold((String)value);
        }
        else if(5 == column)
        {
            subBasinData.setConcentrationExponent((String)value);
        }
        else if(6 == column)
        {
            subBasinData.setGradationCurveName((String)value);
        }
    }

    /**
     * Get a parameter of a table element
     *
     * @param row    : row index of the element in the table
     * @param column : column index of the element in the table
     *
     * @return a parameter of a table element or null
     */
    @Override
    public Object getValueAt(int row, int column)
    {
        ErosionElement subBasinData = (ErosionElement)items.get(row);

        // The index-to-field mapping must match the header order in initColumns: 0 name, 1 relief,
        // 2 burn date, 3 burn area, 4 threshold, 5 exponent, 6 gradation curve.
        if(0 == column)
        {
            return subBasinData.getName();
        }
        else if(1 == column)
        {
            return subBasinData.getWatershedRelief();
        }
        else if(2 == column)
        {
            return subBasinData.getBurnDate();
        }
        else if(3 == column)
        {
            return subBasinData.getTotalBurnArea();
        }
        else if(4 == column)
        {
            return subBasinData.getFlowRateThreshold();
        }
        else if(5 == column)
        {
            return subBasinData.getConcentrationExponent();
        }
        else if(6 == column)
        {
            return subBasinData.getGradationCurveName();
        }

        return null;
    }

    /**
     * Check if the parameter column is in modified state or not
     *
     * @param row    : row index of the element in the table
     * @param column : column index of the element in the table
     *
     * @return true if the parameter column is in modified state - false otherwise
     */
    @Override public boolean isCellModified(int row, int column)
    {
        ErosionElement subBasinData = (ErosionElement)items.get(row);

        // The subbasin name is never shown as modified.
        if(0 == column)
        {
            return false;
        }
        else if(1 == column)
        {
            return subBasinData.isWatershedReliefChanged();
        }
        else if(2 == column)
        {
            return subBasinData.isBurnDateChanged();
        }
        else if(3 == column)
        {
            return subBasinData.isTotalBurnAreaChanged();
        }
        else if(4 == column)
        {
            return subBasinData.isFlowRateThresholdChanged();
        }
        else if(5 == column)
        {
            return subBasinData.isConcentrationExponentChanged();
        }
        else if(6 == column)
        {
            return subBasinData.isGradationCurveNameChanged();
        }

        // An index outside 0–6 is reported as modified.
        return true;
    }

    /**
     * return true if the given cell is editable, false otherwise
     *
     * @param rowIndex    row index of the cell
     * @param columnIndex column index of the cell
     *
     * @return return true if the given cell is editable, false otherwise
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        //sub basin column is always not editable
        return columnIndex != 0;
    }
}
