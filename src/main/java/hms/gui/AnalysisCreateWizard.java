package hms.gui;

import hms.model.Project;
import hms.model.project.ComputeType;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base of the windows that create a new optimization trial, depth-area analysis or uncertainty
 * analysis: open() asks for the name and description and creates it in the project.
 */
abstract class AnalysisCreateWizard extends JDialog {

    final Project project;
    final ComputeType type;

    AnalysisCreateWizard(Window owner, Project project, ComputeType type) {
        super(owner);
        this.project = project;
        this.type = type;
    }

    /** Tells the dialog manager that this window is gone. */
    abstract void forget();

    /** Asks for the new trial or analysis and creates it; the window is done afterwards. */
    public void open() {
        ComputeManagerDialog.create(getOwner(), type);
        closeWindow();
    }

    public void closeWindow() {
        setVisible(false);
        forget();
        dispose();
    }
}
