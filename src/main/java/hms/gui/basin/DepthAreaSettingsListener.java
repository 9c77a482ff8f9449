/*
 * Forwards each change event from a depth-area analysis to the matching update method of its
 * panel. Only the DSS file name is passed on; the other events drop their argument and call a
 * panel method that takes a flag or nothing. Detach unregisters through the superclass and then
 * nulls the panel, so a later event throws a NullPointerException that its handler catches and
 * ignores.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaAnalysisListener;
import hms.model.project.OutputControlMode;

/**
 * Shows changes made to a depth-area analysis elsewhere in its panel. After detach the callbacks
 * are dropped.
 */
class DepthAreaSettingsListener extends DepthAreaAnalysisListener {
    final DepthAreaPanel owner;
    private DepthAreaPanel panel;

    DepthAreaSettingsListener(DepthAreaPanel owner, DepthAreaAnalysis analysis, DepthAreaPanel panel) {
        super(analysis);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // The handlers have no detached flag; they rely on this null and the resulting caught
        // exception to drop late events.
        panel = null;
    }

    @Override
    public void dssFileChanged(String fileName) {
        try {
            panel.setOutputFile(fileName);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void basinModelChanged(String basinName) {
        try {
            // False is passed here, whereas DepthAreaBasinRefresher on the event thread passes
            // true; the basin name itself is not handed on.
            panel.selectBasin(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void metModelChanged(String metName) {
        try {
            panel.selectMet(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void startTimeChanged(HecTime time) {
        try {
            panel.updateStartDisplay();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void endTimeChanged(HecTime time) {
        try {
            panel.updateEndDisplay();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void timeIntervalChanged(int interval) {
        try {
            panel.selectInterval(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void outputTypeChanged(OutputControlMode type) {
        try {
            panel.selectOutputControl(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onInputChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
