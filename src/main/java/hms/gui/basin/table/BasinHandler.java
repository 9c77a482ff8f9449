/*
 * Receives state callbacks from a gridded temperature index snow method and copies each into the
 * SnowmeltEditorModel row. Initial-value modes go to the row as their display string, grid names
 * as given, and constants through ParameterValue.toString. The elevation and interception grid
 * callbacks have empty bodies, so those changes leave the row as it is.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.InitialValueMode;
import hms.model.basin.snow.StateListener;

/**
 * Copies the initial-value types, grid names and constants of a gridded temperature index snow
 * method into its table row. The elevation and interception grids are not shown in the row.
 */
class BasinHandler extends EnergyBudgetHelper implements StateListener {
    final SnowmeltEditorModel owner;

    BasinHandler(SnowmeltEditorModel owner, GriddedTemperatureIndexSnow snow) {
        // The snow method goes to the EnergyBudgetHelper superclass; this class keeps only the
        // row.
        super(snow);
        this.owner = owner;
    }

    @Override
    public void setSweStateType(InitialValueMode state) {
        // Modes are passed as display text, unlike grid names, which are copied unchanged.
        owner.setInitialSweType(state.getDisplayString());
    }

    @Override
    public void setCcStateType(InitialValueMode state) {
        owner.setCcType(state.getDisplayString());
    }

    @Override
    public void setLiquidStateType(InitialValueMode state) {
        owner.setLiquidType(state.getDisplayString());
    }

    @Override
    public void setCcAtiStateType(InitialValueMode state) {
        owner.setCcAtiType(state.getDisplayString());
    }

    @Override
    public void setMeltAtiStateType(InitialValueMode state) {
        owner.setMeltAtiType(state.getDisplayString());
    }

    @Override
    public void setSweGridName(String name) {
        owner.setSweGrid(name);
    }

    @Override
    public void setCcGridName(String name) {
        owner.setCcGrid(name);
    }

    @Override
    public void setLiquidGridName(String name) {
        owner.setLiquidGrid(name);
    }

    @Override
    public void setCcAtiGridName(String name) {
        owner.setCcAtiGrid(name);
    }

    @Override
    public void setMeltAtiGridName(String name) {
        owner.setMeltAtiGrid(name);
    }

    /**
     * No row setter is called here, so elevation grid changes are not shown.
     */
    @Override
    public void setElevationGridName(String name) {
    }

    /**
     * Interception grid changes are dropped in the same way.
     */
    @Override
    public void setInterceptionGridName(String name) {
    }

    @Override
    public void setSweValue(ParameterValue value) {
        // Constants reach the row as ParameterValue.toString, so the row shows whatever text that
        // produces.
        owner.setSweConstant(value.toString());
    }

    @Override
    public void setCcValue(ParameterValue value) {
        owner.setCcConstant(value.toString());
    }

    @Override
    public void setLiquidValue(ParameterValue value) {
        owner.setLiquidConstant(value.toString());
    }

    @Override
    public void setCcAtiValue(ParameterValue value) {
        owner.setCcAtiConstant(value.toString());
    }

    @Override
    public void setMeltAtiValue(ParameterValue value) {
        owner.setMeltAtiConstant(value.toString());
    }
}
