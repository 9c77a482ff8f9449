package hms.gui.actions2;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaListener;
import hms.model.analysis.DepthAreaManager;

/**
 * Implementation of DepthAreaListener <br><br>
 * <p/>
 * Handles tree events of DepthAreaAnalyses
 */
class ManagerListener extends DepthAreaListener {
    private MainFrame controller;

    /**
     * Constructor.
     *
     * @param controller main frame link class.
     * @param manager    depth-area analysis manager class.
     */
    ManagerListener(MainFrame controller, DepthAreaManager manager) {
        super(manager);
        this.controller = controller;
    }

    /**
     * Respond to Controller Disposal.
     */
    @Override
    public void detach() {
        super.detach();
        // Dropping the reference lets the frame be released; events after this reach a null
        // controller.
        controller = null;
    }

    /**
     * Add a node when an analysis is added to the manager.
     */
    @Override
    public void analysisAdded(DepthAreaAnalysis analysis) {
        // The folder must exist before a node is added to it.
        controller.ensureDepthAreaFolder();
        controller.addDepthAreaNode(analysis.getName());
        controller.refreshExplorer();
    }

    /**
     * Remove the node of an analysis removed from the manager.
     *
     * @param sName name of the removed analysis.
     */
    @Override
    public void analysisRemovedByName(String sName) {
        controller.removeDepthAreaNode(sName);
        // The node is removed first so pruning sees the folder after removal.
        controller.pruneDepthAreaFolder();
        controller.refreshExplorer();
    }

    /**
     * Respond to analysis name change.
     *
     * @param analysis   renamed analysis.
     * @param formerName Name before change.
     */
    @Override
    public void analysisRenamed(DepthAreaAnalysis analysis, String formerName) {
        controller.renameDepthAreaNode(formerName, analysis.getName());
        // Updates by the new name, since the node was renamed just above.
        controller.updateDepthAreaNode(analysis.getName());
    }
}
