package hms.model.basin.reservoir;

import hms.model.basin.sediment.ValueArray;

/**
 * State of one sediment step in a reservoir: the water budget of the step and, per grade, the
 * inflowing, suspended, deposited and released sediment.
 */
class BaseHydraulicsProcessor {
    /** Share of the water available in the step that leaves the reservoir, at most 1. */
    double outflowFraction;
    /** Outflow volume of the step. */
    double outflowVolume;
    /** Storage at the start of the step. */
    double storage;
    /** Storage divided by the mean of inflow and outflow, in seconds. */
    double residenceTime;
    /** Share of the released sediment that goes to the auxiliary outlet. */
    double auxiliaryFraction;
    ValueArray inflow;
    ValueArray suspended;
    ValueArray deposited;
    ValueArray outflow;
    ValueArray auxiliaryOutflow;
}
