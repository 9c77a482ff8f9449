/*
 * Sets up the analysis-creation wizard for the Monte Carlo compute type, from either a frame or a
 * dialog owner; when the wizard forgets itself, the dialog manager's balloon window is cleared.
 */
package hms.gui;

import hms.Hms;
import hms.model.Project;
import hms.model.project.ComputeType;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Creates a new uncertainty analysis of the project.
 */
public class ElementBalloonDialog extends AnalysisCreateWizard {

    public ElementBalloonDialog(Frame owner, Project project) {
        super(owner, project, ComputeType.MONTE_CARLO);
    }

    public ElementBalloonDialog(Dialog owner, Project project) {
        super(owner, project, ComputeType.MONTE_CARLO);
    }

    @Override
    void forget() {
        Hms.hmsDialogManager().clearBalloonWindow();
    }
}
