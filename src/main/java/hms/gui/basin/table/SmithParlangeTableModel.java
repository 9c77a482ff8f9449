/*
 * Maps SmithParlangeRecord rows to ten string columns: 0 is the subbasin name, 1 to 7 are the soil
 * and impervious parameters, 8 is the temperature gage name and 9 is beta zero. getValueAt,
 * setValueAt, isCellModified and isCellEditable all dispatch on these fixed indexes, so the header
 * arrays in reload must keep this order. SmithParlangeTable also looks columns up by the same
 * header text. Every row in items is cast to SmithParlangeRecord.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.SmithParlangeParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmithParlangeTableModel extends AbstractBasinTableModel{

    SmithParlangeTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    public void reload() {
        // Unit system 1 uses the _En headers for bubbling pressure, conductivity and beta zero,
        // and any other value uses _SI; all other headers are shared.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getString("Global_SmithParlange_Subbasin"),
                Messages.getString("Global_SmithParlange_InitialContent"),
                Messages.getString("Global_SmithParlange_ResidualContent"),
                Messages.getString("Global_SmithParlange_SaturatedContent"),
                Messages.getString("Global_SmithParlange_BubblingPressure_En"),
                Messages.getString("Global_SmithParlange_PoreDistribution"),
                Messages.getString("Global_SmithParlange_Conductivity_En"),
                Messages.getString("Global_SmithParlange_Impervious"),
                Messages.getString("Global_SmithParlange_TempGage"),
                Messages.getString("Global_SmithParlange_BetaZero_En")
            };
        } else {
            columnNames = new String[]{Messages.getString("Global_SmithParlange_Subbasin"),
                Messages.getString("Global_SmithParlange_InitialContent"),
                Messages.getString("Global_SmithParlange_ResidualContent"),
                Messages.getString("Global_SmithParlange_SaturatedContent"),
                Messages.getString("Global_SmithParlange_BubblingPressure_SI"),
                Messages.getString("Global_SmithParlange_PoreDistribution"),
                Messages.getString("Global_SmithParlange_Conductivity_SI"),
                Messages.getString("Global_SmithParlange_Impervious"),
                Messages.getString("Global_SmithParlange_TempGage"),
                Messages.getString("Global_SmithParlange_BetaZero_SI")
            };
        }
        // Column classes are set before super.reload and sized from the headers, so every column
        // reports String.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>(Arrays.asList(new String[]{
            SmithParlangeParameter.INITIAL_CONTENT.getLabel(false),
            SmithParlangeParameter.RESIDUAL_CONTENT.getLabel(false),
            SmithParlangeParameter.SATURATED_CONTENT.getLabel(false),
            SmithParlangeParameter.BUBBLING_PRESSURE.getLabel(false),
            SmithParlangeParameter.PORE_DISTRIBUTION.getLabel(false),
            SmithParlangeParameter.SATURATED_CONDUCTIVITY.getLabel(false),
            SmithParlangeParameter.PERCENT_IMPERVIOUS.getLabel(false),
            SmithParlangeParameter.BETA_ZERO.getLabel(false)}));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Values are cast to String. Column 0 and any index past 9 are ignored, so the name
        // changes only through the element rename listener.
        SmithParlangeRecord record = (SmithParlangeRecord) items.get(rowIndex);
        if (1 == columnIndex) {
            record.setInitialContent((String) aValue);
        } else if (2 == columnIndex) {
            record.setResidualContent((String) aValue);
        } else if (3 == columnIndex) {
            record.setSaturatedContent((String) aValue);
        } else if (4 == columnIndex) {
            record.setBubblingPressure((String) aValue);
        } else if (5 == columnIndex) {
            record.setPoreDistribution((String) aValue);
        } else if (6 == columnIndex) {
            record.setSaturatedConductivity((String) aValue);
        } else if (7 == columnIndex) {
            record.setPercentImperviousArea((String) aValue);
        } else if (8 == columnIndex) {
            record.setTemperatureGageName((String) aValue);
        } else if (9 == columnIndex) {
            record.setBetaZero((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Returns null for an index outside 0 to 9.
        SmithParlangeRecord record = (SmithParlangeRecord) items.get(row);
        if (0 == column) {
            return record.getName();
        } else if (1 == column) {
            return record.getInitialContent();
        } else if (2 == column) {
            return record.getResidualContent();
        } else if (3 == column) {
            return record.getSaturatedContent();
        } else if (4 == column) {
            return record.getBubblingPressure();
        } else if (5 == column) {
            return record.getPoreDistribution();
        } else if (6 == column) {
            return record.getSaturatedConductivity();
        } else if (7 == column) {
            return record.getPercentImperviousArea();
        } else if (8 == column) {
            return record.getTemperatureGageName();
        } else if (9 == column) {
            return record.getBetaZero();
        }
        return null;
    }
    
    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        SmithParlangeRecord record = (SmithParlangeRecord) items.get(rowIndex);
        // Column 0 never counts as modified, while an index past 9 reports true.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return record.isInitialContentModified();
        } else if (2 == columnIndex) {
            return record.isResidualContentModified();
        } else if (3 == columnIndex) {
            return record.isSaturatedContentModified();
        } else if (4 == columnIndex) {
            return record.isBubblingPressureModified();
        } else if (5 == columnIndex) {
            return record.isPoreDistributionModified();
        } else if (6 == columnIndex) {
            return record.isSaturatedConductivityModified();
        } else if (7 == columnIndex) {
            return record.isPercentImperviousAreaModified();
        } else if (8 == columnIndex) {
            return record.isTemperatureGageNameModified();
        } else if (9 == columnIndex) {
            return record.isBetaZeroModified();
        }
        return true;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0 is never editable. Beta zero (column 9) is editable only while the row's gage
        // is something other than the no-name label, so a row showing the label has a locked beta
        // zero cell. Every other column is always editable.
        return (columnIndex != 0 && (columnIndex != 9 || 
            !((SmithParlangeRecord) items.get(rowIndex)).getTemperatureGageName().
            equals(Messages.getString("Global_SmithParlange_TableNoName"))));
    }
}
