package hms.gui.actions2;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;
import hms.model.project.ProjectEntry;

import java.util.ArrayList;

/**
 * The view is protected so subclasses can reach the frame.
 */
class ProjectManagerListener extends ProjectObserver {

    protected MainFrame view;

    ProjectManagerListener(MainFrame view, ProjectManager manager) {
        super(manager);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    /**
     * Renaming and loading only retitle the window. Opening shows the whole project, and saving
     * (the renamed notice) shows it again and updates project state.
     */
    @Override
    public void onProjectDeleting(Project project) {
        this.view.updateTitle();
    }

    @Override
    public void onProjectClosing(Project project) {
        this.view.updateTitle();
    }

    @Override
    public void onProjectOpened(Project project) {
        this.view.showProject(project);
    }

    @Override
    public void onProjectRenamed(Project project) {
        // heard after a rename, which drops the project's managers: the toolbar watches the new ones
        this.view.showProject(project);
        this.view.updateProjectState();
    }

    /**
     * The entry list is not read; refreshProjectsMenu takes no argument.
     */
    @Override
    public void onProjectsChanged(ArrayList<ProjectEntry> projectEntries) {
        this.view.refreshProjectsMenu();
    }
}
