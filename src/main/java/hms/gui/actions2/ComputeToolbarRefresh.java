/*
 * Rebuilds the main window's compute menu to match the type of the selected compute specification.
 * The menu is emptied and trialParamItems cleared, then the items for that type are added from
 * fields held by the window. A null spec and any type not listed get the same run and results
 * layout as RUN. For trials, each result item appears only when the trial reports that kind of
 * result, and one numbered parameter item is created for each variable in the stored optimization
 * results; ToolbarDisableForSpec and ToolbarEnableForSpec later iterate the trialParamItems list
 * filled here.
 */
package hms.gui.actions2;

import static hms.model.project.ComputeType.DEPTH_AREA;
import static hms.model.project.ComputeType.FORECAST;
import static hms.model.project.ComputeType.RUN;
import static hms.model.project.ComputeType.TRIAL;

import hms.gui.actions.TrialParamAction;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.optimization.TrialProject;

import javax.swing.JMenuItem;

/**
 * Rebuilds the compute menu for the selected compute specification.
 */
class ComputeToolbarRefresh implements Runnable {

    final ComputeSpecification spec;
    final MainFrame window;

    ComputeToolbarRefresh(MainFrame window, ComputeSpecification spec) {
        this.window = window;
        this.spec = spec;
    }
    
    @Override
    public void run() {

        // Nothing can be rebuilt until the window has created its compute menu.
        if (window.computeMenu == null)
            return;

        // The menu and trialParamItems are cleared together so the list holds only the parameter
        // items currently on the menu.
        window.computeMenu.removeAll();
        window.trialParamItems.clear();
        // With no selection the menu gets the generic run layout, the same as RUN and the final
        // fallback branch.
        if (spec == null) {
            window.computeMenu.add(window.runItem);
            window.computeMenu.add(window.recomputeItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.openItem);
            window.computeMenu.add(window.resultsItem);
            window.computeMenu.add(window.graphItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        } else if (spec.getType().equals(RUN)) {
            window.computeMenu.add(window.runItem);
            window.computeMenu.add(window.recomputeItem);
            window.computeMenu.addSeparator();
            
            window.computeMenu.add(window.openItem);
            window.computeMenu.add(window.resultsItem);
            window.computeMenu.add(window.graphItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        } else if (spec.getType().equals(TRIAL)) {
            // A TRIAL spec is cast to TrialProject; any other class here would throw
            // ClassCastException.
            TrialProject trial = (TrialProject) spec;
            
            // A trial with only flow and stage results shows just those two result items.
            if (trial.hasFlowResults())
                window.computeMenu.add(window.flowResultsItem);
            if (trial.hasStageResults())
            	window.computeMenu.add(window.stageResultsItem);
            if (trial.hasSedimentResults())
            	window.computeMenu.add(window.sedimentResultsItem);
            if (trial.hasErosionResults())
            	window.computeMenu.add(window.erosionResultsItem);
            if (trial.hasPrecipResults())
            	window.computeMenu.add(window.precipResultsItem);
            
            int count = 0;
            // A null anywhere along this lookup chain is caught and leaves count at zero, so no
            // parameter items are added.
            try {
                count = ProjectDataRegistry.getOptimizationResults().loadPairedData(spec.getName(), false).getVariables().size();
            } catch (NullPointerException e) {
                count = 0;
            }
            // Parameter numbers start at 1: three variables give items for parameters 1, 2 and 3,
            // each added to the menu and recorded in trialParamItems.
            for (int i = 1; i <= count; i++) {
                TrialParamAction action = new TrialParamAction(spec.getName(), i);
                JMenuItem item = new JMenuItem(action);
                window.trialParamItems.add(item);
                window.computeMenu.add(item);
            }
            
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.trialCopyItem);
            window.computeMenu.add(window.trialSaveItem);
            window.computeMenu.add(window.trialExportItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        } else if (spec.getType().equals(FORECAST)) {
            // Forecasts offer recompute but no run item, followed by their edit, save and export
            // items.
            window.computeMenu.add(window.recomputeItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.forecastEditItem);
            window.computeMenu.add(window.forecastSaveItem);
            window.computeMenu.add(window.forecastExportItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        } else if (spec.getType().equals(DEPTH_AREA)) {
            // Depth-area analyses use their own run, save, copy, export and delete items instead
            // of the shared ones.
            window.computeMenu.add(window.depthAreaRunItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.depthAreaSaveItem);
            window.computeMenu.add(window.depthAreaCopyItem);
            window.computeMenu.add(window.depthAreaExportItem);
            window.computeMenu.add(window.depthAreaDeleteItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        } else {
            // Any other type, such as MONTE_CARLO or FREQUENCY_ANALYSIS, gets the generic run
            // layout.
            window.computeMenu.add(window.runItem);
            window.computeMenu.add(window.recomputeItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.openItem);
            window.computeMenu.add(window.resultsItem);
            window.computeMenu.add(window.graphItem);
            window.computeMenu.addSeparator();
            window.computeMenu.add(window.propertiesItem);
        }
    }
}
