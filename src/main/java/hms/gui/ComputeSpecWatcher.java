package hms.gui;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

/**
 * A helper class that waits for changes to the compute specification
 * and refreshes the properties dialog details when needed.
 */
class ComputeSpecWatcher extends DataChangeListener {
    /** bound properties dialog */
    ProjectPropertiesWindow target;

    /** encapsulating window */
    final ProjectPropertiesWindow outer;


    /**
     * Constructor.<br><br>
     * 
     * @param parent reference to encapsulating window
     * @param dialog handle to owner properties window
     */
    public ComputeSpecWatcher(final ProjectPropertiesWindow parent,
                              final ProjectPropertiesWindow dialog) {

        super();

        outer = parent;
        target = dialog;

    } /* constructor */


    /**
     * Indicate that all register components should unregister their listeners.<br><br>
     */
    @Override
    public void unregister() {

        super.unregister();

        // Tasks already queued will see a null target and skip the refresh.
        target = null;

    } /* unregister */


    /**
     * Indicates a change to the shared compute specification item.
     * The source describes what type of information was requested.<br><br>
     *
     * @param spec updated compute specification
     * @param source generic class object describing the source of the request
     */
    @Override
    public void onComputeSpecification(final ComputeSpecification spec, final Class<?> source) {

        // Deferred to the event thread. The source class is not passed on, so every request type
        // is handled the same way.
        SwingUtilities.invokeLater(new ComputeSpecWatcherTask(this, spec));

    } /* onComputeSpecification */

} /* ComputeSpecWatcher */
