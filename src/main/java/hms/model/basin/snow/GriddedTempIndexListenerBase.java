/*
 * Turns the StateListener setters into the on... hooks so a subclass reacts by overriding hooks
 * alone. Each setter for a state type, grid name or value passes its argument unchanged to one
 * hook of the same state. The liquid water setters feed the Lw hooks. The elevation and
 * interception grid setters have no hook and drop their names.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Listener of a gridded temperature index snow method. Each change the method reports through
 * StateListener arrives at the matching on... hook; every hook is an empty default, so subclasses
 * override only the events they need.
 */
public class GriddedTempIndexListenerBase extends EnergyBudgetHelper implements StateListener {

    public GriddedTempIndexListenerBase(GriddedTemperatureIndexSnow basin) {
        super(basin);
    }

    /** Stops listening to the snow method. */
    public void dispose() {
        detach();
    }

    /**
     * Hooks come in three groups of five states (SWE, cold content, liquid water, cold content
     * ATI, melt rate ATI): the initial value mode first, then the fixed value, then the grid name.
     */
    public void onSweTypeChanged(InitialValueMode mode) {
    }

    public void onCcTypeChanged(InitialValueMode mode) {
    }

    public void onLwTypeChanged(InitialValueMode mode) {
    }

    public void onCcAtiTypeChanged(InitialValueMode mode) {
    }

    public void onMeltAtiTypeChanged(InitialValueMode mode) {
    }

    public void onSweValueChanged(ParameterValue value) {
    }

    public void onCcValueChanged(ParameterValue value) {
    }

    public void onLwValueChanged(ParameterValue value) {
    }

    public void onCcAtiValueChanged(ParameterValue value) {
    }

    public void onMeltAtiValueChanged(ParameterValue value) {
    }

    public void onSweGridChanged(String gridName) {
    }

    public void onCcGridChanged(String gridName) {
    }

    public void onLwGridChanged(String gridName) {
    }

    public void onCcAtiGridChanged(String gridName) {
    }

    public void onMeltAtiGridChanged(String gridName) {
    }

    /**
     * A subclass that overrides one of these setters instead of its hook replaces the forwarding,
     * so that hook is no longer called for that event.
     */
    @Override
    public void setSweStateType(InitialValueMode state) {
        onSweTypeChanged(state);
    }

    @Override
    public void setCcStateType(InitialValueMode state) {
        onCcTypeChanged(state);
    }

    /**
     * The setter is named Liquid but the hook is onLwTypeChanged; the same pairing holds for the
     * liquid grid name and value below.
     */
    @Override
    public void setLiquidStateType(InitialValueMode state) {
        onLwTypeChanged(state);
    }

    @Override
    public void setCcAtiStateType(InitialValueMode state) {
        onCcAtiTypeChanged(state);
    }

    @Override
    public void setMeltAtiStateType(InitialValueMode state) {
        onMeltAtiTypeChanged(state);
    }

    @Override
    public void setSweGridName(String name) {
        onSweGridChanged(name);
    }

    @Override
    public void setCcGridName(String name) {
        onCcGridChanged(name);
    }

    @Override
    public void setLiquidGridName(String name) {
        onLwGridChanged(name);
    }

    @Override
    public void setCcAtiGridName(String name) {
        onCcAtiGridChanged(name);
    }

    @Override
    public void setMeltAtiGridName(String name) {
        onMeltAtiGridChanged(name);
    }

    /**
     * Elevation and interception grid names reach a subclass only if it overrides these two
     * setters itself.
     */
    @Override
    public void setElevationGridName(String name) {
    }

    @Override
    public void setInterceptionGridName(String name) {
    }

    @Override
    public void setSweValue(ParameterValue value) {
        onSweValueChanged(value);
    }

    @Override
    public void setCcValue(ParameterValue value) {
        onCcValueChanged(value);
    }

    @Override
    public void setLiquidValue(ParameterValue value) {
        onLwValueChanged(value);
    }

    @Override
    public void setCcAtiValue(ParameterValue value) {
        onCcAtiValueChanged(value);
    }

    @Override
    public void setMeltAtiValue(ParameterValue value) {
        onMeltAtiValueChanged(value);
    }
}
