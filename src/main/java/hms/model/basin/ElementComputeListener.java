package hms.model.basin;

import hms.model.TimeStep;

/**
 * Told by a basin element when it has computed the inflow of a time step and when it has
 * computed the period that follows it.
 */
public interface ElementComputeListener {

    void stepComputed(TimeStep step);

    void periodComputed(TimeStep step);
}
