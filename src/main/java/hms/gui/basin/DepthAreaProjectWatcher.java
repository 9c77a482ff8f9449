package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.model.ComputeLink;
import hms.model.Project;

/**
 * Reloads the depth-area panel's basin and meteorologic model choices when the project's
 * components change.
 */
class DepthAreaProjectWatcher extends ComputeLink {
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
}
