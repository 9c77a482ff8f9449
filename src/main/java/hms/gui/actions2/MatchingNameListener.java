/*
 * Closes the active frame of a ProjectSplitPane when a project item is removed whose name collates
 * equal to the frame's basin name. Project closing drops the controller reference.
 */
package hms.gui.actions2;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.data.DataUtil;

class MatchingNameListener extends ProjectListenerAdapter {
    private ProjectSplitPane controller;

    MatchingNameListener(Project model, ProjectSplitPane controller) {
        super(model);
        this.controller = controller;
    }

    @Override
    public void onProjectClosing() {
        super.onProjectClosing();
        controller = null;
    }

    @Override
    public void onRemoved(String name) {
        // A null controller after closing, or no active frame, raises NullPointerException here,
        // which is caught so that the removal goes unhandled.
        try {
            String nameCurrent = controller.getActiveFrame().getBasinName();
            if (DataUtil.getCollator().compare(nameCurrent, name) == 0) {
                controller.closeActiveFrame(true);
            }
        } catch (NullPointerException e) {
            // ignored once the controller or its current item is gone
        }
    }
}
