package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model with one SnowPropertiesModel record per row; the column indexes used in getValueAt,
 * setValueAt and the editability checks follow the column order built in reload.
 */
public class GriddedEnergyBalanceTableModel extends AbstractRecordTableModel {

    GriddedEnergyBalanceTableModel(ComputationBuilder context) {
        super(context);
    }

    /**
     * Builds the header names for the current unit system before the base reload; both arrays must
     * keep the same order, since the index switches below depend on it.
     */
    @Override
    public void reload() {
        // 1 = US customary units
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[] { Messages.getString("Global_EB_Subbasin"),
                    Messages.getString("Global_GriddedEB_Initialization"),
                    Messages.getString("Global_GriddedEB_InitSwe"),
                    Messages.getString("Global_GriddedEB_InitSurfaceTemp"),
                    Messages.getString("Global_GriddedEB_InitPackTemp"),
                    Messages.getString("Global_GriddedEB_InitLiquid"),
                    Messages.getString("Global_GriddedEB_InitAlbedo"),
                    Messages.getString("Global_GriddedEB_InitPackEnergy"),
                    Messages.getString("Global_GriddedEB_InitSnowDepth"),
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
        } else {
            columnNames = new String[] { Messages.getString("Global_EB_Subbasin"),
                    Messages.getString("Global_GriddedEB_Initialization"),
                    Messages.getString("Global_GriddedEB_InitSwe"),
                    Messages.getString("Global_GriddedEB_InitSurfaceTemp"),
                    Messages.getString("Global_GriddedEB_InitPackTemp"),
                    Messages.getString("Global_GriddedEB_InitLiquid"),
                    Messages.getString("Global_GriddedEB_InitAlbedo"),
                    Messages.getString("Global_GriddedEB_InitPackEnergy"),
                    Messages.getString("Global_GriddedEB_InitSnowDepth"),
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

        // Every column is reported as String; values are stored and edited as text.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Called last, after columnNames and columnClasses are in place.
        super.reload();
    }

    // all attributes about properties
    @Override
    public List<String> getColumnNames() {
        // Labels of the editable snow properties, in AlbedoKind order; this differs from the
        // column order above, which also has grid, method and pattern columns.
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
     * Assigns by fixed column index and casts the value to String; column 0, the name, and any
     * index past 21 are ignored.
     */
    @Override
    public void setValueAt(Object aValue, int row, int columnIndex) {
        // A row index outside the records list throws before any column check.
        SnowPropertiesModel spm = (SnowPropertiesModel) items.get(row);

        // If Initialization changed
        if (1 == columnIndex) {
            spm.setInitialization((String) aValue);
        }

        // If Initial Swe Grid changed
        else if (2 == columnIndex) {
            spm.setInitialSweGrid((String) aValue);
        }

        // If Initial Surface Temperature Grid changed
        else if (3 == columnIndex) {
            spm.setInitialSurfaceTempGrid((String) aValue);
        }

        // If Initial Pack Temperature Grid changed
        else if (4 == columnIndex) {
            spm.setInitialPackTempGrid((String) aValue);
        }

        // If Initial Liquid Grid changed
        else if (5 == columnIndex) {
            spm.setInitialLiquidGrid((String) aValue);
        }

        // If Initial Albedo Grid changed
        else if (6 == columnIndex) {
            spm.setInitialAlbedoGrid((String) aValue);
        }

        // If Initial Pack Energy Grid changed
        else if (7 == columnIndex) {
            spm.setInitialPackEnergyGrid((String) aValue);
        }

        // If Initial Snow Depth Grid changed
        else if (8 == columnIndex) {
            spm.setInitialSnowDepthGrid((String) aValue);
        }

        // If Rain Threshold Temperature changed
        else if (9 == columnIndex) {
            spm.setRainThresholdTemperature((String) aValue);
        }

        // If Snow Threshold Temperature changed
        else if (10 == columnIndex) {
            spm.setSnowThresholdTemperature((String) aValue);
        }

        // If Albedo Method changed
        else if (11 == columnIndex) {
            spm.setAlbedoMethod((String) aValue);
        }

        // If New Snow Albedo changed
        else if (12 == columnIndex) {
            spm.setNewSnowAlbedo((String) aValue);
        }

        // If Minimum Snow Albedo changed
        else if (13 == columnIndex) {
            spm.setMinSnowAlbedo((String) aValue);
        }

        // If Albedo Refresh Depth changed
        else if (14 == columnIndex) {
            spm.setAlbedoRefreshDepth((String) aValue);
        }

        // If Albedo Decay Coefficient Method changed
        else if (15 == columnIndex) {
            spm.setAlbedoDecayCoeffMethod((String) aValue);
        }

        // If Albedo Decay Coefficient Constant changed
        else if (16 == columnIndex) {
            spm.setAlbedoDecayCoeffConstant((String) aValue);
        }

        // If Albedo Decay Coefficient Pattern Name changed
        else if (17 == columnIndex) {
            spm.setAlbedoDecayCoeffPatternName((String) aValue);
        }

        // If Snow Theramal Conductivity changed
        else if (18 == columnIndex) {
            spm.setSnowThermalCond((String) aValue);
        }

        // If Capillary Retention changed
        else if (19 == columnIndex) {
            spm.setCapillaryRetentionFraction((String) aValue);
        }

        // If Snow Hydraulic Conductivity Changed
        else if (20 == columnIndex) {
            spm.setSnowHydraulicCond((String) aValue);
        }

        // If Soil Depth changed
        else if (21 == columnIndex) {
            spm.setSoilDepth((String) aValue);
        }

    }

    /**
     * Returns the record's value for the column, or null for an index outside 0 to 21.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SnowPropertiesModel spm = (SnowPropertiesModel) items.get(rowIndex);

        // If Subbasin Name
        if (0 == columnIndex) {
            return spm.getName();
        }

        // If Initialization
        else if (1 == columnIndex) {
            return spm.getInitialization();
        }

        // If Initial Snow Water Equivalent Grid
        else if (2 == columnIndex) {
            return spm.getInitialSweGrid();
        }

        // If Initial Surface Temperature Grid
        else if (3 == columnIndex) {
            return spm.getInitialSurfaceTempGrid();
        }

        // If Initial Pack Temperature Grid
        else if (4 == columnIndex) {
            return spm.getInitialPackTempGrid();
        }

        // If Initial Liquid Grid
        else if (5 == columnIndex) {
            return spm.getInitialLiquidGrid();
        }

        // If Initial Albedo Grid
        else if (6 == columnIndex) {
            return spm.getInitialAlbedoGrid();
        }

        // If Initial Pack Energy Grid
        else if (7 == columnIndex) {
            return spm.getInitialPackEnergyGrid();
        }

        // If Initial Snow Depth Grid
        else if (8 == columnIndex) {
            return spm.getInitialSnowDepthGrid();
        }

        // If Rain Threshold Temperature
        else if (9 == columnIndex) {
            return spm.getRainThresholdTemperature();
        }

        // If Snow Threshold Temperature
        else if (10 == columnIndex) {
            return spm.getSnowThresholdTemperature();
        }

        // If Albedo Method
        else if (11 == columnIndex) {
            return spm.getAlbedoMethod();
        }

        // If New Snow Albedo
        else if (12 == columnIndex) {
            return spm.getNewSnowAlbedo();
        }

        // If Min Snow Albedo
        else if (13 == columnIndex) {
            return spm.getMinSnowAlbedo();
        }

        // If Albedo Refresh Depth
        else if (14 == columnIndex) {
            return spm.getAlbedoRefreshDepth();
        }

        // If Albedo Decay Coefficient Method
        else if (15 == columnIndex) {
            return spm.getAlbedoDecayCoeffMethod();
        }

        // If Albedo Decay Coefficient Constant
        else if (16 == columnIndex) {
            return spm.getAlbedoDecayCoeffConstant();
        }

        // If Albedo Decay Pattern Name
        else if (17 == columnIndex) {
            return spm.getAlbedoDecayCoeffPatternName();
        }

        // If Snow Thermal Conductivity
        else if (18 == columnIndex) {
            return spm.getSnowThermalCond();
        }

        // If Capillary Retention
        else if (19 == columnIndex) {
            return spm.getCapillaryRetentionFraction();
        }

        // If Snow Hydraulic Conductivity
        else if (20 == columnIndex) {
            return spm.getSnowHydraulicCond();
        }

        // If Soil Depth
        else if (21 == columnIndex) {
            return spm.getSoilDepth();
        }

        else {
            return null;
        }
    }

    /**
     * Reports whether a cell's value differs from its stored value: true means changed, not
     * editable. Column 0 is never changed; unknown columns report true.
     */
    @Override
    public boolean isCellModified(int row, int column) {
        SnowPropertiesModel spm = (SnowPropertiesModel) items.get(row);
        // If Subbasin Name
        if (0 == column) {
            return false;
        }

        // If Initialization
        else if (1 == column) {
            return spm.isDefaultChanged();
        }

        // If Initial SWE
        else if (2 == column) {
            return spm.isSweGridChanged();
        }

        // If Initial Surface Temperature
        else if (3 == column) {
            return spm.isSurfaceTempGridChanged();
        }

        // If Initial Pack Temperature
        else if (4 == column) {
            return spm.isPackTempGridChanged();
        }

        // If Initial Liquid
        else if (5 == column) {
            return spm.isLiquidGridChanged();
        }

        // If Initial Albedo
        else if (6 == column) {
            return spm.isAlbedoGridChanged();
        }

        // If Initial Pack Energy
        else if (7 == column) {
            return spm.isPackEnergyGridChanged();
        }

        // If Initial Snow Depth
        else if (8 == column) {
            return spm.isSnowDepthGridChanged();
        }

        // If Rain Threshold Temperature
        else if (9 == column) {
            return spm.isRainThresholdChanged();
        }

        // If Snow Threshold Temperature
        else if (10 == column) {
            return spm.isSnowThresholdChanged();
        }

        // If Albedo Method
        else if (11 == column) {
            return spm.isAlbedoMethodChanged();
        }

        // If New Snow Albedo
        else if (12 == column) {
            return spm.isNewSnowAlbedoChanged();
        }

        // If Min Snow Albedo
        else if (13 == column) {
            return spm.isMinSnowAlbedoChanged();
        }

        // If Albedo Refresh Depth
        else if (14 == column) {
            return spm.isAlbedoRefreshDepthChanged();
        }

        // If Albedo Decay Coefficient Method
        else if (15 == column) {
            return spm.isAlbedoDecayCoeffMethodChanged();
        }

        // If Constant Value
        else if (16 == column) {
            return spm.isConstantChanged();
        }

        // If Pattern Name
        else if (17 == column) {
            return spm.isPatternNameChanged();
        }

        // If Snow Thermal Conductivity
        else if (18 == column) {
            return spm.isSnowThermalCondChanged();
        }

        // If Capillary Retention Fraction
        else if (19 == column) {
            return spm.isCapillaryRetentionChanged();
        }

        // If Snow Hydraulic Conductivity
        else if (20 == column) {
            return spm.isSnowHydraulicCondChanged();
        }

        // If Soil Depth
        else if (21 == column) {
            return spm.isSoilDepthChanged();
        }

        else {
            return true;
        }
    }

    /**
     * The rules that actually lock cells in the table: the name column is never editable, and some
     * columns depend on other values in the same row.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return false;
        // With default initial values, the initial grid columns 2 to 8 are locked; a null
        // initialization here throws NullPointerException.
        SnowPropertiesModel spm = (SnowPropertiesModel) items.get(rowIndex);
        // Initial grid columns are locked while default initial values are used
        if (spm.getInitialization().equals(Messages.getString("Global_GriddedEB_InitialValues_Defaults"))
                && (columnIndex == 2 || columnIndex == 3 || columnIndex == 4 || columnIndex == 5 || columnIndex == 6
                        || columnIndex == 7 || columnIndex == 8))
            return false;
        // The decay method decides which of the constant (16) or pattern (17) columns is open; any
        // other method, or an unknown name, locks both.
        AlbedoDecayMethod alb = AlbedoDecayMethod.fromName(spm.getAlbedoDecayCoeffMethod());
        if (columnIndex == 16 && !(alb == AlbedoDecayMethod.FIXED_VALUE))
            return false;
        if (columnIndex == 17 && !(alb == AlbedoDecayMethod.ANNUAL_PATTERN))
            return false;
        return true;
    }
}
