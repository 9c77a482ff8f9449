/*
 * When run, opens the parameter dialog for the forecast's routing method through the shared dialog
 * manager. The project only acts as a guard: when it is null, running the task does nothing.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.blend.Forecast;

class AdjustRoutingTask implements Runnable {
    final Project project;
    final Forecast forecast;
    final RouteMethod routeMethod;
    final ForecastCommandHandler owner;

    AdjustRoutingTask(ForecastCommandHandler owner, Project project, Forecast forecast, RouteMethod routeMethod) {
        this.owner = owner;
        this.project = project;
        this.forecast = forecast;
        this.routeMethod = routeMethod;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showParameter(forecast, this.routeMethod);
        }
    }
}
