package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Listens to when a project is opened and closes the ElementEditor when that
 * happens.
 *
 */
class ProjectOpenListener extends ProjectObserver {

    /**
     * Not final, because detach clears it. DeferredHideTask reads it only when it runs.
     */
    ElementEditor target;
    final ElementEditor owner;

    /**
     * Constructor
     *
     * @param target The editor to be closed
     * @param manager The manager of the project
     */
    public ProjectOpenListener(final ElementEditor owner, final ElementEditor target, final ProjectManager manager) {
        super(manager);

        this.owner = owner;
        this.target = target;
    }// end constructor

    @Override
    public void detach() {
        super.detach();
        target = null;
    }

    /**
     * We just filter for the one event.
     *
     * @param project
     */
    @Override
    public void onProjectClosing(final Project project) {
        // The close is deferred to the event dispatch thread. If the listener is detached before
        // then, the close is dropped.
        SwingUtilities.invokeLater(new DeferredHideTask(this));
    }// end method: onProjectClosing(Project)
}// end class: ProjectOpenListener
