/*
 * Backs the lag table with one LagKInitialEditor per row and four string columns: reach name,
 * initial type, initial discharge and lag time. reload rebuilds the headers from the unit system
 * before the base reload runs. getValueAt, setValueAt, isCellModified and isCellEditable all use
 * the same column order 0 to 3. While a row's initial type equals the "discharge equals inflow"
 * text, its discharge cell reads as null and cannot be edited.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.routing.LagParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LagTableModel extends RowTableModel {

    LagTableModel(ComputationBuilder a) {
        super(a);
    }

    @Override
    public void reload() {
        // Headers must match the names LagInitialTable looks up; unit system 1 gives the _EN
        // discharge header, anything else _SI.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[] {Messages.getText("Global_Lag_Reach"), Messages.getText("Global_Lag_InitialType"),
                    Messages.getText("Global_Lag_InitialDischarge_EN"), Messages.getText("Global_Lag_Lag")};
        }
        else{
            columnNames = new String[] {Messages.getText("Global_Lag_Reach"),
                    Messages.getText("Global_Lag_InitialType"), Messages.getText("Global_Lag_InitialDischarge_SI"),
                    Messages.getText("Global_Lag_Lag")};
        }
        // The class array is sized from the headers, so all four columns are typed String.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();

    }

    @Override
    public List<String> getColumnNames() {
        // Returns parameter labels for lag and initial outflow, not the four display headers built
        // in reload.
        return new ArrayList<>(Arrays.asList(LagParameter.LAG.getLabel(false), LagParameter.INITIAL_OUTFLOW.getLabel(false)));
    }

    @Override
    public Object getValueAt(int row, int col) {
        LagKInitialEditor nodeRow = (LagKInitialEditor) this.items.get(row);
        Object value = null;
        if (0 == col) {
            value = nodeRow.getName();
        } else if (1 == col) {
            value = nodeRow.getInitialType();
        } else if (2 == col) {
            // isCellEditable reads column 1 back through this method, so if the type is the
            // "discharge equals inflow" text the stored outflow is hidden and null is returned.
            value = isCellEditable(row,col) ? nodeRow.getInitialOutflow() : null;
        } else if (3 == col) {
            value = nodeRow.getLagTime();
        }
        return value;
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        LagKInitialEditor rowAtEditor = (LagKInitialEditor) this.items.get(row);
        // Column 0 and any other index are ignored; String.valueOf turns a null value into the
        // text "null".
        if(1 == col) {
            rowAtEditor.setInitialType(String.valueOf(aValue));
        }
        else if(2 == col) {
            rowAtEditor.setInitialOutflow(String.valueOf(aValue));
        }
        else if(3 == col) {
            rowAtEditor.setLagTime(String.valueOf(aValue));
        }
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        LagKInitialEditor nodeRow = (LagKInitialEditor) this.items.get(rowIndex);
        boolean modificationStatus = false;
        if (0 == columnIndex) {
            modificationStatus = false;
        } else if (1 == columnIndex) {
            modificationStatus = nodeRow.isInitialTypeChanged();
        } else if (2 == columnIndex) {
            modificationStatus = nodeRow.isInitialOutflowChanged();
        } else if (3 == columnIndex) {
            modificationStatus = nodeRow.isLagTimeChanged();
        }
        return modificationStatus;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The reach name column is never editable; every other column starts as editable.
        boolean editable = columnIndex != 0;

        // the initial discharge is not editable while the initial type is "discharge equals inflow"
        if (columnIndex == 2) {
            // Reading column 1 here does not call isCellEditable again, so the two methods do not
            // recurse; a null type leaves the discharge editable.
            Object modelInitialType = getValueAt(rowIndex,1);
            if (modelInitialType != null &&
                    modelInitialType.toString().equalsIgnoreCase (Messages.getText(
                            "Global_Lag_Initial_DischargeEqualInflow"))){
                editable = false;
            }
        }
        return editable;
    }

}
