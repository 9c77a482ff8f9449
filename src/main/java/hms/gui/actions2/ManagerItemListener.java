package hms.gui.actions2;

import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaSettings;

/**
 * Implementation of DepthAreaSettings <br><br>
 * <p/>
 * Handles tree events of DepthAreaAnalyses
 */
class ManagerItemListener extends DepthAreaSettings {
    private MainFrame controller;

    /**
     * Constructor.
     *
     * @param controller MainFrame Controller for responding to tree events.
     * @param analysis   analysis for which to listen.
     */
    ManagerItemListener(
            MainFrame controller,
            DepthAreaAnalysis analysis
    ) {
        super(analysis);
        this.controller = controller;
    }

    /**
     * Respond to disposal.
     */
    @Override
    public void detach() {
        super.detach();
        // After this, calls below throw NullPointerException, which is caught and ignored.
        controller = null;
    }

    /**
     * Respond to changes in an analysis point.
     *
     * @param element changed AnalysisPoint.
     */
    @Override
    public void setComponent(AnalysisPoint element) {
        // A NullPointerException, including one from a disposed listener, is ignored so model
        // changes continue.
        try {
            controller.updateComputeActions();
        } catch (java.lang.NullPointerException e) {
        }
    }

    /**
     * Respond to changes in the parent of an analysis point.
     *
     * @param element changed AnalysisPoint.
     */
    @Override
    public void setParentComponent(AnalysisPoint element) {
        // The same handling applies when the parent changes.
        try {
            controller.updateComputeActions();
        } catch (java.lang.NullPointerException e) {
        }
    }

}
