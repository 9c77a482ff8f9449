/*
 * Table model for each subbasin's temperature index snow melt parameters. It has twenty columns:
 * the first holds the read-only subbasin name, and the rest hold text values read from and written
 * to each row's SnowMeltEditor. reload picks the column headers for the basin's unit system, types
 * every column as String and then runs the base reload. getValueAt, setValueAt and isCellModified
 * share one column numbering, so a column moved in the header arrays must also move in all three
 * and in isCellEditable. isCellEditable opens a rate or pattern column only when the row's chosen
 * method uses it.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.WetMeltMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalTiTableModel extends AbstractRecordTableModel {

    GlobalTiTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    public void reload() {
        // A unit system of 1 selects the _Usc header keys and any other value selects the _Metric
        // keys; both arrays have the same twenty columns in the same order.
        if (basinManager.getUnitSystem() == 1) {
            // Eight headers carry a unit suffix: precip index, the two temperatures, rain melt
            // rate, dry melt precip limit, dry rate, snow limit and ground melt rate. The other
            // twelve keys are shared by both arrays.
            columnNames = new String[]{
                    Messages.getText("Global_TI_Subbasin"),
                    Messages.getText("Global_TI_PrecipIndex_Usc"),
                    Messages.getText("Global_TI_PxTemperature_Usc"),
                    Messages.getText("Global_TI_BaseTemperature_Usc"),
                    Messages.getText("Global_TI_MrAtiDecayFactor"),
                    Messages.getText("Global_TI_WetMeltMethod"),
                    Messages.getText("Global_TI_RainMeltRate_Usc"),
                    Messages.getText("Global_TI_WetRatePttn"),
                    Messages.getText("Global_TI_DryMeltPrecipLimit_Usc"),
                    Messages.getText("Global_TI_DryMeltMethod"),
                    Messages.getText("Global_TI_MrAtiMeltRateTable"),
                    Messages.getText("Global_TI_DryRatePttn"),
                    Messages.getText("Global_TI_DryRate_Usc"),
                    Messages.getText("Global_TI_CcAtiSnowLimit_Usc"),
                    Messages.getText("Global_TI_MrAtiColdRateTable"),
                    Messages.getText("Global_TI_CcAtiDecayFactor"),
                    Messages.getText("Global_TI_LiquidWaterCapacity"),
                    Messages.getText("Global_TI_GroundMeltMethod"),
                    Messages.getText("Global_TI_GroundMeltRate_Usc"),
                    Messages.getText("Global_TI_GroundPattern")
            };
        } else {
            columnNames = new String[]{
                    Messages.getText("Global_TI_Subbasin"),
                    Messages.getText("Global_TI_PrecipIndex_Metric"),
                    Messages.getText("Global_TI_PxTemperature_Metric"),
                    Messages.getText("Global_TI_BaseTemperature_Metric"),
                    Messages.getText("Global_TI_MrAtiDecayFactor"),
                    Messages.getText("Global_TI_WetMeltMethod"),
                    Messages.getText("Global_TI_RainMeltRate_Metric"),
                    Messages.getText("Global_TI_WetRatePttn"),
                    Messages.getText("Global_TI_DryMeltPrecipLimit_Metric"),
                    Messages.getText("Global_TI_DryMeltMethod"),
                    Messages.getText("Global_TI_MrAtiMeltRateTable"),
                    Messages.getText("Global_TI_DryRatePttn"),
                    Messages.getText("Global_TI_DryRate_Metric"),
                    Messages.getText("Global_TI_CcAtiSnowLimit_Metric"),
                    Messages.getText("Global_TI_MrAtiColdRateTable"),
                    Messages.getText("Global_TI_CcAtiDecayFactor"),
                    Messages.getText("Global_TI_LiquidWaterCapacity"),
                    Messages.getText("Global_TI_GroundMeltMethod"),
                    Messages.getText("Global_TI_GroundMeltRate_Metric"),
                    Messages.getText("Global_TI_GroundPattern")
            };
        }
        // Every column, numeric ones included, is typed String, so the table shows and edits the
        // editor's text as it is, and setValueAt can cast each value to String.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Headers and column classes are in place before the base reload runs.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Builds a new mutable list on each call, holding nine parameter display names taken from
        // ParameterName; these names are separate from the twenty headers set in reload.
        return new ArrayList<>(Arrays.asList(ParameterName.PX_TEMPERATURE.getDisplayName(false),
                ParameterName.BASE_TEMPERATURE.getDisplayName(false),
                ParameterName.MR_ATI_DECAY_FACTOR.getDisplayName(false),
                ParameterName.WET_MELT_RATE.getDisplayName(false),
                ParameterName.DRY_MELT_PRECIP_LIMIT.getDisplayName(false),
                ParameterName.CC_ATI_SNOW_LIMIT.getDisplayName(false),
                ParameterName.CC_ATI_DECAY_FACTOR.getDisplayName(false),
                ParameterName.LIQUID_WATER_CAPACITY.getDisplayName(false),
                ParameterName.GROUND_MELT_RATE.getDisplayName(false)));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Rows are cast to SnowMeltEditor, so items must hold only that type. Column 0 matches no
        // branch, so the name is never written, and an index above 19 is ignored.
        SnowMeltEditor item = (SnowMeltEditor) items.get(row);
        // Values come from the String-typed columns, so each cast to String holds for what the
        // table passes in.
        if (1 == column) {
            item.setIndexPrecip((String) value);
        } else if (2 == column) {
            item.setRainVsSnowTemperature((String) value);
        } else if (3 == column) {
            item.setBaseTemperature((String) value);
        } else if (4 == column) {
            item.setCcAtiDecayFactor((String) value);
        } else if (5 == column) {
            item.setWetMeltMethod((String) value);
        } else if (6 == column) {
            item.setWetMeltRate((String) value);
        } else if (7 == column) {
            item.setWetMeltRatePatternName((String) value);
        } else if (8 == column) {
            item.setDryMeltRainRateLimit((String) value);
        } else if (9 == column) {
            item.setDryMeltMethod((String) value);
        } else if (10 == column) {
            item.setMrAtiMeltRateTableName((String) value);
        } else if (11 == column) {
            item.setDryMeltRatePatternName((String) value);
        } else if (12 == column) {
            item.setDryMeltRateConstant((String) value);
        } else if (13 == column) {
            item.setCcAtiSnowRateLimit((String) value);
        } else if (14 == column) {
            item.setMrAtiColdValueRateTableName((String) value);
        } else if (15 == column) {
            item.setCcAtiMeltRateFactor((String) value);
        } else if (16 == column) {
            item.setLiquidWaterHoldCapacity((String) value);
        } else if (17 == column) {
            item.setGroundMeltMethod((String) value);
        } else if (18 == column) {
            item.setGroundMeltConstant((String) value);
        } else if (19 == column) {
            item.setGroundMeltPatternName((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Uses the same column numbering as setValueAt; column 0 shows the row name, and any index
        // outside 0 to 19 gives null.
        SnowMeltEditor item = (SnowMeltEditor) items.get(row);
        if (0 == column) {
            return item.getName();
        } else if (1 == column) {
            return item.getIndexPrecip();
        } else if (2 == column) {
            return item.getRainVsSnowTemperature();
        } else if (3 == column) {
            return item.getBaseTemperature();
        } else if (4 == column) {
            return item.getCcAtiDecayFactor();
        } else if (5 == column) {
            return item.getWetMeltMethod();
        } else if (6 == column) {
            return item.getWetMeltRate();
        } else if (7 == column) {
            return item.getWetMeltRatePatternName();
        } else if (8 == column) {
            return item.getDryMeltRainRateLimit();
        } else if (9 == column) {
            return item.getDryMeltMethod();
        } else if (10 == column) {
            return item.getMrAtiMeltRateTableName();
        } else if (11 == column) {
            return item.getDryMeltRatePatternName();
        } else if (12 == column) {
            return item.getDryMeltRateConstant();
        } else if (13 == column) {
            return item.getCcAtiSnowRateLimit();
        } else if (14 == column) {
            return item.getMrAtiColdValueRateTableName();
        } else if (15 == column) {
            return item.getCcAtiMeltRateFactor();
        } else if (16 == column) {
            return item.getLiquidWaterHoldCapacity();
        } else if (17 == column) {
            return item.getGroundMeltMethod();
        } else if (18 == column) {
            return item.getGroundMeltConstant();
        } else if (19 == column) {
            return item.getGroundMeltPatternName();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        // Column 0 is never reported as modified; an index outside 0 to 19 falls through to true.
        SnowMeltEditor item = (SnowMeltEditor) items.get(row);
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return item.isIndexPrecipChanged();
        } else if (2 == column) {
            return item.isRainVsSnowTemperatureChanged();
        } else if (3 == column) {
            return item.isBaseTemperatureChanged();
        } else if (4 == column) {
            return item.isCcAtiDecayFactorChanged();
        } else if (5 == column) {
            return item.isWetMeltMethodChanged();
        } else if (6 == column) {
            return item.isWetMeltRateChanged();
        } else if (7 == column) {
            return item.isWetMeltRatePatternNameChanged();
        } else if (8 == column) {
            return item.isDryMeltRainRateLimitChanged();
        } else if (9 == column) {
            return item.isDryMeltMethodChanged();
        } else if (10 == column) {
            return item.isMrAtiMeltRateTableNameChanged();
        } else if (11 == column) {
            return item.isDryMeltRatePatternNameChanged();
        } else if (12 == column) {
            return item.isDryMeltRateConstantChanged();
        } else if (13 == column) {
            return item.isCcAtiSnowRateLimitChanged();
        } else if (14 == column) {
            return item.isMrAtiColdValueRateTableNameChanged();
        } else if (15 == column) {
            return item.isCcAtiMeltRateFactorChanged();
        } else if (16 == column) {
            return item.isLiquidWaterHoldCapacityChanged();
        } else if (17 == column) {
            return item.isGroundMeltMethodChanged();
        } else if (18 == column) {
            return item.isGroundMeltConstantChanged();
        } else if (19 == column) {
            return item.isGroundMeltPatternNameChanged();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The subbasin name column is never editable.
        if (column == 0) {
            return false;
        }

        // rate and pattern columns are editable only for the method that uses them
        SnowMeltEditor subbasin = (SnowMeltEditor) items.get(row);
        // For example, a row whose wet melt method resolves to ANNUAL_PATTERN gets false for
        // column 6, while column 7 goes on to the later checks. A FIXED_VALUE method does the
        // reverse.
        WetMeltMethod wetMeltMethod = WetMeltMethod.fromDisplayName(subbasin.getWetMeltMethod());
        if (((column == 6) && (wetMeltMethod != WetMeltMethod.FIXED_VALUE)) || (
                (column == 7) && (wetMeltMethod != WetMeltMethod.ANNUAL_PATTERN)
        )) {
            return false;
        }

        // Each dry melt column belongs to one method: 10 to ATI_FUNCTION, 11 to ANNUAL_PATTERN and
        // 12 to FIXED_VALUE. With FIXED_VALUE chosen, columns 10 and 11 are locked and 12 stays
        // open.
        SnowMethodType snowMethodType = SnowMethodType.fromDisplayString(subbasin.getDryMeltMethod());
        if (((column == 10) && (snowMethodType != SnowMethodType.ATI_FUNCTION)) || (
                (column == 11) && (snowMethodType != SnowMethodType.ANNUAL_PATTERN))
                || ((column == 12) && snowMethodType != SnowMethodType.FIXED_VALUE)) {
            return false;
        }

        // The && short-circuits, so equals on the parsed ground melt method is reached only for
        // columns 18 and 19; FIXED_VALUE opens 18 and ANNUAL_PATTERN opens 19.
        GroundMeltMethod groundMeltMethod = GroundMeltMethod.fromDisplayString(subbasin.getGroundMeltMethod());
        if (((column == 18) && (!groundMeltMethod.equals(GroundMeltMethod.FIXED_VALUE))) ||
                ((column == 19) && (!groundMeltMethod.equals(GroundMeltMethod.ANNUAL_PATTERN)))) {
            return false;
        }
        // Columns 1 to 5, 8, 9 and 13 to 17 are always editable, whatever the methods are.
        return true;
    }
}
