/*
 * A Runnable that, when run, passes its forecast and that forecast's baseflow method to the
 * application dialog manager's showParameter call. It does nothing when it was built with a null
 * project.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.blend.Forecast;

class AdjustBaseflowTask implements Runnable {

    final Project project;
    final Forecast item;
    final BaseflowMethod element;
    final ForecastCommandHandler owner;

    AdjustBaseflowTask(ForecastCommandHandler owner, Project project, Forecast item, BaseflowMethod element) {
        this.owner = owner;
        this.project = project;
        this.item = item;
        this.element = element;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showParameter(item, element);
        }
    }
}
