package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.InfiltrationType;

import java.util.Arrays;

/**
 * Adds initial rate (column 4) and percent gage (column 5) for rows that are ReservoirParamsEditor.
 * Other rows and lower columns are handled by the base class.
 */
public class SimpleSurfaceTable extends SurfaceTableModel {

    /**
     * Constructor
     * @param context the table context for this table
     */
    SimpleSurfaceTable(ComputationBuilder context)
    {
        super(context);
    }

    @Override
    InfiltrationType getMethodType() {
        return InfiltrationType.TIME_SERIES;
    }

    @Override
    void prepareRows()
    {
        // Unit system 1 uses the _En headers. The order must keep initial rate at index 4 and
        // percent gage at index 5, because the accessors below depend on it.
        if (basinManager.getUnitSystem() == 1) {
            columnNames =
                    new String[]{
                            Messages.getString("Global_DynamicSurface_Subbasin"), // Subbasin name
                            Messages.getString("Global_DynamicSurface_InitialSurface"), // initial surface (percent)
                            Messages.getString("Global_DynamicSurface_SurfaceStore_En"), // surface storage
                            Messages.getString("USD_InfiltrationMethod_L"), // infiltration method
                            Messages.getString("Global_DynamicSurface_InitialRate_En"), // initial rate
                            Messages.getString("Global_DynamicSurface_PercentGage") // surface percent gage
                    };
        }
        else {
            columnNames =
                    new String[]{
                            Messages.getString("Global_DynamicSurface_Subbasin"), // Subbasin name
                            Messages.getString("Global_DynamicSurface_InitialSurface"), // initial surface (percent)
                            Messages.getString("Global_DynamicSurface_SurfaceStore_SI"), // surface storage
                            Messages.getString("USD_InfiltrationMethod_L"), // infiltration method
                            Messages.getString("Global_DynamicSurface_InitialRate_SI"), // initial rate
                            Messages.getString("Global_DynamicSurface_PercentGage") // surface percent gage
                    };
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    /**
     * Return boolean indicating whether a particular field has been overridden
     * @param row row to check
     * @param column column to check
     * @return boolean indicating whether a particular field has been overridden
     */
    @Override
    public boolean isCellModified(int row, int column) {
        // Surface rows at column 6 and beyond fall through to the base class as well.
        if(isSurfaceRow(row, column)) {
            ReservoirParamsEditor element = (ReservoirParamsEditor) items.get(row);
            if(4 == column)
                return element.isInitialRateChanged();
            if(5 == column)
                return element.isPercentGageChanged();
        }
        return super.isCellModified(row, column);
    }

    /**
     * Get the value at the specified position
     * @param row         row to get value from
     * @param column      column to get value from
     * @return            value of the specified cell
     */
    @Override
    public Object getValueAt(int row, int column)
    {
        if(isSurfaceRow(row, column)) {
            ReservoirParamsEditor element = (ReservoirParamsEditor) items.get(row);
            if(4 == column)
                return element.getInitialRate();
            if(5 == column)
                return element.getPercentGage();
        }
        return super.getValueAt(row, column);
    }

    /**
     * Set value of cell
     * @param value      new value of cell
     * @param row        row to set value in
     * @param column     column to set value in
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // For surface rows, columns other than 4 and 5 are ignored here and never passed to the
        // base class.
        if(isSurfaceRow(row, column)) {
            ReservoirParamsEditor element = (ReservoirParamsEditor) items.get(row);
            if(4 == column)
                element.setInitialRate((String) value);
            else if(5 == column)
                element.setPercentGage((String) value);
        }
        else
            super.setValueAt(value, row, column);
    }

    /**
     * Get boolean indicating whether the row, column pair references surface data
     *
     */
    private boolean isSurfaceRow(int row, int column)
    {
        // True only for columns 4 and up on a row of ReservoirParamsEditor type.
        return (column >= 4 && items.get(row) instanceof ReservoirParamsEditor);
    }

}
