/*
 * Disables the result and file controls of the given compute specification's type. Every branch,
 * including a null spec and unlisted types, switches off the graph, summary and time-series
 * toolbar buttons. RUN, TRIAL, FORECAST and DEPTH_AREA also disable the type-specific menu items
 * that ComputeToolbarRefresh adds for them. propertiesItem is never touched, and nothing here
 * enables a control.
 */
package hms.gui.actions2;

import static hms.model.project.ComputeType.DEPTH_AREA;
import static hms.model.project.ComputeType.FORECAST;
import static hms.model.project.ComputeType.FREQUENCY_ANALYSIS;
import static hms.model.project.ComputeType.MONTE_CARLO;
import static hms.model.project.ComputeType.RUN;
import static hms.model.project.ComputeType.TRIAL;

import hms.model.project.ComputeSpecification;

/**
 * Disables the result controls for the given compute specification.
 */
class ToolbarDisableTypeControls implements Runnable {

    final ComputeSpecification spec;
    final MainFrame window;

    ToolbarDisableTypeControls(MainFrame window, ComputeSpecification spec) {
        this.window = window;
        this.spec = spec;
    }
    
    @Override
    public void run() {
        // RUN disables its open, results and graph menu items along with the three shared buttons.
        if (spec != null && spec.getType().equals(RUN)) {
            window.openItem.setEnabled(false);
            window.resultsItem.setEnabled(false);
            window.graphItem.setEnabled(false);
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else if (spec != null && spec.getType().equals(TRIAL)) {
            // Trials disable their copy, save and export items; their result and parameter items
            // are handled by ToolbarDisableForSpec and ToolbarEnableForSpec.
            window.trialCopyItem.setEnabled(false);
            window.trialSaveItem.setEnabled(false);
            window.trialExportItem.setEnabled(false);
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else if (spec != null && spec.getType().equals(FORECAST)) {
            window.forecastEditItem.setEnabled(false);
            window.forecastSaveItem.setEnabled(false);
            window.forecastExportItem.setEnabled(false);
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else if (spec != null && spec.getType().equals(DEPTH_AREA)) {
            // The depth-area run item is disabled here as well as in ToolbarDisableForSpec.
            window.depthAreaRunItem.setEnabled(false);
            window.depthAreaSaveItem.setEnabled(false);
            window.depthAreaCopyItem.setEnabled(false);
            window.depthAreaExportItem.setEnabled(false);
            window.depthAreaDeleteItem.setEnabled(false);
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else if (spec != null && spec.getType().equals(MONTE_CARLO)) {
            // MONTE_CARLO has no type-specific items and disables only the three shared buttons,
            // the same as a null spec.
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else if (spec != null && spec.getType().equals(FREQUENCY_ANALYSIS)) {
            // FREQUENCY_ANALYSIS likewise disables only the shared buttons.
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        } else {
            // A null spec or any other type.
            window.getGraphButton().setEnabled(false);
            window.getSummaryButton().setEnabled(false);
            window.getTimeSeriesButton().setEnabled(false);
        }
    }
}
