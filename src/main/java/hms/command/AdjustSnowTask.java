/*
 * When run, opens the parameter dialog for the forecast's snow method through the shared dialog
 * manager. The project only acts as a guard: when it is null, running the task does nothing.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.snow.SnowMethod;
import hms.model.blend.Forecast;

class AdjustSnowTask implements Runnable {
    final Project project;
    final Forecast forecast;
    final SnowMethod snowMethod;
    final ForecastCommandHandler owner;

    AdjustSnowTask(ForecastCommandHandler owner, Project project, Forecast forecast, SnowMethod snowMethod) {
        this.owner = owner;
        this.project = project;
        this.forecast = forecast;
        this.snowMethod = snowMethod;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showParameter(forecast, this.snowMethod);
        }
    }
}
