/*
 * Table model over ErosionBuildWashRow items with eleven string columns: subbasin name, nine
 * build-up/wash-off parameters and the gradation curve name. reload picks English or SI headers by
 * the unit system, sizes columnClasses to match and then defers to the parent reload. Column
 * indices map to row getters, setters and change checks in one fixed order that must match the
 * header arrays. getColumnNames instead lists the parameter names the row's setAttribute accepts.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.ParameterName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErosionBuildWashTableModel extends BasinTableModel {

    ErosionBuildWashTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    public void reload() {

        // Unit system 1 picks the English titles, and any other value picks SI. Only the maximum
        // solids, wash-off coefficient and curb density headers differ.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getText("Global_ErosionBuildWash_Subbasin"),
                    Messages.getText("Global_ErosionBuildWash_MaxSolids_En"),
                    Messages.getText("Global_ErosionBuildWash_TimeHalf"),
                    Messages.getText("Global_ErosionBuildWash_InitialTime"),
                    Messages.getText("Global_ErosionBuildWash_WashCoeff_En"),
                    Messages.getText("Global_ErosionBuildWash_CurbDensity_En"),
                    Messages.getText("Global_ErosionBuildWash_UrbanInterval"),
                    Messages.getText("Global_ErosionBuildWash_SweepFrac"),
                    Messages.getText("Global_ErosionBuildWash_SweepEff"),
                    Messages.getText("Global_ErosionBuildWash_DistributionExponent"),
                    Messages.getText("Global_ErosionBuildWash_GradationCurve")};
        } else {
            columnNames = new String[]{Messages.getText("Global_ErosionBuildWash_Subbasin"),
                    Messages.getText("Global_ErosionBuildWash_MaxSolids_SI"),
                    Messages.getText("Global_ErosionBuildWash_TimeHalf"),
                    Messages.getText("Global_ErosionBuildWash_InitialTime"),
                    Messages.getText("Global_ErosionBuildWash_WashCoeff_SI"),
                    Messages.getText("Global_ErosionBuildWash_CurbDensity_SI"),
                    Messages.getText("Global_ErosionBuildWash_UrbanInterval"),
                    Messages.getText("Global_ErosionBuildWash_SweepFrac"),
                    Messages.getText("Global_ErosionBuildWash_SweepEff"),
                    Messages.getText("Global_ErosionBuildWash_DistributionExponent"),
                    Messages.getText("Global_ErosionBuildWash_GradationCurve")};
        }
        // Every column is typed as String because the rows hold text copies of the parameter
        // values.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Headers and classes are set before the parent reload runs, so it sees the current column
        // layout.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists eight ParameterName strings, without the concentration exponent and gradation
        // curve. They match the cases in ErosionBuildWashRow.setAttribute, which throws for any
        // other name.
        return new ArrayList<>(
                Arrays.asList(ParameterName.MAXIMUM_SOLIDS.toString(),
                        ParameterName.HALF_BUILD_UP_TIME.toString(),
                        ParameterName.INITIAL_TIME.toString(),
                        ParameterName.WASH_OFF_COEFFICIENT.toString(),
                        ParameterName.CURB_DENSITY.toString(),
                        ParameterName.SWEEP_INTERVAL.toString(),
                        ParameterName.SWEEP_PORTION.toString(),
                        ParameterName.SWEEP_EFFICIENCY.toString()));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Every item is assumed to be an ErosionBuildWashRow; other row types fail this cast.
        ErosionBuildWashRow row = (ErosionBuildWashRow) items.get(rowIndex);

        // Name was passed, therefore ignored

        if (1 == columnIndex) {
            // Indices follow the header order; for example, column 9 writes the concentration
            // exponent and column 10 the gradation curve name. Column 0 and out-of-range indices
            // change nothing.
            row.setMaximumSolids((String) value);
        } else if (2 == columnIndex) {
            row.setHalfBuildUpTime((String) value);
        } else if (3 == columnIndex) {
            row.setInitialTime((String) value);
        } else if (4 == columnIndex) {
            row.setWashOffCoefficient((String) value);
        } else if (5 == columnIndex) {
            row.setCurbDensity((String) value);
        } else if (6 == columnIndex) {
            row.setSweepInterval((String) value);
        } else if (7 == columnIndex) {
            row.setSweepPortion((String) value);
        } else if (8 == columnIndex) {
            row.setSweepEfficiency((String) value);
        } else if (9 == columnIndex) {
            row.setConcentrationExponent((String) value);
        } else if (10 == columnIndex) {
            row.setGradationCurveName((String) value);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ErosionBuildWashRow row = (ErosionBuildWashRow) items.get(rowIndex);
        // Reads mirror setValueAt's index order, with column 0 returning the subbasin name.
        if (0 == columnIndex) {
            return row.getName();
        } else if (1 == columnIndex) {
            return row.getMaximumSolids();
        } else if (2 == columnIndex) {
            return row.getHalfBuildUpTime();
        } else if (3 == columnIndex) {
            return row.getInitialTime();
        } else if (4 == columnIndex) {
            return row.getWashOffCoefficient();
        } else if (5 == columnIndex) {
            return row.getCurbDensity();
        } else if (6 == columnIndex) {
            return row.getSweepInterval();
        } else if (7 == columnIndex) {
            return row.getSweepPortion();
        } else if (8 == columnIndex) {
            return row.getSweepEfficiency();
        } else if (9 == columnIndex) {
            return row.getConcentrationExponent();
        } else if (10 == columnIndex) {
            return row.getGradationCurveName();
        }
        // Returns null for an index past column 10.
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        ErosionBuildWashRow row = (ErosionBuildWashRow) items.get(rowIndex);
        // The name column is never flagged as modified, since it is not editable.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return row.isMaximumSolidsChanged();
        } else if (2 == columnIndex) {
            return row.isHalfBuildUpTimeChanged();
        } else if (3 == columnIndex) {
            return row.isInitialTimeChanged();
        } else if (4 == columnIndex) {
            return row.isWashOffCoefficientChanged();
        } else if (5 == columnIndex) {
            return row.isCurbDensityChanged();
        } else if (6 == columnIndex) {
            return row.isSweepIntervalChanged();
        } else if (7 == columnIndex) {
            return row.isSweepPortionChanged();
        } else if (8 == columnIndex) {
            return row.isSweepEfficiencyChanged();
        } else if (9 == columnIndex) {
            return row.isConcentrationExponentChanged();
        } else if (10 == columnIndex) {
            return row.isGradationCurveNameChanged();
        }
        // An unknown index reports true, unlike getValueAt, which returns null.
        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column except the subbasin name accepts edits, including indices past the last
        // column.
        return columnIndex != 0;
    }
}
