/*
 * When run, opens the zone-configuration dialog for the forecast's basin. It does nothing if the
 * project is null or no basin proxy exists under that name.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;

class EditZoneConfigurationsTask implements Runnable {
    final Project project;
    final Forecast forecast;
    final ForecastCommandHandler owner;

    EditZoneConfigurationsTask(ForecastCommandHandler owner, Project project, Forecast forecast) {
        this.owner = owner;
        this.project = project;
        this.forecast = forecast;
    }

    @Override
    public void run() {
        if (project != null) {
            // The basin is looked up by the forecast's basin name each time the task runs.
            BasinModel3 basin = project.getBasinProxy(forecast.getBasinName());
            if (basin != null) {
                Hms.hmsDialogManager().showZoneConfigDialog(null, basin);
            }
        }
    }
}
