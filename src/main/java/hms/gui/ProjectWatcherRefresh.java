package hms.gui;

/**
 * task to refresh the properties window when the underlying project data changes
 */
class ProjectWatcherRefresh implements Runnable {
    /** reference to encapsulating watcher */
    final ProjectWatcher watcher;

    /**
     * Constructor.<br><br>
     *
     * @param parent handle to encapsulating watcher
     */
    ProjectWatcherRefresh(final ProjectWatcher parent) {

        watcher = parent;

    } /* constructor */


    /**
     * Update the properties view (run in EDT).<br><br>
     */
    @Override
    public void run() {

        // detach may have cleared the target before this ran. The resulting NullPointerException
        // is dropped and no refresh happens.
        try {
            watcher.target.refreshView(false);
        }
        catch (NullPointerException noview) {
            // ignore
        }

    } /* run */

} /* ProjectWatcherRefresh */
