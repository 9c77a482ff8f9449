package hms.gui.basin;

import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener that keeps a {@link DepthPointsPanel}'s component combo-box in
 * sync with element / settings model changes.
 */
class DepthPointsListener extends DepthAreaSettings {

    private static final Logger LOGGER = Logger.getLogger(DepthPointsListener.class.getName());

    /**
     * Set to null on dispose. A callback after that throws NullPointerException, which each
     * handler catches and logs.
     */
    private DepthPointsPanel panel;

    /**
     * Listener constructor setting.
     *
     * @param panel The DepthPointsPanel that will use the DepthPointsListener
     * @param model The model where the data is set
     */
    public DepthPointsListener(DepthPointsPanel panel, DepthAreaAnalysis model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onElementChanged(String elementName) {
        try {
            // An element change rebuilds the dropdown. Additions and removals only refresh the
            // view.
            panel.reinitialize();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /** The analysis took another basin (its basin name comes as the alias): the element choices are rebuilt from it. */
    @Override
    public void setAlias(String basinName) {
        onElementChanged(basinName);
    }

    @Override
    public void onElementAdded(AnalysisPoint point) {
        try {
            panel.refresh();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onElementRemoved(AnalysisPoint point) {
        try {
            panel.refresh();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }
}
