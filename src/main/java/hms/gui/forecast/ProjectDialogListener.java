/*
 * Project observer that closes its ForecastPanelBase when the project is closing, calling close
 * directly on the notifying thread. After detach the dialog is null, and the resulting
 * NullPointerException is caught.
 */
package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectDialogListener extends ProjectObserver
{
    protected ForecastPanelBase dialog;
    final ForecastPanelBase outer;

    public ProjectDialogListener(ForecastPanelBase outer, ForecastPanelBase dialog, ProjectManager mgr) {
        super(mgr);
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void detach() {
        super.detach();
        dialog = null;
    }

    @Override
    public void onProjectClosing(Project proj) {
        try {
            dialog.close();
        } catch (NullPointerException npe) {
        }
    }
}
