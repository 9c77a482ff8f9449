package hms.gui.results;

import javax.swing.SwingUtilities;

import hms.model.project.ComputeBase;

/**
 * Graph divert frame
 *
 */
public class DivGraphFrame extends ReachGraphBase {

    /**
     * Construct graph frame
     * @param project        project
     * @param label          element label
     * @param keyName        element key
     * @param tableId        element name
     */
    public DivGraphFrame(ComputeBase project, String label, String keyName, String tableId) {

        // The superclass stores the frame state. createContent later builds the graph on the event
        // thread, passing this frame as both the frame and the graph owner.
        super(project, label, keyName, tableId);

    }

    /**
     * Create panel
     */
    @Override
    public void createContent() {

        // put construction on the event queue thread
        SwingUtilities.invokeLater(new DivGraphInitializer(this,this));

    }

}
