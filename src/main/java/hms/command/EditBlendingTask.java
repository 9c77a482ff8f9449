/*
 * When run with a non-null project, opens the forecast dialog for the stored forecast through the
 * dialog manager with no position given.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.Window;

class EditBlendingTask implements Runnable {
    final Project project;
    final Forecast forecast;
    final ForecastCommandHandler owner;

    EditBlendingTask(ForecastCommandHandler owner, Project project, Forecast forecast) {
        this.owner = owner;
        this.project = project;
        this.forecast = forecast;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showForecastDialog(this.forecast, (java.awt.Point) null);
        }
    }
}
