/*
 * Table model for per-subbasin snow and soil energy-balance parameters, backed by
 * SnowSoilParameters rows in items. reload picks unit-specific header labels, declares every
 * column as String, then hands over to the base class. getValueAt, setValueAt and isCellModified
 * map the same fifteen column indexes to the row's getters, setters and modified flags, with
 * column 0 as the subbasin name. isCellEditable ties the decay coefficient and pattern columns to
 * the row's current decay coefficient method, so an edit to column 8 changes what can be edited in
 * columns 9 and 10.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* A table model for snow/soil energy balance
*/
public class EnergyBalanceTable extends AbstractRecordTableModel
{
    /**
     * Constructor
     *
     * @param context     The table context object
     */
    EnergyBalanceTable(ComputationBuilder context) {
        super(context);
    }

    /**
     * Set the column names for the unit system, then defer to the base class
     */
    @Override
    public void reload()
    {
        // Set basic column data
        if (basinManager.getUnitSystem() == 1) {
            // Unit system 1 selects the _Usc labels for the unit-bearing columns; any other value
            // selects the _Metric ones. Both arrays hold 15 labels in the same order, and that
            // order is the index order used by the accessors below.
            columnNames = new String[]{
                    Messages.getString("Global_EB_Subbasin"),
                    Messages.getString("Global_EB_PrecipIndex_Usc"),
                    Messages.getString("Global_EB_RainThresh_Usc"),
                    Messages.getString("Global_EB_SnowThresh_Usc"),
                    Messages.getString("Global_EB_AlbedoMethod"),
                    Messages.getString("Global_EB_NewSnowAlbedo"),
                    Messages.getString("Global_EB_MinSnowAlbedo"),
                    Messages.getString("Global_EB_AlbedoRefreshDepth_Usc"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficientMethod"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficient"),
                    Messages.getString("Global_EB_AlbedoPattern"),
                    Messages.getString("Global_EB_ThermalConductivity_Usc"),
                    Messages.getString("Global_EB_MaxLiquidFraction"),
                    Messages.getString("Global_EB_SnowHydraulicConductivity_Usc"),
                    Messages.getString("Global_EB_SoilDepth_Usc") };
        }
        else {
            columnNames = new String[]{
                    Messages.getString("Global_EB_Subbasin"),
                    Messages.getString("Global_EB_PrecipIndex_Metric"),
                    Messages.getString("Global_EB_RainThresh_Metric"),
                    Messages.getString("Global_EB_SnowThresh_Metric"),
                    Messages.getString("Global_EB_AlbedoMethod"),
                    Messages.getString("Global_EB_NewSnowAlbedo"),
                    Messages.getString("Global_EB_MinSnowAlbedo"),
                    Messages.getString("Global_EB_AlbedoRefreshDepth_Metric"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficientMethod"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficient"),
                    Messages.getString("Global_EB_AlbedoPattern"),
                    Messages.getString("Global_EB_ThermalConductivity_Metric"),
                    Messages.getString("Global_EB_MaxLiquidFraction"),
                    Messages.getString("Global_EB_SnowHydraulicConductivity_Metric"),
                    Messages.getString("Global_EB_SoilDepth_Metric") };
        }

        // Every column is typed String, matching the (String) casts in setValueAt; a non-String
        // value passed to setValueAt would throw ClassCastException.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // The column arrays for the current unit system are assigned before the base class reload
        // is invoked.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Returns a fresh mutable list of the non-localized labels of ten AlbedoKind parameters.
        // It does not include the subbasin, precipitation index, albedo method, decay method or
        // pattern columns.
        return new ArrayList<>(Arrays.asList(
                AlbedoKind.RAIN_THRESHOLD_TEMP.getLabel(false),
                AlbedoKind.SNOW_THRESHOLD_TEMP.getLabel(false),
                AlbedoKind.NEW_SNOW_ALBEDO.getLabel(false),
                AlbedoKind.MIN_SNOW_ALBEDO.getLabel(false),
                AlbedoKind.ALBEDO_REFRESH_DEPTH.getLabel(false),
                AlbedoKind.ALBEDO_DECAY_COEF.getLabel(false),
                AlbedoKind.SNOW_THERMAL_CONDUCTIVITY.getLabel(false),
                AlbedoKind.CAPILLARY_RETENTION.getLabel(false),
                AlbedoKind.SNOW_HYDRAULIC_CONDUCTIVITY.getLabel(false),
                AlbedoKind.EFFECTIVE_GROUND_DEPTH.getLabel(false)));
    }

    /**
     * Set value of cell
     */
    @Override
    public void setValueAt(Object object, int row, int col) {
        // Column 0, the subbasin name, has no branch, so edits to it are ignored. Edits to any
        // index outside 1..14 are ignored as well.
        SnowSoilParameters sep = (SnowSoilParameters) items.get(row);
        if (1 == col)
            sep.setIndexPrecip((String) object);
        else if (2 == col) {
            sep.setRainThresholdTemperature((String) object);
        }
        else if (3 == col) {
            sep.setSnowThresholdTemperature((String) object);
        }
        else if (4 == col) {
            sep.setAlbedoMethod((String) object);
        }
        else if (5 == col) {
            sep.setNewSnowAlbedo((String) object);
        }
        else if (6 == col) {
            sep.setMinSnowAlbedo((String) object);
        }
        else if (7 == col) {
            sep.setAlbedoRefreshDepth((String) object);
        }
        else if (8 == col) {
            sep.setAlbedoDecayCoeffMethod((String) object);
        }
        else if (9 == col) {
            sep.setAlbedoDecayCoeffConstant((String) object);
        }
        else if (10 == col) {
            sep.setAlbedoDecayCoeffPatternName((String) object);
        }
        else if (11 == col) {
            sep.setSnowThermalCond((String) object);
        }
        else if (12 == col) {
            sep.setCapillaryRetentionFraction((String) object);
        }
        else if (13 == col) {
            sep.setSnowHydraulicCond((String) object);
        }
        else if (14 == col)
            sep.setSoilDepth((String) object);
    }

    /**
     * Get the value at the specified row and column
     * @param row         row to get value from
     * @param col         column to get value from
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        // The index order matches the header arrays built in reload: for example, col 4 is the
        // albedo method and col 10 the albedo decay pattern name. Indexes past 14 return null.
        SnowSoilParameters sep = (SnowSoilParameters) items.get(row);
        if(0 == col)
            return sep.getName();
        if(1 == col)
            return sep.getIndexPrecip();
        if(2 == col)
            return sep.getRainThresholdTemperature();
        if(3 == col)
            return sep.getSnowThresholdTemperature();
        if(4 == col)
            return sep.getAlbedoMethod();
        if(5 == col)
            return sep.getNewSnowAlbedo();
        if(6 == col)
            return sep.getMinSnowAlbedo();
        if(7 == col)
            return sep.getAlbedoRefreshDepth();
        if(8 == col)
            return sep.getAlbedoDecayCoeffMethod();
        if(9 == col)
            return sep.getAlbedoDecayCoeffConstant();
        if(10 == col)
            return sep.getAlbedoDecayCoeffPatternName();
        if(11 == col)
            return sep.getSnowThermalCond();
        if(12 == col)
            return sep.getCapillaryRetentionFraction();
        if(13 == col)
            return sep.getSnowHydraulicCond();
        if(14 == col)
            return sep.getSoilDepth();
        return null;
    }

    /**
     * Return boolean indicating if the Snow Soil Parameter value has been overridden
     * @param row         row to get value from
     * @param col         column to get value from
     *
     * @return boolean indicating if the Snow Soil Parameter value has been overridden
     */
    @Override
    public boolean isCellModified(int row, int col)
    {
        // The name column is never reported as modified; every other column defers to the row's
        // matching modified flag. An index outside 0..14 falls through to true.
        SnowSoilParameters sep = (SnowSoilParameters) items.get(row);
        if(0 == col)
            return false;
        if(1 == col)
            return sep.isIndexPrecipModified();
        if(2 == col)
            return sep.isRainThresholdTemperatureModified();
        if(3 == col)
            return sep.isSnowThresholdTemperatureModified();
        if(4 == col)
            return sep.isAlbedoMethodModified();
        if(5 == col)
            return sep.isNewSnowAlbedoModified();
        if(6 == col)
            return sep.isMinSnowAlbedoModified();
        if(7 == col)
            return sep.isAlbedoRefreshDepthModified();
        if(8 == col)
            return sep.isAlbedoDecayCoeffMethodModified();
        if(9 == col)
            return sep.isAlbedoDecayCoeffConstantModified();
        if(10 == col)
            return sep.isAlbedoDecayCoeffPatternNameModified();
        if(11 == col)
            return sep.isSnowThermalCondModified();
        if(12 == col)
            return sep.isCapillaryRetentionFractionModified();
        if(13 == col)
            return sep.isSnowHydraulicCondModified();
        if(14 == col)
            return sep.isSoilDepthModified();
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
        // Column 0 is read-only for every row.
        if (col == 0) // subbasin name is the first column
            return false;

        // The row's decay coefficient method string is parsed on each call, so the answer follows
        // an edit to column 8 at once.
        var posID1 = AlbedoDecayMethod.fromString(((SnowSoilParameters) items.get(row)).getAlbedoDecayCoeffMethod());

        // Column 9 (decay coefficient) is editable only under FIXED_VALUE, and column 10 (pattern)
        // only under ANNUAL_PATTERN; every other column from 1 up is editable. For example, with
        // ANNUAL_PATTERN col 9 gives false and col 10 gives true; with FIXED_VALUE it is the
        // reverse.
        return !((col == 9 && posID1 != AlbedoDecayMethod.FIXED_VALUE) ||
                (col == 10 && posID1 != AlbedoDecayMethod.ANNUAL_PATTERN));
    }
}
