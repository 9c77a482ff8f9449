package hms.gui.results;

import hms.model.project.ComputeBase;

import javax.swing.SwingUtilities;

/**
 * Frame displaying an {@link ElementGraph} for a computed element. The
 * contents are built on the event dispatch thread.
 */
public class JunctionGraphWindow extends ReachGraphBase {

    public JunctionGraphWindow(ComputeBase project,
            String graphName,
            String singular,
            String plural) {
        super(project, graphName, singular, plural);
    }

    /**
     * The window serves as both owner and graph listener. Contents are built later on the EDT and
     * are not ready when this returns.
     */
    @Override
    public void createContent() {
        // Run on EDT
        SwingUtilities.invokeLater(new JunctionGraphBuilder(this, this));
    }
}
