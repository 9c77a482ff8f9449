/*
 * Sets the run and recompute controls for the given compute specification. Every controlled item
 * is first disabled, and a type's items are switched back on only when a project is open, the open
 * basin's name matches the spec's basin name under the DataUtil collator, and the spec reports a
 * last execution. RUN enables run and recompute, TRIAL its result and parameter items, DEPTH_AREA
 * its run item, and FORECAST recompute.
 */
package hms.gui.actions2;

import static hms.model.project.ComputeType.DEPTH_AREA;
import static hms.model.project.ComputeType.FORECAST;
import static hms.model.project.ComputeType.RUN;
import static hms.model.project.ComputeType.TRIAL;

import hms.model.data.DataUtil;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.blend.Forecast;
import hms.model.project.ComputeSpecification;
import hms.model.project.RunProject;
import hms.model.optimization.TrialProject;

import javax.swing.JMenuItem;

/**
 * Enables the run controls when the specification belongs to the open project and has been executed.
 */
class ToolbarEnableForSpec implements Runnable {

    final ComputeSpecification spec;
    final MainFrame window;

    ToolbarEnableForSpec(MainFrame window, ComputeSpecification spec) {
        this.window = window;
        this.spec = spec;
    }
    
    @Override
    public void run() {
        // Every controlled item starts off and the branches below only enable, so a null spec,
        // another type or a failed check leaves all of these disabled.
        window.getRunButton().setEnabled(false);
        window.runItem.setEnabled(false);
        window.getRecomputeButton().setEnabled(false);
        window.recomputeItem.setEnabled(false);
        window.flowResultsItem.setEnabled(false);
        window.stageResultsItem.setEnabled(false);
        window.sedimentResultsItem.setEnabled(false);
        window.erosionResultsItem.setEnabled(false);
        window.precipResultsItem.setEnabled(false);
        for (JMenuItem mi : window.trialParamItems) {
            mi.setEnabled(false);
        }
        window.depthAreaRunItem.setEnabled(false);
        if (spec != null && spec.getType().equals(RUN)) {
            // A NullPointerException in the checks, for example when getOpenBasin returns null, is
            // swallowed and leaves the controls disabled.
            try {
                // The checks short-circuit in order: without an open project the basin name is
                // never read, and hasLastExecution is asked only after the names match under the
                // collator.
                if (MainToolbar.hasOpenProject()
                        && DataUtil.getCollator().equals(window.getOpenBasin().getNameSync(),
                        spec.getBasinName())
                        && ((RunProject) spec).hasLastExecution()) {
                    // Both the menu items and the toolbar buttons for run and recompute are
                    // enabled together.
                    window.runItem.setEnabled(true);
                    window.getRunButton().setEnabled(true);
                    window.recomputeItem.setEnabled(true);
                    window.getRecomputeButton().setEnabled(true);
                }
            } catch (NullPointerException e) {}
        } else if (spec != null && spec.getType().equals(TRIAL)) {
        	try {
        		// A TRIAL spec is cast to TrialProject; a ClassCastException is not caught by the
        		// NullPointerException handler.
        		if (MainToolbar.hasOpenProject()
        				&& DataUtil.getCollator().equals(window.getOpenBasin().getNameSync(), spec.getBasinName())
        				&& ((TrialProject) spec).hasLastExecution()) {
        			window.flowResultsItem.setEnabled(true);
        			window.stageResultsItem.setEnabled(true);
        			window.sedimentResultsItem.setEnabled(true);
        			window.erosionResultsItem.setEnabled(true);
        			window.precipResultsItem.setEnabled(true);
        			// These are the parameter items that ComputeToolbarRefresh built for the
        			// selected trial.
        			for (JMenuItem mi : window.trialParamItems) {
        				mi.setEnabled(true);
        			}
        		}
        	} catch (NullPointerException e) {}
        } else if (spec != null && spec.getType().equals(DEPTH_AREA)) {
        	try {
        		// For DEPTH_AREA the only item affected is the depth-area run item.
        		if (MainToolbar.hasOpenProject()
        				&& DataUtil.getCollator().equals(window.getOpenBasin().getNameSync(), spec.getBasinName())
        				&& ((DepthAreaAnalysis) spec).hasLastExecution()) {
        			window.depthAreaRunItem.setEnabled(true);
        		}
        	} catch (NullPointerException e) {}
        } else if (spec != null && spec.getType().equals(FORECAST)) {
        	try {
        		if (MainToolbar.hasOpenProject()
        				&& DataUtil.getCollator().equals(window.getOpenBasin().getNameSync(), spec.getBasinName())
        				&& ((Forecast) spec).hasLastExecution()) {
        			// Forecasts enable recompute only; run stays disabled from the reset above.
        			window.recomputeItem.setEnabled(true);
                    window.getRecomputeButton().setEnabled(true);
        		}
        	} catch (NullPointerException e) {}
        }
    }
}
