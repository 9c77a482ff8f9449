/*
 * Backs an editable table of gridded temperature-index snowmelt settings, with one row per
 * SnowmeltEditorModel held in items and one String column per setting. reload first builds the 34
 * header labels, choosing US customary or metric wording from the basin's unit system, then hands
 * off to the superclass. getValueAt, setValueAt, isCellModified and isCellEditable all address the
 * same fixed column positions, with column 0 being the read-only subbasin name. isCellEditable
 * reads each row's chosen initial-value modes and melt methods to lock the grid, constant, pattern
 * or table columns that those choices do not use.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.snow.GriddedTempIndexParameter;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.InitialValueMode;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.WetMeltMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column index is the contract in this class. Index n in columnNames, the value read or written at
 * n, and the modified and editable checks at n all refer to the same setting. For example, index 3
 * is the SWE constant in both unit systems, so any column added or moved must be changed in all
 * five places together.
 */
public class GriddedTiInitTableModel extends AbstractRecordTableModel {
    /**
     * The context goes straight to the superclass; this class declares no fields of its own beyond
     * what reload assigns.
     */
    GriddedTiInitTableModel(ComputationBuilder tableContext) {
        super(tableContext);
    }

    @Override
    public void reload() {
        // Unit system 1 selects the _Usc label keys, and any other value falls to the metric keys.
        // Both arrays hold 34 labels and differ only in the unit-bearing entries. For example,
        // column 3 is InitSweConstant_Usc versus InitSweConstant_Metric, while the type, grid,
        // factor, method and pattern labels are shared.
        if (1 == basinManager.getUnitSystem()) {
            this.columnNames = new String[]{Messages.getText("Global_TI_Subbasin"), Messages.getText("Global_GriddedTI_InitSweType"), Messages.getText("Global_GriddedTI_InitSweGrid"), Messages.getText("Global_GriddedTI_InitSweConstant_Usc"), Messages.getText("Global_GriddedTI_InitCcType"), Messages.getText("Global_GriddedTI_InitCcGrid"), Messages.getText("Global_GriddedTI_InitCcConstant_Usc"), Messages.getText("Global_GriddedTI_InitLwType"), Messages.getText("Global_GriddedTI_InitLwGrid"), Messages.getText("Global_GriddedTI_InitLwConstant"), Messages.getText("Global_GriddedTI_InitCcAtiType"), Messages.getText("Global_GriddedTI_InitCcAtiGrid"), Messages.getText("Global_GriddedTI_InitCcAtiConstant_Usc"), Messages.getText("Global_GriddedTI_InitMeltType"), Messages.getText("Global_GriddedTI_InitMeltGrid"), Messages.getText("Global_GriddedTI_InitMeltConstant_Usc"), Messages.getText("Global_TI_PxTemperature_Usc"), Messages.getText("Global_TI_BaseTemperature_Usc"), Messages.getText("Global_TI_MrAtiDecayFactor"), Messages.getText("Global_TI_WetMeltMethod"), Messages.getText("Global_TI_RainMeltRate_Usc"), Messages.getText("Global_TI_WetRatePttn"), Messages.getText("Global_TI_DryMeltPrecipLimit_Usc"), Messages.getText("Global_TI_DryMeltMethod"), Messages.getText("Global_TI_MrAtiMeltRateTable"), Messages.getText("Global_TI_DryRatePttn"), Messages.getText("Global_TI_DryRate_Usc"), Messages.getText("Global_TI_CcAtiSnowLimit_Usc"), Messages.getText("Global_TI_MrAtiColdRateTable"), Messages.getText("Global_TI_CcAtiDecayFactor"), Messages.getText("Global_TI_LiquidWaterCapacity"), Messages.getText("Global_TI_GroundMeltMethod"), Messages.getText("Global_TI_GroundMeltRate_Usc"), Messages.getText("Global_TI_GroundPattern")};
        } else {
            this.columnNames = new String[]{Messages.getText("Global_TI_Subbasin"), Messages.getText("Global_GriddedTI_InitSweType"), Messages.getText("Global_GriddedTI_InitSweGrid"), Messages.getText("Global_GriddedTI_InitSweConstant_Metric"), Messages.getText("Global_GriddedTI_InitCcType"), Messages.getText("Global_GriddedTI_InitCcGrid"), Messages.getText("Global_GriddedTI_InitCcConstant_Metric"), Messages.getText("Global_GriddedTI_InitLwType"), Messages.getText("Global_GriddedTI_InitLwGrid"), Messages.getText("Global_GriddedTI_InitLwConstant"), Messages.getText("Global_GriddedTI_InitCcAtiType"), Messages.getText("Global_GriddedTI_InitCcAtiGrid"), Messages.getText("Global_GriddedTI_InitCcAtiConstant_Metric"), Messages.getText("Global_GriddedTI_InitMeltType"), Messages.getText("Global_GriddedTI_InitMeltGrid"), Messages.getText("Global_GriddedTI_InitMeltConstantMetric"), Messages.getText("Global_TI_PxTemperature_Metric"), Messages.getText("Global_TI_BaseTemperature_Metric"), Messages.getText("Global_TI_MrAtiDecayFactor"), Messages.getText("Global_TI_WetMeltMethod"), Messages.getText("Global_TI_RainMeltRate_Metric"), Messages.getText("Global_TI_WetRatePttn"), Messages.getText("Global_TI_DryMeltPrecipLimit_Metric"), Messages.getText("Global_TI_DryMeltMethod"), Messages.getText("Global_TI_MrAtiMeltRateTable"), Messages.getText("Global_TI_DryRatePttn"), Messages.getText("Global_TI_DryRate_Metric"), Messages.getText("Global_TI_CcAtiSnowLimit_Metric"), Messages.getText("Global_TI_MrAtiColdRateTable"), Messages.getText("Global_TI_CcAtiDecayFactor"), Messages.getText("Global_TI_LiquidWaterCapacity"), Messages.getText("Global_TI_GroundMeltMethod"), Messages.getText("Global_TI_GroundMeltRate_Metric"), Messages.getText("Global_TI_GroundPattern")};
        }

        // Column classes are sized from whichever name array was just chosen and set to String
        // throughout, because every getter and setter below exchanges text. super.reload() comes
        // last, so anything it does with the headers or classes sees the finished arrays.
        this.columnClasses = new Class[this.columnNames.length];
        Arrays.fill(this.columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Returns parameter labels rather than table headers: nine ParameterName labels followed
        // by five GriddedTempIndexParameter constant-value labels, 14 entries in all. The list is
        // built fresh as a mutable ArrayList on every call. Its order does not follow the table's
        // column order, so a position in this list is not a column index.
        return new ArrayList<>(Arrays.asList(new String[]{ParameterName.PX_TEMPERATURE.getLabel(false), ParameterName.BASE_TEMPERATURE.getLabel(false), ParameterName.MR_ATI_DECAY_FACTOR.getLabel(false), ParameterName.WET_MELT_RATE.getLabel(false), ParameterName.DRY_MELT_PRECIP_LIMIT.getLabel(false), ParameterName.CC_ATI_SNOW_LIMIT.getLabel(false), ParameterName.CC_ATI_DECAY_FACTOR.getLabel(false), ParameterName.LIQUID_WATER_CAPACITY.getLabel(false), ParameterName.GROUND_MELT_RATE.getLabel(false), GriddedTempIndexParameter.CONSTANT_SWE_VALUE.getLabel(false), GriddedTempIndexParameter.CONSTANT_CC_VALUE.getLabel(false), GriddedTempIndexParameter.CONSTANT_CCATI_VALUE.getLabel(false), GriddedTempIndexParameter.CONSTANT_LIQUID_VALUE.getLabel(false), GriddedTempIndexParameter.CONSTANT_MELTATI_VALUE.getLabel(false)}));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0, the subbasin name, and any index above 33 match no branch, so the call does
        // nothing. Each value is cast to String, so an editor must hand back text or null; any
        // other object fails at the cast with ClassCastException.
        SnowmeltEditorModel element = (SnowmeltEditorModel) this.items.get(row);
        if (1 == column) {
            // Columns 1, 4, 7, 10 and 13 store the initial-value mode strings that isCellEditable
            // later parses. Changing one of them can flip which of the following two columns (grid
            // or constant) is editable.
            element.setInitialSweType((String) value);
        } else if (2 == column) {
            element.setSweGrid((String) value);
        } else if (3 == column) {
            element.setSweConstant((String) value);
        } else if (4 == column) {
            element.setCcType((String) value);
        } else if (5 == column) {
            element.setCcGrid((String) value);
        } else if (6 == column) {
            element.setCcConstant((String) value);
        } else if (7 == column) {
            element.setLiquidType((String) value);
        } else if (8 == column) {
            element.setLiquidGrid((String) value);
        } else if (9 == column) {
            element.setLiquidConstant((String) value);
        } else if (10 == column) {
            element.setCcAtiType((String) value);
        } else if (11 == column) {
            element.setCcAtiGrid((String) value);
        } else if (12 == column) {
            element.setCcAtiConstant((String) value);
        } else if (13 == column) {
            element.setMeltAtiType((String) value);
        } else if (14 == column) {
            element.setMeltAtiGrid((String) value);
        } else if (15 == column) {
            element.setMeltAtiConstant((String) value);
        } else if (16 == column) {
            // Columns 16 through 33 hold the melt parameters in the same order as the header
            // arrays: the two temperatures and a decay factor, then the wet-melt, dry-melt,
            // cold-content and ground-melt groups.
            element.setRainVsSnowTemperature((String) value);
        } else if (17 == column) {
            element.setBaseTemperature((String) value);
        } else if (18 == column) {
            element.setMrAtiDecayFactor((String) value);
        } else if (19 == column) {
            // A new wet-melt method string decides whether column 20 or column 21 is editable
            // afterwards.
            element.setWetMeltMethod((String) value);
        } else if (20 == column) {
            element.setRainMeltRate((String) value);
        } else if (21 == column) {
            element.setWetMeltRatePatternName((String) value);
        } else if (22 == column) {
            element.setDryMeltRainRateLimit((String) value);
        } else if (23 == column) {
            // A new dry-melt method string decides which of columns 24, 25 and 26 is editable
            // afterwards.
            element.setDryMeltMethod((String) value);
        } else if (24 == column) {
            element.setMrAtiMeltRateTableName((String) value);
        } else if (25 == column) {
            element.setDryMeltRatePatternName((String) value);
        } else if (26 == column) {
            element.setDryMeltRateConstant((String) value);
        } else if (27 == column) {
            element.setCcAtiSnowRateLimit((String) value);
        } else if (28 == column) {
            element.setMrAtiColdRateTableName((String) value);
        } else if (29 == column) {
            element.setCcAtiDecayFactor((String) value);
        } else if (30 == column) {
            element.setLiquidWaterHoldCapacity((String) value);
        } else if (31 == column) {
            // A new ground-melt method string decides whether column 32 or column 33 is editable
            // afterwards.
            element.setGroundMeltMethod((String) value);
        } else if (32 == column) {
            element.setGroundMeltConstant((String) value);
        } else if (33 == column) {
            element.setGroundMeltPatternName((String) value);
        }

    }

    @Override
    public Object getValueAt(int row, int column) {
        // Mirrors setValueAt index for index and adds column 0 for the row name. Any index past 33
        // yields null rather than an exception.
        SnowmeltEditorModel element = (SnowmeltEditorModel) this.items.get(row);
        if (0 == column) {
            return element.getName();
        } else if (1 == column) {
            return element.getInitialSweType();
        } else if (2 == column) {
            return element.getSweGrid();
        } else if (3 == column) {
            return element.getSweConstant();
        } else if (4 == column) {
            return element.getCcType();
        } else if (5 == column) {
            return element.getCcGrid();
        } else if (6 == column) {
            return element.getCcConstant();
        } else if (7 == column) {
            return element.getLiquidType();
        } else if (8 == column) {
            return element.getLiquidGrid();
        } else if (9 == column) {
            return element.getLiquidConstant();
        } else if (10 == column) {
            return element.getCcAtiType();
        } else if (11 == column) {
            return element.getCcAtiGrid();
        } else if (12 == column) {
            return element.getCcAtiConstant();
        } else if (13 == column) {
            return element.getMeltAtiType();
        } else if (14 == column) {
            return element.getMeltAtiGrid();
        } else if (15 == column) {
            return element.getMeltAtiConstant();
        } else if (16 == column) {
            return element.getRainVsSnowTemperature();
        } else if (17 == column) {
            return element.getBaseTemperature();
        } else if (18 == column) {
            return element.getMrAtiDecayFactor();
        } else if (19 == column) {
            return element.getWetMeltMethod();
        } else if (20 == column) {
            return element.getRainMeltRate();
        } else if (21 == column) {
            return element.getWetMeltRatePatternName();
        } else if (22 == column) {
            return element.getDryMeltRainRateLimit();
        } else if (23 == column) {
            return element.getDryMeltMethod();
        } else if (24 == column) {
            return element.getMrAtiMeltRateTableName();
        } else if (25 == column) {
            return element.getDryMeltRatePatternName();
        } else if (26 == column) {
            return element.getDryMeltRateConstant();
        } else if (27 == column) {
            return element.getCcAtiSnowRateLimit();
        } else if (28 == column) {
            return element.getMrAtiColdRateTableName();
        } else if (29 == column) {
            return element.getCcAtiDecayFactor();
        } else if (30 == column) {
            return element.getLiquidWaterHoldCapacity();
        } else if (31 == column) {
            return element.getGroundMeltMethod();
        } else if (32 == column) {
            return element.getGroundMeltConstant();
        } else {
            return 33 == column ? element.getGroundMeltPatternName() : null;
        }
    }

    @Override
    public boolean isCellModified(int row, int column) {
        // Column 0 is never reported as modified, because the name cannot be edited. Columns 1 to
        // 33 each ask the element for its own changed flag, so the rule for what counts as a
        // change lives in SnowmeltEditorModel rather than here.
        SnowmeltEditorModel element = (SnowmeltEditorModel) this.items.get(row);
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return element.isInitialSweTypeChanged();
        } else if (2 == column) {
            return element.isSweGridChanged();
        } else if (3 == column) {
            return element.isSweConstantChanged();
        } else if (4 == column) {
            return element.isCcTypeChanged();
        } else if (5 == column) {
            return element.isCcGridChanged();
        } else if (6 == column) {
            return element.isCcConstantChanged();
        } else if (7 == column) {
            return element.isLiquidTypeChanged();
        } else if (8 == column) {
            return element.isLiquidGridChanged();
        } else if (9 == column) {
            return element.isLiquidConstantChanged();
        } else if (10 == column) {
            return element.isCcAtiTypeChanged();
        } else if (11 == column) {
            return element.isCcAtiGridChanged();
        } else if (12 == column) {
            return element.isCcAtiConstantChanged();
        } else if (13 == column) {
            return element.isMeltAtiTypeChanged();
        } else if (14 == column) {
            return element.isMeltAtiGridChanged();
        } else if (15 == column) {
            return element.isMeltAtiConstantChanged();
        } else if (16 == column) {
            return element.isRainVsSnowTemperatureChanged();
        } else if (17 == column) {
            return element.isBaseTemperatureChanged();
        } else if (18 == column) {
            return element.isMrAtiDecayFactorChanged();
        } else if (19 == column) {
            return element.isWetMeltMethodChanged();
        } else if (20 == column) {
            return element.isRainMeltRateChanged();
        } else if (21 == column) {
            return element.isWetMeltRatePatternNameChanged();
        } else if (22 == column) {
            return element.isDryMeltRainRateLimitChanged();
        } else if (23 == column) {
            return element.isDryMeltMethodChanged();
        } else if (24 == column) {
            return element.isMrAtiMeltRateTableNameChanged();
        } else if (25 == column) {
            return element.isDryMeltRatePatternNameChanged();
        } else if (26 == column) {
            return element.isDryMeltRateConstantChanged();
        } else if (27 == column) {
            return element.isCcAtiSnowRateLimitChanged();
        } else if (28 == column) {
            return element.isMrAtiColdRateTableNameChanged();
        } else if (29 == column) {
            return element.isCcAtiDecayFactorChanged();
        } else if (30 == column) {
            return element.isLiquidWaterHoldCapacityChanged();
        } else if (31 == column) {
            return element.isGroundMeltMethodChanged();
        } else if (32 == column) {
            return element.isGroundMeltConstantChanged();
        } else {
            return 33 == column ? element.isGroundMeltPatternNameChanged() : true;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 0 is refused before any row is read. For other columns, each group's mode or
        // method string is parsed into its enum, and a dependent column is refused when the parsed
        // choice does not match. Columns with no dependency reach the final true: the selectors 1,
        // 4, 7, 10, 13, 19, 23 and 31, and the plain values 16 to 18, 22 and 27 to 30.
        if (column == 0) {
            return false;
        } else {
            SnowmeltEditorModel element = (SnowmeltEditorModel) this.items.get(row);

            // Grid, constant and pattern columns are editable only when their method selects them
            InitialValueMode v= InitialValueMode.fromDisplayString(element.getInitialSweType());
            // Example: when the SWE type parses to CONSTANT_VALUE, column 3 passes and column 2 is
            // refused; with INITIAL_GRID the reverse holds. Any other parsed result refuses both
            // columns.
            if (          column == 3  && v != InitialValueMode.CONSTANT_VALUE  ||
                    column == 2  && v != InitialValueMode.INITIAL_GRID   ) {
                return false;
            }

            // Cold content, liquid water, ATI cold content and ATI melt below follow the same
            // rule: constant columns 6, 9, 12 and 15, paired with grid columns 5, 8, 11 and 14.
            v= InitialValueMode.fromDisplayString(element.getCcType());
            if (     column == 6  && v != InitialValueMode.CONSTANT_VALUE  ||
                    column == 5  && v != InitialValueMode.INITIAL_GRID     )  {
                return false;
            }

            v= InitialValueMode.fromDisplayString(element.getLiquidType());
            if (           column == 9  && v != InitialValueMode.CONSTANT_VALUE  ||
                    column == 8  && v != InitialValueMode.INITIAL_GRID     )  {
                return false;
            }
            v= InitialValueMode.fromDisplayString(element.getCcAtiType());
            if (     column == 12  && v != InitialValueMode.CONSTANT_VALUE  ||
                    column == 11  && v != InitialValueMode.INITIAL_GRID     )  {
                return false;
            }

            v= InitialValueMode.fromDisplayString(element.getMeltAtiType()
            );
            if (    column == 15  && v != InitialValueMode.CONSTANT_VALUE  ||
                    column == 14  && v != InitialValueMode.INITIAL_GRID    )  {
                return false;
            }


            // Wet melt uses the same rule: the rate in column 20 is open only for FIXED_VALUE, and
            // the pattern in column 21 only for ANNUAL_PATTERN.
            WetMeltMethod wetMeltMethod = WetMeltMethod.fromDisplayName(element.getWetMeltMethod());
            if (     column == 20  && wetMeltMethod != WetMeltMethod.FIXED_VALUE  ||
                    column == 21  && wetMeltMethod != WetMeltMethod.ANNUAL_PATTERN )  {
                return false;
            }


            // The dry-melt method gates three columns, and at most one of them is open at a time.
            // ATI_FUNCTION opens the melt-rate table in column 24, ANNUAL_PATTERN opens the
            // pattern in column 25, and FIXED_VALUE opens the rate in column 26.
            SnowMethodType snowMethod = SnowMethodType.fromDisplayString(element.getDryMeltMethod());
            if (           column == 24  && snowMethod != SnowMethodType.ATI_FUNCTION ||
                    column == 25  && snowMethod != SnowMethodType.ANNUAL_PATTERN ||
                    column == 26  && snowMethod != SnowMethodType.FIXED_VALUE)  {
                return false;
            }

            // Ground melt is checked last, so reaching the else branch means every earlier group
            // allowed the column. For column 32 that requires FIXED_VALUE, and for column 33 it
            // requires ANNUAL_PATTERN.
            GroundMeltMethod groundMeltMethod = GroundMeltMethod.fromDisplayString(element.getGroundMeltMethod());
            if (    column == 32  && !groundMeltMethod.equals(GroundMeltMethod.FIXED_VALUE  ) ||
                    column == 33  && !groundMeltMethod.equals(GroundMeltMethod.ANNUAL_PATTERN )  ) {
                return false;
            }else {
                return true;
            }
        }
    }
}
