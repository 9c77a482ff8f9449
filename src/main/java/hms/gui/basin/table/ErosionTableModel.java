/*
 * Table model for the erosion rows: each row is an ErosionRow, with ten string columns by index.
 * Column 0 is the name, and columns 1 to 9 are the flow rate threshold, transposition factor,
 * relief ratio, fire factor type, fire factor, burn date, burn percent, concentration exponent and
 * gradation curve. Edits go to the row setters, and the modified flags come from the row's
 * *Modified checks. The fire factor type decides whether columns 5 to 7 can be edited.
 */
package hms.gui.basin.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hms.Messages;
import hms.model.basin.sediment.ErosionParameter;
import hms.model.basin.sediment.DispersionMethod;

public class ErosionTableModel extends BasinTableModel {

    ErosionTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // Unit system 1 picks the _En titles for flow rate threshold and relief ratio, and any
        // other value picks the _SI ones. The order must stay aligned with the indexes used below.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{
                Messages.getString("Global_ErosionELA_Subbasin"),
                Messages.getString("Global_ErosionELA_FlowRateThreshold_En"),
                Messages.getString("Global_ErosionELA_TranspositionFactor"),
                Messages.getString("Global_ErosionELA_ReliefRatio_En"),
                Messages.getString("Global_ErosionELA_FireFactorType"),
                Messages.getString("Global_ErosionELA_FireFactor"),
                Messages.getString("Global_ErosionELA_BurnDate"),
                Messages.getString("Global_ErosionELA_BurnPercent"),
                Messages.getString("Global_ErosionELA_ConcentrationExponent"),
                Messages.getString("Global_ErosionELA_GradationCurve")
            };
        } else {
            columnNames = new String[]{
                Messages.getString("Global_ErosionELA_Subbasin"),
                Messages.getString("Global_ErosionELA_FlowRateThreshold_SI"),
                Messages.getString("Global_ErosionELA_TranspositionFactor"),
                Messages.getString("Global_ErosionELA_ReliefRatio_SI"),
                Messages.getString("Global_ErosionELA_FireFactorType"),
                Messages.getString("Global_ErosionELA_FireFactor"),
                Messages.getString("Global_ErosionELA_BurnDate"),
                Messages.getString("Global_ErosionELA_BurnPercent"),
                Messages.getString("Global_ErosionELA_ConcentrationExponent"),
                Messages.getString("Global_ErosionELA_GradationCurve")
            };
        }

        // Headers and classes are set before super.reload, and every column is typed as String.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // These are the parameter keys ErosionRow.setAttribute accepts, not the table headers.
        return new ArrayList<String>(Arrays.asList(new String[]{
            ErosionParameter.RELIEF_RATIO.toString(),
            ErosionParameter.PERCENT_BURN.toString()
        }));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // aValue is cast to String, so any other type throws ClassCastException. Column 0 and
        // indexes above 9 are ignored. A value set in column 4 can also blank columns 5 and 7
        // through the row.
        ErosionRow row = (ErosionRow) items.get(rowIndex);

        if (1 == columnIndex) {
            row.setFlowRateThreshold((String) aValue);
        } else if (2 == columnIndex) {
            row.setTranspositionFactor((String) aValue);
        } else if (3 == columnIndex) {
            row.setReliefRatio((String) aValue);
        } else if (4 == columnIndex) {
            row.setFireFactorType((String) aValue);
        } else if (5 == columnIndex) {
            row.setFireFactor((String) aValue);
        } else if (6 == columnIndex) {
            row.setBurnDate((String) aValue);
        } else if (7 == columnIndex) {
            row.setBurnPercent((String) aValue);
        } else if (8 == columnIndex) {
            row.setConcentrationExponent((String) aValue);
        } else if (9 == columnIndex) {
            row.setGradationCurveName((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ErosionRow row = (ErosionRow) items.get(rowIndex);

        if (0 == columnIndex) {
            return row.getName();
        } else if (1 == columnIndex) {
            return row.getFlowRateThreshold();
        } else if (2 == columnIndex) {
            return row.getTranspositionFactor();
        } else if (3 == columnIndex) {
            return row.getReliefRatio();
        } else if (4 == columnIndex) {
            return row.getFireFactorType();
        } else if (5 == columnIndex) {
            return row.getFireFactor();
        } else if (6 == columnIndex) {
            return row.getBurnDate();
        } else if (7 == columnIndex) {
            return row.getBurnPercent();
        } else if (8 == columnIndex) {
            return row.getConcentrationExponent();
        } else if (9 == columnIndex) {
            return row.getGradationCurveName();
        }
        // An index outside 0 to 9 gives null.
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        ErosionRow row = (ErosionRow) items.get(rowIndex);

        // The name column never shows as modified, and an index past 9 counts as modified.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return row.flowRateThresholdModified();
        } else if (2 == columnIndex) {
            return row.transpositionFactorModified();
        } else if (3 == columnIndex) {
            return row.reliefRatioModified();
        } else if (4 == columnIndex) {
            return row.fireFactorTypeModified();
        } else if (5 == columnIndex) {
            return row.fireFactorModified();
        } else if (6 == columnIndex) {
            return row.burnDateModified();
        } else if (7 == columnIndex) {
            return row.burnPercentModified();
        } else if (8 == columnIndex) {
            return row.concentrationExponentModified();
        } else if (9 == columnIndex) {
            return row.gradationCurveNameModified();
        }

        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }

        // The row's type text is mapped back to its DispersionMethod.
        DispersionMethod method = DispersionMethod.fromName(
            ((ErosionRow) items.get(rowIndex)).getFireFactorType());

        // Column 5 is editable only for USER_SPECIFIED, and columns 6 and 7 only for PAK_LEE. For
        // example, a PAK_LEE row locks the fire factor but allows the burn date and burn percent.
        if (((columnIndex == 5) && (method != DispersionMethod.USER_SPECIFIED))
                || ((columnIndex == 6) && (method != DispersionMethod.PAK_LEE))
                || ((columnIndex == 7) && (method != DispersionMethod.PAK_LEE))) {
            return false;
        }

        return true;
    }
}
