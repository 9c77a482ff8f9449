package hms.gui;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * task to refresh the properties window when the compute specification changes
 */
class ComputeSpecWatcherTask implements Runnable {
    /** compute specification object */
    final ComputeSpecification spec;

    /** reference to encapsulating watcher */
    final ComputeSpecWatcher watcher;

    /**
     * Constructor.<br><br>
     *
     * @param parent handle to encapsulating watcher
     * @param computespec compute specification object
     */
    ComputeSpecWatcherTask(final ComputeSpecWatcher parent,
                           final ComputeSpecification computespec) {

        watcher = parent;
        spec = computespec;

    } /* constructor */


    /**
     * Update the views (run in EDT).<br><br>
     */
    @Override
    public void run() {
        // A null target, or a null current spec in the name comparison, ends in the caught
        // exception, and nothing is refreshed.
        try {
            // no specification: refresh view
            if (spec == null) {
                watcher.target.refreshView(false);
            }
            // if spec is not a Run Specification just refresh the properties view
            else if (! spec.getType().equals(ComputeType.RUN)) {
                watcher.target.refreshView(false);
            }
            // run specification: only refresh when it differs from the current one
            else if (DataUtil.getCollator().compare(spec.getName(), watcher.outer.currentSpec.getName()) != 0) {
                // Names are compared with the shared collator, so names it treats as equal count
                // as unchanged and skip the refresh.
                watcher.target.refreshView(false);
            }
        }
        catch (NullPointerException noview) {
            // ignore
        }

    } /* run */

} /* ComputeSpecWatcherTask */
