package hms.gui.actions2;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener2;
import hms.model.ensemble.EnsembleManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of EnsembleListener2 <br><br>
 * <p/>
 * Handles tree events of EnsembleAnalyses
 */
public class ControllerListener extends EnsembleListener2 {
	private static final Logger LOGGER = Logger.getLogger(ControllerListener.class.getName());
    private MainFrame controller;

    /**
     * Constructor.
     *
     * @param controller main frame link class.
     * @param manager    ensemble manager class.
     */
    public ControllerListener(MainFrame controller, EnsembleManager manager) {
        super(manager);

        this.controller = controller;
    }

    /**
     * Respond to Controller disposal.
     */
    @Override
    public void detach() {
        super.detach();
        // After this, events throw NullPointerException on the controller, which the handlers log.
        controller = null;
    }

    /**
     * Add ensemble node when an ensemble is added to the ensemble manager.
     */
    @Override
    public void onEnsembleAdded(EnsembleAnalysis ensemble) {
        // A NullPointerException is logged at SEVERE and not rethrown, so the ensemble manager's
        // notification is not interrupted.
        try {
            controller.addEnsembleNodes();
            controller.refreshExplorer();
        } catch (NullPointerException e) {
            // The message supplier is evaluated only when SEVERE is loggable.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Respond to ensemble project path name change.
     *
     * @param path New path.
     */
    @Override
    public void onPathChanged(String path) {
        // Reloads all ensemble nodes for the new path, then refreshes the explorer.
        try {
            controller.reloadEnsembleNodes();
            controller.refreshExplorer();
        } catch (NullPointerException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Respond to ensemble name change.
     */
    @Override
    public void onEnsembleRenamed(EnsembleAnalysis ensemble, String formerName) {
        try {
            // Only the node is renamed; no explorer refresh follows, unlike the other events.
            controller.renameEnsembleNode(formerName, ensemble.getName());
        } catch (java.lang.NullPointerException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

}
