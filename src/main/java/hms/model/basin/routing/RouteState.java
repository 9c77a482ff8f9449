/*
 * Declares what a routing state offers: updating storage and outflow, routing one time step,
 * exposing its flows and storage event, and setting its time.
 */
package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.channelloss.ReachFlowEvent;

import java.time.LocalDateTime;

public interface RouteState {

    void updateStorage(double inflow, double outflow);

    void updateOutflow(double storage, double inflow);

    void route(TimeStep step);

    double getInflow();

    double getOutflow();

    ReachFlowEvent getStorageMethod();

    void setTime(LocalDateTime time);

}
