/*
 * Project observer for a combined forecast dialog. When the project is closing, it queues a
 * RefreshTask that closes the dialog on the event thread. detach clears the dialog reference, so a
 * task queued earlier does nothing.
 */
package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

class ProjectChangeRefresher extends ProjectObserver {
    ForecastCombinedDialog frame;
    final ForecastCombinedDialog listener;

    public ProjectChangeRefresher(ForecastCombinedDialog listener, ForecastCombinedDialog dialog, ProjectManager mgr) {
        super(mgr);
        this.listener = listener;
        this.frame = dialog;
    }

    @Override
    public void detach() {
        super.detach();
        frame = null;
    }

    @Override
    public void onProjectClosing(Project proj) {
        SwingUtilities.invokeLater(new RefreshTask(this));
    }
}
