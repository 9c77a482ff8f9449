package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

/**
 * Rebuilds the basin and meteorologic model choices of the uncertainty analysis panel when the
 * project's models change.
 */
class ProjectListener2 extends ProjectListenerAdapter {
    final UncertaintyAnalysisPanel owner;
    private UncertaintyAnalysisPanel panel;

    ProjectListener2(UncertaintyAnalysisPanel owner, Project project, UncertaintyAnalysisPanel panel) {
        super(project);
        this.owner = owner;
        this.panel = panel;
    }

    public void unregister() {
        detach();
        panel = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        try {
            panel.refreshBasinSelection();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onMetChanged(MetProxy source) {
        try {
            panel.refreshMetSelection();
        } catch (NullPointerException e) {
        }
    }
}
