/*
 * Forwards each change reported for a ModifiedPulsReach to the matching ModPulsRow setter as text:
 * the variable type through getDisplayString(), numeric values through toString(), table names
 * unchanged. The row then fires its own property change, and an empty table name still becomes
 * TABLE_NO_NAME because the row's setters apply that rule.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.ModPulsBindingBase;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.VariableType;

class ModPulsBinding extends ModPulsBindingBase {

    final ModPulsRow owner;

    ModPulsBinding(ModPulsRow row, ModifiedPulsReach reach) {
        super(reach);
        owner = row;
    }

    @Override
    public void onInitialTypeChanged(VariableType newValue) {
        owner.setInitialType(newValue.getDisplayString());
    }

    @Override
    public void onInitialOutflowChanged(ParameterValue newValue) {
        owner.setInitialOutflow(newValue.toString());
    }

    @Override
    public void onStorageDischargeChanged(String newTableName) {
        owner.setStorageDischarge(newTableName);
    }

    @Override
    public void onSubReachesChanged(ParameterValue newValue) {
        owner.setSubReaches(newValue.toString());
    }

    @Override
    public void onElevationDischargeChanged(String newValue) {
        owner.setElevationDischarge(newValue);
    }

    @Override
    public void onInvertElevationChanged(ParameterValue newValue) {
        owner.setInvertElevation(newValue.toString());
    }

}
