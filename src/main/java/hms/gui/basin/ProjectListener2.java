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

    /** A basin model renamed: the list takes the new name and the analysis's basin (already renamed) is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        onBasinChanged(null);
        try {
            panel.selectBasin(false);
        } catch (NullPointerException e) {
        }
    }

    /** A met model renamed: the list takes the new name and the analysis's met (already renamed) is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        onMetChanged(null);
        try {
            panel.selectMet(false);
        } catch (NullPointerException e) {
        }
    }

    /** A basin model deleted: the list drops it and the analysis's basin is selected again. */
    @Override
    public void onSelected(String name) {
        onCreated(name, null);
    }

    /** A met model deleted: the list drops it and the analysis's met is selected again. */
    @Override
    public void onFileRemoved(String name) {
        onAttributeChanged(name, null);
    }
}
