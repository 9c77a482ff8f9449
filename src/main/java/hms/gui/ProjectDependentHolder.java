/*
 * Watches a project manager and calls the owner's handler when a project is closing. After detach
 * the owner is null, so a later closing event raises NullPointerException, which is caught and
 * ignored.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectDependentHolder extends ProjectObserver {

    protected ProgressOwner owner;
    final ProgressOwner outer;

    /*
    * CONSTRUCTORS
    */
    public ProjectDependentHolder(ProgressOwner outer, ProgressOwner owner, ProjectManager projectManager) {
        super(projectManager);

        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        this.owner = null;
    }

    @Override
    public void onProjectClosing(Project project) {
        try {
            owner.handleProjectEvent();
        } catch (NullPointerException npe) {
            // Do nothing. It's OK. Just shutting down.
        }
    }
}
