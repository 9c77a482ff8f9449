/*
 * Turns off the run-related controls for the given compute specification: the toolbar run button
 * in every case, plus the menu items that start or redo a compute for the spec's type. It only
 * disables; ToolbarEnableForSpec applies its own checks and switches these controls back on.
 */
package hms.gui.actions2;

import static hms.model.project.ComputeType.DEPTH_AREA;
import static hms.model.project.ComputeType.FORECAST;
import static hms.model.project.ComputeType.RUN;
import static hms.model.project.ComputeType.TRIAL;

import hms.model.project.ComputeSpecification;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * Disables the run controls for the given compute specification.
 */
class ToolbarDisableForSpec implements Runnable {

    final ComputeSpecification spec;
    final MainFrame window;

    ToolbarDisableForSpec(MainFrame window, ComputeSpecification spec) {
        this.window = window;
        this.spec = spec;
    }
    
    @Override
    public void run() {
        AbstractButton runButton = window.getRunButton();
        // The null check comes first in each condition, so a null spec reaches the final branch
        // without calling getType.
        if (spec != null && spec.getType().equals(RUN)) {
            runButton.setEnabled(false);
            window.runItem.setEnabled(false);
            window.recomputeItem.setEnabled(false);
        } else if (spec != null && spec.getType().equals(TRIAL)) {
            runButton.setEnabled(false);
            window.flowResultsItem.setEnabled(false);
            window.stageResultsItem.setEnabled(false);
            window.sedimentResultsItem.setEnabled(false);
            window.erosionResultsItem.setEnabled(false);
            window.precipResultsItem.setEnabled(false);
            // Only the parameter items that ComputeToolbarRefresh last placed in trialParamItems
            // are covered.
            for (JMenuItem mi : window.trialParamItems) {
                mi.setEnabled(false);
            }
        } else if (spec != null && spec.getType().equals(DEPTH_AREA)) {
            runButton.setEnabled(false);
            window.depthAreaRunItem.setEnabled(false);
        } else if (spec != null && spec.getType().equals(FORECAST)) {
            runButton.setEnabled(false);
            // Forecasts have no run item in their menu, so recompute is the item disabled.
            window.recomputeItem.setEnabled(false);
        } else {
            // A null spec or any other type disables only the run button.
            runButton.setEnabled(false);
        }
    }
}
