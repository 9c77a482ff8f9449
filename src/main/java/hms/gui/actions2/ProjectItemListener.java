/*
 * Mirrors run manager events in the main frame. A deleted run removes its item, and a message
 * clears the run entries; each then refreshes the views, the run list and the menus, in that
 * order. An update only renames the item from its old name to the run's current one.
 */
package hms.gui.actions2;

import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

class ProjectItemListener extends RunLink {

    private MainFrame view;

    ProjectItemListener(MainFrame view, RunManager changeListener) {
        super(changeListener);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void onRunDeleted(RunProject oldRun) {
        this.view.removeRunItem();
        this.view.refreshViews();
        this.view.refreshRunList();
        this.view.updateMenus();
    }

    @Override
    public void onMessage(String message) {
        this.view.clearRunEntries();
        this.view.refreshViews();
        this.view.refreshRunList();
        this.view.updateMenus();
    }

    @Override
    public void onRunUpdated(RunProject newRun, String oldName) {
        this.view.renameRunItem(oldName, newRun.getName());
    }
}
