/*
 * A Runnable that, when run with a non-null project, asks the application dialog manager to show
 * the combined adjustment editor for its forecast, with null as the first argument.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.blend.Forecast;

@SuppressWarnings("hiding")
class CombinedAdjustmentEditorTask implements Runnable {

    final Project project;
    final Forecast item;
    final ForecastCommandHandler owner;

    CombinedAdjustmentEditorTask(ForecastCommandHandler owner, Project project, Forecast item) {
        this.owner = owner;
        this.project = project;
        this.item = item;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, item);
        }
    }
}
