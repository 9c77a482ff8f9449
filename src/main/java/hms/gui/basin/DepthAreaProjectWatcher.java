package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

/**
 * Reloads the depth-area panel's basin and meteorologic model choices when the project's
 * components change.
 */
class DepthAreaProjectWatcher extends ProjectListenerAdapter {
    final DepthAreaPanel owner;
    private DepthAreaPanel panel;

    DepthAreaProjectWatcher(DepthAreaPanel owner, Project project, DepthAreaPanel panel) {
        super(project);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        try {
            panel.refresh();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onMetChanged(MetProxy source) {
        try {
            panel.refreshDescription();
        } catch (NullPointerException e) {
        }
    }

    /** A basin model renamed: the list takes the new name and the analysis's basin is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        onBasinChanged(null);
    }

    /** A met model renamed: the list takes the new name and the analysis's met is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        onMetChanged(null);
    }

    /** A basin model deleted: the list drops it. */
    @Override
    public void onSelected(String name) {
        onBasinChanged(null);
    }

    /** A met model deleted: the list drops it. */
    @Override
    public void onFileRemoved(String name) {
        onMetChanged(null);
    }
}
