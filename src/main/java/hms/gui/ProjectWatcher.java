package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Project observer that refreshes the properties window when the project changes.
 */
class ProjectWatcher extends ProjectObserver {
    /** bound properties dialog */
    ProjectPropertiesWindow target;

    /** encapsulating window */
    final ProjectPropertiesWindow outer;


    /**
     * Constructor.<br><br>
     * 
     * @param parent reference to encapsulating window
     * @param dialog handle to owner properties window
     * @param manager project manager interface of encapsulating window
     */
    public ProjectWatcher(final ProjectPropertiesWindow parent,
                          final ProjectPropertiesWindow dialog,
                          final ProjectManager manager) {

        // The manager goes to the superclass. target is the window refreshed on every load.
        super(manager);

        outer = parent;
        target = dialog;

    } /* constructor */


    /**
     * Detach this observer and release the properties window.<br><br>
     */
    @Override
    public void detach() {

        super.detach();

        // Refresh tasks already queued will find a null target and do nothing.
        target = null;

    } /* detach */


    /**
     * Project event handler: queues a refresh of the properties view in the EDT.<br><br>
     *
     * @param project updated project
     */
    @Override
    public void onProjectClosing(final Project project) {

        // The refresh runs later on the event thread and reads target at that time, not when
        // queued.
        final ProjectWatcherRefresh refresher = new ProjectWatcherRefresh(this);
        SwingUtilities.invokeLater(refresher);

    } /* onProjectClosing */

} /* ProjectWatcher */
