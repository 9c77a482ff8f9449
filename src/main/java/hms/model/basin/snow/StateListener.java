package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Receives the initial-state settings that a gridded temperature index snow method mirrors to
 * its helpers: how each state starts, the grid naming it, and its constant value.
 */
public interface StateListener
{
    void setSweStateType(InitialValueMode state);

    void setCcStateType(InitialValueMode state);

    void setLiquidStateType(InitialValueMode state);

    void setCcAtiStateType(InitialValueMode state);

    void setMeltAtiStateType(InitialValueMode state);

    void setSweGridName(String name);

    void setCcGridName(String name);

    void setLiquidGridName(String name);

    void setCcAtiGridName(String name);

    void setMeltAtiGridName(String name);

    void setElevationGridName(String name);

    void setInterceptionGridName(String name);

    void setSweValue(ParameterValue value);

    void setCcValue(ParameterValue value);

    void setLiquidValue(ParameterValue value);

    void setCcAtiValue(ParameterValue value);

    void setMeltAtiValue(ParameterValue value);
}
