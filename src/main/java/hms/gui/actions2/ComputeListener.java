/*
 * Refreshes the main frame whenever the project reports basin, met, selection, file or note
 * changes. Structural changes run the same chain of refreshes, from menus down to series. Basin
 * changes and selection also redraw the display, while control selection and note edits only
 * rebuild menus. No handler guards the view, so events must stop once onProjectClosing has cleared
 * it.
 */
package hms.gui.actions2;

import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;
import hms.model.project.Control;

class ComputeListener extends hms.model.ProjectListenerAdapter {

    private MainFrame view;

    ComputeListener(MainFrame view, Project project) {
        super(project);
        this.view = view;
    }

    @Override
    public void onProjectClosing() {
        super.onProjectClosing();
        // After this, every handler below dereferences null, and none of them catches the
        // exception.
        this.view = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 basins) {
        this.view.refreshMenus();
        this.view.refreshBasins();
        this.view.refreshMetModels();
        this.view.refreshRuns();
        this.view.refreshComputes();
        this.view.refreshSeries();
        this.view.refreshDisplay();
    }

    @Override
    public void onSelected(String value) {
        this.view.refreshMenus();
        this.view.refreshBasins();
        this.view.refreshMetModels();
        this.view.refreshRuns();
        this.view.refreshComputes();
        this.view.refreshSeries();
        this.view.refreshDisplay();
    }

    @Override
    public void onMetChanged(MetProxy newData) {
        // Same order as onBasinChanged, but without refreshDisplay.
        this.view.refreshMenus();
        this.view.refreshBasins();
        this.view.refreshMetModels();
        this.view.refreshRuns();
        this.view.refreshComputes();
        this.view.refreshSeries();
    }

    @Override
    public void onFileRemoved(String fileName) {
        this.view.refreshMenus();
        this.view.refreshBasins();
        this.view.refreshMetModels();
        this.view.refreshRuns();
        this.view.refreshComputes();
        this.view.refreshSeries();
    }

    @Override
    public void onItemSelected(Control control) {
        this.view.refreshMenus();
    }

    @Override
    public void onNoteChanged(String value) {
        this.view.refreshMenus();
    }
}
