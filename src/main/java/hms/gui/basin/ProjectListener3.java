package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

/**
 * Rebuilds the basin and meteorologic model choices of the forecast panel when the project's
 * models change.
 */
class ProjectListener3 extends ProjectListenerAdapter {
    final ForecastAltPanel owner;
    private ForecastAltPanel panel;

    ProjectListener3(ForecastAltPanel owner, Project project, ForecastAltPanel panel) {
        super(project);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        try {
            panel.refreshBasinList();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    /** A basin model renamed: the list takes the new name and the forecast's basin (already renamed) is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        onBasinChanged(null);
        try {
            panel.syncBasin(false);
        } catch (NullPointerException e) {
        }
    }

    /** A basin model deleted: the list drops it and the forecast's basin is selected again. */
    @Override
    public void onSelected(String name) {
        onCreated(name, null);
    }

    @Override
    public void onMetChanged(MetProxy source) {
        try {
            panel.refreshMetList();
        } catch (NullPointerException e) {
        }
    }

    /** A met model renamed: the list takes the new name and the forecast's met (already renamed) is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        onMetChanged(null);
        try {
            panel.syncMet(false);
        } catch (NullPointerException e) {
        }
    }

    /** A met model deleted: the list drops it and the forecast's met is selected again. */
    @Override
    public void onFileRemoved(String name) {
        onAttributeChanged(name, null);
    }
}
