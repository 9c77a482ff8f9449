package hms.gui;

import hms.model.project.RunProject;
import hms.model.project.ComputeListener;

/**
 * Run project observer that reloads the properties window when the name changes.
 */
class ProjectNameWatcher extends ComputeListener {

    /** bound properties window */
    private ProjectPropertiesWindow target;

    /** encapsulating window */
    final ProjectPropertiesWindow outer;


    /**
     * Constructor.<br><br>
     *
     * @param parent reference to encapsulating window
     * @param dialog handle to owner properties window
     * @param project run project reference
     */
    public ProjectNameWatcher(final ProjectPropertiesWindow parent,
                              final ProjectPropertiesWindow dialog,
                              final RunProject project) {

        super(project);

        outer = parent;
        target = dialog;

    } /* constructor */


    /**
     * Reset the watcher.<br><br>
     */
    @Override
    public void detach() {

        super.detach();

        // Rename events after a reset find no window.
        target = null;

    } /* reset */


    /**
     * Event handler: Project name properties have updated.<br><br>
     *
     * @param oldname current project name
     * @param newname updated project name
     */
    @Override
    public void onNamePairChanged(final String oldname, final String newname) {

        try {
            // Called directly on the notifying thread, unlike the other watchers, which queue on
            // the event thread. A null target after reset skips the reload.
            target.reloadView();
        }
        catch (NullPointerException noview) {
            // ignore
        }

    } /* onProjectDeleting */

} /* ProjectNameWatcher */
