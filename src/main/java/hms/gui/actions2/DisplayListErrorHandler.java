/*
 * Routes model messages meant for the display list to a ProjectSplitPane. Warnings and notes pass
 * only when the project settings enable them, while errors always pass. detach clears the
 * controller, and each observer then swallows the NullPointerException that follows.
 */
package hms.gui.actions2;

import hms.ErrorDestination;
import hms.HmsModelData;
import hms.model.data.ProjectDataRegistry;

class DisplayListErrorHandler extends hms.MessageListener {
    private ProjectSplitPane controller;

    DisplayListErrorHandler(HmsModelData h, ProjectSplitPane controller) {
        super(h, ErrorDestination.DISPLAYLIST);
        this.controller = controller;
    }

    @Override
    public void detach() {
        super.detach();
        controller = null;
    }

    @Override
    public void observeWarning(String s) {
        // Any NullPointerException raised in this block is dropped, including one from the
        // settings lookup, so a message that arrives after detach is lost silently.
        try {
            if (ProjectDataRegistry.getSettings().showWarnings())
                controller.logWarning(s);
        } catch (NullPointerException e) {
            // ignored once the controller has been released
        }
    }

    @Override
    public void observeNote(String s) {
        try {
            if (ProjectDataRegistry.getSettings().showNotes())
                controller.logNote(s);
        } catch (NullPointerException e) {
            // ignored once the controller has been released
        }
    }

    @Override
    public void observeError(String s) {
        try {
            controller.logError(s);
        } catch (NullPointerException e) {
            // ignored once the controller has been released
        }

    }
}
