/*
 * Table model for Straddle Stagger routing initial conditions, one InitialConditionRow per reach,
 * with columns for reach name, initial type, initial discharge, lag and duration. The discharge
 * column is blank and read-only when the initial type text equals the localized
 * discharge-equals-inflow choice, ignoring case. getValueAt and isCellEditable both depend on that
 * check. Edits reach the row as text through String.valueOf.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.routing.StraddleParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StraddleStaggerModel extends RowTableModel {

    StraddleStaggerModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getText("Global_StraddleStagger_Reach"), Messages.getText("Global_StraddleStagger_InitialType"), Messages.getText("Global_StraddleStagger_InitialDischarge_EN"), Messages.getText("Global_StraddleStagger_Lag"), Messages.getText("Global_StraddleStagger_Duration")};
        } else {
            columnNames = new String[]{Messages.getText("Global_StraddleStagger_Reach"), Messages.getText("Global_StraddleStagger_InitialType"), Messages.getText("Global_StraddleStagger_InitialDischarge_SI"), Messages.getText("Global_StraddleStagger_Lag"), Messages.getText("Global_StraddleStagger_Duration")};
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists the initial outflow, lag and span labels, matching columns two to four.
        return new ArrayList<>(Arrays.asList(StraddleParameter.INITIAL_OUTFLOW.getLabel(false), StraddleParameter.LAG.getLabel(false), StraddleParameter.SPAN.getLabel(false)));
    }

    public Object getValueAt(int row, int column) {
        final InitialConditionRow condition = (InitialConditionRow) items.get(row);
        if (0 == column) {
            return condition.getName();
        }
        if (1 == column) {
            return condition.getInitialType();
        }
        if (2 == column) {
            // A read-only discharge cell returns null, so the table shows it empty while the row
            // keeps its value.
            return isCellEditable(row, column) ? condition.getInitialOutflow() : null;
        }
        if (3 == column) {
            return condition.getLagTime();
        }
        if (4 == column) {
            return condition.getDuration();
        }

        return null;
    }

    public void setValueAt(Object value, int row, int column) {
        final InitialConditionRow condition = (InitialConditionRow) items.get(row);
        if (1 == column) {
            condition.setInitialType(String.valueOf(value));
        } else if (2 == column) {
            condition.setInitialOutflow(String.valueOf(value));
        } else if (3 == column) {
            condition.setLagTime(String.valueOf(value));
        } else if (4 == column) {
            condition.setDuration(String.valueOf(value));
        }
    }

    public boolean isCellModified(int row, int column) {
        final InitialConditionRow condition = (InitialConditionRow) items.get(row);
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return condition.hasInitialTypeChanged();
        }
        if (2 == column) {
            return condition.hasInitialOutflowChanged();
        }
        if (3 == column) {
            return condition.hasLagTimeChanged();
        }
        if (4 == column) {
            return condition.hasDurationChanged();
        }

        // Unlike the other models here, unknown columns report as unmodified.
        return false;
    }

    public boolean isCellEditable(int row, int column) {
        boolean editable = 0 != column;
        if (column == 2) {
            // Reading column 1 does not call back into isCellEditable, so this check does not
            // recurse.
            Object type = getValueAt(row, 1);
            // A type matching that message in any letter case locks column 2; a null type or any
            // other text leaves it editable.
            if (type != null && type.toString().equalsIgnoreCase(Messages.getText("Global_StraddleStagger_Initial_DischargeEqualInflow"))) {
                editable = false;
            }
        }
        return editable;
    }

}
