/*
 * Opens the analysis creation wizard fixed to the trial compute type, from a frame or a dialog
 * owner.
 */
package hms.gui;

import hms.Hms;
import hms.model.Project;
import hms.model.project.ComputeType;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Creates a new optimization trial of the project.
 */
public class FlowChartDialog extends AnalysisCreateWizard {

    public FlowChartDialog(Frame owner, Project project) {
        super(owner, project, ComputeType.TRIAL);
    }

    public FlowChartDialog(Dialog owner, Project project) {
        super(owner, project, ComputeType.TRIAL);
    }

    /**
     * Forgetting this wizard clears the dialog manager's flow chart window.
     */
    @Override
    void forget() {
        Hms.hmsDialogManager().clearFlowChartWindow();
    }
}
