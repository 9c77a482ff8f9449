package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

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
    public void onComponentModified(HecTime date) {
        try {
            panel.refresh();
            panel.refreshDescription();
        } catch (NullPointerException e) {
        } // detached
    }

    /** A basin model renamed: the list takes the new name and the analysis's basin is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        try {
            panel.refresh();
        } catch (NullPointerException e) {
        }
    }

    /** A met model renamed: the list takes the new name and the analysis's met is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        try {
            panel.refreshDescription();
        } catch (NullPointerException e) {
        }
    }
}
