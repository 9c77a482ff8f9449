/*
 * Table model for the ELA erosion parameters, with one row per SubbasinParameterModel and ten
 * string columns whose order is fixed in reload. getValueAt, setValueAt and isCellModified map the
 * same column indexes to the row's getters, setters and change flags. isCellEditable locks the
 * name column and opens the fire factor and burn columns according to the row's fire factor type.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.sediment.DebrisFlow2T5Parameter;
import hms.model.basin.sediment.DispersionMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErosionElaTableModel
        extends BasinTableModel {

    ErosionElaTableModel(ComputationBuilder context) {
        super(context);
    }

    /**
     * Unit system 1 picks English labels for flow-rate threshold (column 1) and relief ratio
     * (column 3), and other values pick SI labels. Both lists keep the same order, so the index
     * mapping in the methods below holds in either system.
     */
    @Override
    public void reload() {
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getText("Global_ErosionELA_Subbasin"),
                                       Messages.getText("Global_ErosionELA_FlowRateThreshold_En"),
                                       Messages.getText("Global_ErosionELA_TranspositionFactor"),
                                       Messages.getText("Global_ErosionELA_ReliefRatio_En"),
                                       Messages.getText("Global_ErosionELA_FireFactorType"),
                                       Messages.getText("Global_ErosionELA_FireFactor"),
                                       Messages.getText("Global_ErosionELA_BurnDate"),
                                       Messages.getText("Global_ErosionELA_BurnPercent"),
                                       Messages.getText("Global_ErosionELA_ConcentrationExponent"),
                                       Messages.getText("Global_ErosionELA_GradationCurve")};
        } else {
            columnNames = new String[]{Messages.getText("Global_ErosionELA_Subbasin"),
                                       Messages.getText("Global_ErosionELA_FlowRateThreshold_SI"),
                                       Messages.getText("Global_ErosionELA_TranspositionFactor"),
                                       Messages.getText("Global_ErosionELA_ReliefRatio_SI"),
                                       Messages.getText("Global_ErosionELA_FireFactorType"),
                                       Messages.getText("Global_ErosionELA_FireFactor"),
                                       Messages.getText("Global_ErosionELA_BurnDate"),
                                       Messages.getText("Global_ErosionELA_BurnPercent"),
                                       Messages.getText("Global_ErosionELA_ConcentrationExponent"),
                                       Messages.getText("Global_ErosionELA_GradationCurve")};
        }
        // One String class per header, matching the String casts in setValueAt; both arrays are in
        // place before the base reload runs.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses,
                    String.class);
        super.reload();
    }

    /**
     * Returns a new two-element list holding the relief ratio and percent burn parameter names,
     * not the ten headers built in reload.
     */
    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>(Arrays.asList(DebrisFlow2T5Parameter.RELIEF_RATIO.toString(),
                                             DebrisFlow2T5Parameter.PERCENT_BURN.toString()));
    }

    /**
     * Column 0, the subbasin name, and any index above 9 fall through with no change. Every other
     * value is cast to String, so a value of any other type throws ClassCastException.
     */
    @Override
    public void setValueAt(Object value,
                           int row,
                           int column) {
        SubbasinParameterModel parameter = (SubbasinParameterModel) items.get(row);
        if (1 == column) {
            parameter.setFlowRateThreshold((String) value);
        } else if (2 == column) {
            parameter.setTranspositionFactor((String) value);
        } else if (3 == column) {
            parameter.setReliefRatio((String) value);
        } else if (4 == column) {
            // Writing column 4 changes the fire factor type that isCellEditable reads, so whether
            // columns 5 to 7 of that row can be edited follows the new type at the next check.
            parameter.setFireFactorType((String) value);
        } else if (5 == column) {
            parameter.setFireFactor((String) value);
        } else if (6 == column) {
            parameter.setBurnDate((String) value);
        } else if (7 == column) {
            parameter.setBurnPercent((String) value);
        } else if (8 == column) {
            parameter.setConcentrationExponent((String) value);
        } else if (9 == column) {
            parameter.setGradationCurveName((String) value);
        }
    }

    /**
     * Indexes follow the header order set in reload; an index outside 0 to 9 returns null.
     */
    @Override
    public Object getValueAt(int row,
                             int column) {
        SubbasinParameterModel parameter = (SubbasinParameterModel) items.get(row);
        if (0 == column) {
            return parameter.getName();
        }
        if (1 == column) {
            return parameter.getFlowRateThreshold();
        }
        if (2 == column) {
            return parameter.getTranspositionFactor();
        }
        if (3 == column) {
            return parameter.getReliefRatio();
        }
        if (4 == column) {
            return parameter.getFireFactorType();
        }
        if (5 == column) {
            return parameter.getFireFactor();
        }
        if (6 == column) {
            return parameter.getBurnDate();
        }
        if (7 == column) {
            return parameter.getBurnPercent();
        }
        if (8 == column) {
            return parameter.getConcentrationExponent();
        }
        if (9 == column) {
            return parameter.getGradationCurveName();
        }
        return null;
    }

    /**
     * The name column never reports a change, columns 1 to 9 defer to the row's change flags, and
     * an index outside 0 to 9 reports true.
     */
    @Override
    public boolean isCellModified(int row,
                                int column) {
        SubbasinParameterModel parameter = (SubbasinParameterModel) items.get(row);
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return parameter.isFlowRateThresholdChanged();
        }
        if (2 == column) {
            return parameter.isTranspositionFactorChanged();
        }
        if (3 == column) {
            return parameter.isReliefRatioChanged();
        }
        if (4 == column) {
            return parameter.isFireFactorTypeChanged();
        }
        if (5 == column) {
            return parameter.isFireFactorChanged();
        }
        if (6 == column) {
            return parameter.isBurnDateChanged();
        }
        if (7 == column) {
            return parameter.isBurnPercentChanged();
        }
        if (8 == column) {
            return parameter.isConcentrationExponentChanged();
        }
        if (9 == column) {
            return parameter.isGradationCurveNameChanged();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row,
                                  int column) {
        if (column == 0) {
            return false;
        }

        // The fire factor needs a user-specified type; burn date and percent need the Pak-Lee type.
        DispersionMethod method = DispersionMethod.fromName(((SubbasinParameterModel) items
                                                                    .get(row))
                                                                    .getFireFactorType());
        // Example: with USER_SPECIFIED only column 5 of the three opens; with PAK_LEE columns 6
        // and 7 open and column 5 stays locked; with any other type all three stay locked. Columns
        // 1 to 4, 8 and 9 are editable whatever the type.
        return !(column == 5 && method != DispersionMethod.USER_SPECIFIED) &&
                !(column == 6 && method != DispersionMethod.PAK_LEE) &&
                !(column == 7 && method != DispersionMethod.PAK_LEE);
    }
}
