package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.TimeAreaMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model class
 *
 */
public class ClarkTableModel extends ClarkBaseTableModel
{
    /**
     * Construct a new Clark table model.
     *
     * @param context context for the model
     */
    ClarkTableModel(ComputationBuilder context)
    {
        super(context);
    }

    /**
     * Gets the filter type for this panel, instances of this class do their variable filtering on these types.
     *
     * @return the filter type
     */
    @Override
    ClarkMethodType getClarkMethodType()
    {
        // Only elements whose method is VARIABLE are handled by this model.
        return ClarkMethodType.VARIABLE;
    }

    /**
     * Gets the column names.
     */
    @Override
    void reload()
    {
        // Unit system 1 gives US headers, and anything else gives SI. Only the index-excess header
        // differs. The order fixes indexes 0–8 used below.
        if(basinManager.getUnitSystem() == 1)
        {
            // English units
            columnNames = new String[] {
              SUBBASIN_TITLE,
              METHOD_TITLE,
              Messages.getString("Global_Clark_TC"),
              Messages.getString("Global_Clark_StorageK"),
              Messages.getString("Global_Clark_IndexExcess_US"),
              Messages.getString("Global_Clark_ConcentrationCurve"),
              Messages.getString("Global_Clark_StorageCurve"),
              TIME_AREA_TITLE,
              TIME_AREA_CURVE_TITLE };
        }
        else
        {
            // Metric units
            columnNames = new String[] {
                    SUBBASIN_TITLE,
                    METHOD_TITLE,
                    Messages.getString("Global_Clark_TC"),
                    Messages.getString("Global_Clark_StorageK"),
                    Messages.getString("Global_Clark_IndexExcess_SI"),
                    Messages.getString("Global_Clark_ConcentrationCurve"),
                    Messages.getString("Global_Clark_StorageCurve"),
                    TIME_AREA_TITLE,
                    TIME_AREA_CURVE_TITLE };
        }

        //All the columns can be String
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // The column arrays must be set before the superclass step runs.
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
        // TC and R are recalculated from the geometric parameter, and are the only keys
        // ClarkElement.setParameter accepts.
        return new ArrayList<>(Arrays.asList(ClarkParameter.TC.getLabel(false),
                                             ClarkParameter.R.getLabel(false)));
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
        // Column 0 has no setter, and indexes past 8 are ignored.
        ClarkElement subBasinData = (ClarkElement)items.get(row);

        if(1 == column)
        {
            subBasinData.setClarkMethod((String)value);
        }
        else if(2 == column)
        {
            subBasinData.setTimeOfConcentration((String)value);
        }
        else if(3 == column)
        {
            subBasinData.setStorageCoefficient((String)value);
        }
        else if(4 == column)
        {
            subBasinData.setIndexExcess((String)value);
        }
        else if(5 == column)
        {
            subBasinData.setConcentrationCurve((String)value);
        }
        else if(6 == column)
        {
            subBasinData.setStorageCurve((String)value);
        }
        else if(7 == column)
        {
            subBasinData.setTimeAreaMethod((String)value);
        }
        else if(8 == column)
        {
            subBasinData.setTimeAreaCurve((String)value);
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
        ClarkElement subBasinData = (ClarkElement)items.get(row);

        // The mapping must match the header order: 0 name, 1 method, 2 TC, 3 R, 4 index excess,
        // 5–6 curves, 7 rainfall, 8 rainfall curve.
        if(0 == column)
        {
            return subBasinData.getName();
        }
        else if(1 == column)
        {
            return subBasinData.getClarkMethod();
        }
        else if(2 == column)
        {
            return subBasinData.getTimeOfConcentration();
        }
        else if(3 == column)
        {
            return subBasinData.getStorageCoefficient();
        }
        else if(4 == column)
        {
            return subBasinData.getIndexExcess();
        }
        else if(5 == column)
        {
            return subBasinData.getConcentrationCurve();
        }
        else if(6 == column)
        {
            return subBasinData.getStorageCurve();
        }
        else if(7 == column)
        {
            return subBasinData.getTimeAreaMethod();
        }
        else if(8 == column)
        {
            return subBasinData.getTimeAreaCurve();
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
        ClarkElement subBasinData = (ClarkElement)items.get(row);

        if(0 == column)
        {
            return false;
        }
        else if(1 == column)
        {
            return subBasinData.isClarkMethodChanged();
        }
        else if(2 == column)
        {
            return subBasinData.isTimeOfConcentrationModified();
        }
        else if(3 == column)
        {
            return subBasinData.isStorageCoefficientModified();
        }
        else if(4 == column)
        {
            return subBasinData.isIndexExcessModified();
        }
        else if(5 == column)
        {
            return subBasinData.isConcentrationCurveModified();
        }
        else if(6 == column)
        {
            return subBasinData.isStorageCurveModified();
        }
        else if(7 == column)
        {
            return subBasinData.isTimeAreaMethodChanged();
        }
        else if(8 == column)
        {
            return subBasinData.isTimeAreaCurveChanged();
        }

        // An index outside 0–8 is reported as modified.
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
        //Allow editing all cells except the sub basin column
        if(columnIndex == 0)
        {
            return false;
        }
        else
        {
            // The rainfall label is converted back to an option to decide whether column 8 is
            // locked.
            TimeAreaMethod type = TimeAreaMethod.fromDisplayName(((ClarkElement)items.get(rowIndex)).getTimeAreaMethod());

            //The rainfall curve is locked while the rainfall option is the default
            return (columnIndex != 8) || !type.equals(TimeAreaMethod.DEFAULT);
        }
    }
}
