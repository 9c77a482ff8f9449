package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

import java.util.logging.Level;

/**
 * A listener for the changing compute state of the analysis.
 */
class FrequencyProjectListener extends ComputeListener {
    /**
     * Refreshes the legend on modification and input changes, closes the view when the execution
     * time is cleared, and rebuilds the graph on a set compute flag.
     */
    final FrequencyCurvePanel panel;

    /**
     * Default constructor just passes the listener through.
     * 
     * @param panel : the panel updated by this listener.
     * @param model : the compute model this listens to.
     */
    FrequencyProjectListener(FrequencyCurvePanel panel, ComputeBase model) {
        super(model);
        this.panel = panel;
    }

    /**
     * Adds nothing to the inherited detach.
     */
    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onLastModifiedChanged(HecTime newModifiedTime) {
        // Throws NullPointerException once the panel has been disposed; this is logged.
        try {
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void onInputChanged() {
        try {
            panel.refreshTitle();
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    @Override
    public void onLastExecutionChanged(HecTime newExecutionTime) {
        // an undefined execution time closes the view
        try {
            // Only a missing or undefined time acts here. A defined time leaves the view open.
            if (newExecutionTime == null || !newExecutionTime.isDefined()) {
                panel.closeView();
            }
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Rebuilds the graph when the flag is set, otherwise refreshes the compute
     * time.
     */
    @Override
    public void onComputeEventFlag(Project2 model, boolean state) {
        try {
            // True refetches all data and rebuilds the whole graph; false only updates the legend
            // title.
            if (state) {
                panel.rebuildGraph();
            } else {
                panel.refreshTitle();
            }
        } catch (NullPointerException ex) {
            FrequencyCurvePanel.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
}
