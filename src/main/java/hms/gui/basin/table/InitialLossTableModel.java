/*
 * Table model for the initial-and-constant loss editor. Each row is a SubbasinLossModel, and the
 * four String columns are the subbasin name, initial loss, constant loss rate and percent
 * impervious. reload picks US customary or SI header wording before delegating to the superclass.
 * getValueAt, setValueAt and isCellModified all use one index order, with column 0 read-only.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.InitialLossParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitialLossTableModel extends AbstractBasinTableModel {
    InitialLossTableModel(ComputationBuilder tableContext) {
        super(tableContext);
    }

    @Override
    public void reload() {
        // Unit system 1 gives the _En labels and anything else gives the _SI labels; the subbasin
        // and impervious headers are the same in both.
        if (basinManager.getUnitSystem() == 1) {
            this.columnNames = new String[]{Messages.getText("Global_InitialConstant_Subbasin"), Messages.getText("Global_InitialConstant_Initial_En"), Messages.getText("Global_InitialConstant_Constant_En"), Messages.getText("Global_InitialConstant_Impervious")};
        } else {
            this.columnNames = new String[]{Messages.getText("Global_InitialConstant_Subbasin"), Messages.getText("Global_InitialConstant_Initial_SI"), Messages.getText("Global_InitialConstant_Constant_SI"), Messages.getText("Global_InitialConstant_Impervious")};
        }

        // Every column is typed as String because values stay as text in SubbasinLossModel until
        // its dispose hands them back to the element.
        this.columnClasses = new Class[this.columnNames.length];
        Arrays.fill(this.columnClasses, String.class);
        super.reload();
    }

    @Override
    public boolean isCellModified(int row, int column) {
        SubbasinLossModel element = (SubbasinLossModel) this.items.get(row);
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return element.isInitialLossModified();
        } else if (2 == column) {
            return element.isConstantLossRateModified();
        } else {
            // Indices past 3 report false, the same as column 0.
            return 3 == column ? element.isPercentImperviousModified() : false;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the name column is locked; no column's editability depends on another column's
        // value.
        return columnIndex != 0;
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the three parameter labels in model column order, without the name column.
        // SubbasinLossModel.setAttribute matches incoming keys against these same labels.
        return new ArrayList<>(Arrays.asList(new String[]{InitialLossParameter.INITIAL_LOSS.getLabel(false), InitialLossParameter.CONSTANT_LOSS_RATE.getLabel(false), InitialLossParameter.PERCENT_IMPERVIOUS.getLabel(false)}));
    }

    @Override
    public Object getValueAt(int row, int column) {
        SubbasinLossModel element = (SubbasinLossModel) this.items.get(row);
        if (0 == column) {
            return element.getName();
        } else if (1 == column) {
            return element.getInitialLoss();
        } else if (2 == column) {
            return element.getConstantLossRate();
        } else {
            return 3 == column ? element.getPercentImpervious() : null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0 and indices past 3 are ignored, and a non-String value fails at the cast.
        SubbasinLossModel element = (SubbasinLossModel) this.items.get(row);
        if (1 == column) {
            element.setInitialLoss((String) value);
        } else if (2 == column) {
            element.setConstantLossRate((String) value);
        } else if (3 == column) {
            element.setPercentImpervious((String) value);
        }

    }
}
