/*
 * Table model for the MUSLE erosion table. reload builds eight String-typed headers and picks the
 * threshold header by unit system. The cell methods map a column index onto the getter, setter or
 * Modified check of the ErosionMusleParams row at that index. Column 0 is the read-only subbasin
 * name, and columns 1 to 7 follow the header order.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErosionMusleTableModel extends BasinTableModel {

    ErosionMusleTableModel(ComputationBuilder tableContext) {
        super(tableContext);
    }

    @Override
    public void reload() {
        // Unit system 1 uses the _En threshold header and anything else the _SI one; only column
        // 5's text differs between the two.
        if (basinManager.getUnitSystem() == 1) {
            this.columnNames = new String[]{
                    Messages.getText("Global_ErosionMusle_Subbasin"),
                    Messages.getText("Global_ErosionMusle_Erodibility"),
                    Messages.getText("Global_ErosionMusle_Topographic"),
                    Messages.getText("Global_ErosionMusle_Cover"),
                    Messages.getText("Global_ErosionMusle_FarmingPractice"),
                    Messages.getText("Global_ErosionMusle_Threshold_En"),
                    Messages.getText("Global_ErosionMusle_DistributionExponent"),
                    Messages.getText("Global_ErosionMusle_GradationCurve")
            };
        } else {
            this.columnNames = new String[]{
                    Messages.getText("Global_ErosionMusle_Subbasin"),
                    Messages.getText("Global_ErosionMusle_Erodibility"),
                    Messages.getText("Global_ErosionMusle_Topographic"),
                    Messages.getText("Global_ErosionMusle_Cover"),
                    Messages.getText("Global_ErosionMusle_FarmingPractice"),
                    Messages.getText("Global_ErosionMusle_Threshold_SI"),
                    Messages.getText("Global_ErosionMusle_DistributionExponent"),
                    Messages.getText("Global_ErosionMusle_GradationCurve")
            };
        }

        // Every column is typed String because the rows keep all values as text. The classes are
        // filled before super.reload is called.
        this.columnClasses = new Class[this.columnNames.length];
        Arrays.fill(this.columnClasses, String.class);

        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists the Parameter names this table can set by name; they are the four that
        // ErosionMusleParams.setAttribute accepts, in a different order from the columns.
        return new ArrayList<>(Arrays.asList(
                Parameter.ERODIBILITY_FACTOR.toString(),
                Parameter.PRACTICE_FACTOR.toString(),
                Parameter.TOPOGRAPHIC_FACTOR.toString(),
                Parameter.COVER_FACTOR.toString()
        ));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Each row is cast to ErosionMusleParams and each value to String. Column 0 and indices
        // above 7 are ignored.
        ErosionMusleParams params = (ErosionMusleParams) items.get(rowIndex);

        if (1 == columnIndex) {
            params.setErodibilityFactor((String) value);
        } else if (2 == columnIndex) {
            params.setTopographicFactor((String) value);
        } else if (3 == columnIndex) {
            params.setCoverManagementFactor((String) value);
        } else if (4 == columnIndex) {
            params.setPracticeFactor((String) value);
        } else if (5 == columnIndex) {
            params.setFlowRateThreshold((String) value);
        } else if (6 == columnIndex) {
            params.setConcentrationExponent((String) value);
        } else if (7 == columnIndex) {
            params.setGradationCurveName((String) value);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ErosionMusleParams params = (ErosionMusleParams) items.get(rowIndex);

        if (0 == columnIndex) {
            return params.getName();
        } else if (1 == columnIndex) {
            return params.getErodibilityFactor();
        } else if (2 == columnIndex) {
            return params.getTopographicFactor();
        } else if (3 == columnIndex) {
            return params.getCoverManagementFactor();
        } else if (4 == columnIndex) {
            return params.getPracticeFactor();
        } else if (5 == columnIndex) {
            return params.getFlowRateThreshold();
        } else if (6 == columnIndex) {
            return params.getConcentrationExponent();
        } else if (7 == columnIndex) {
            return params.getGradationCurveName();
        }

        // Any index above 7 yields null.
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        ErosionMusleParams params = (ErosionMusleParams) items.get(rowIndex);

        // The name column never counts as modified, while an index above 7 reports true.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return params.isErodibilityModified();
        } else if (2 == columnIndex) {
            return params.isTopographicModified();
        } else if (3 == columnIndex) {
            return params.isCoverManagementModified();
        } else if (4 == columnIndex) {
            return params.isPracticeModified();
        } else if (5 == columnIndex) {
            return params.isFlowRateThresholdModified();
        } else if (6 == columnIndex) {
            return params.isConcentrationExponentModified();
        } else if (7 == columnIndex) {
            return params.isGradationCurveNameModified();
        }

        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column except the subbasin name can be edited.
        return 0 != columnIndex;
    }
}
