/*
 * Wizard for a new depth-area analysis: both constructors hand ComputeType.DEPTH_AREA to
 * AnalysisCreateWizard and differ only in the owner's type.
 */
package hms.gui;

import hms.Hms;
import hms.model.Project;
import hms.model.project.ComputeType;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Creates a new depth-area analysis of the project.
 */
public class CurveProperties extends AnalysisCreateWizard {

    public CurveProperties(Frame owner, Project project) {
        super(owner, project, ComputeType.DEPTH_AREA);
    }

    public CurveProperties(Dialog owner, Project project) {
        super(owner, project, ComputeType.DEPTH_AREA);
    }

    /**
     * Clears this window's slot in the dialog manager.
     */
    @Override
    void forget() {
        Hms.hmsDialogManager().clearCurvePropertiesWindow();
    }
}
