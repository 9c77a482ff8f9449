/*
 * Ties one optimization trial to the shared analysis editor window. The base is given the trial's
 * name, node type and screen location, and this class supplies three things: the editor panel, the
 * message key of the title and the dialog manager call that forgets the window.
 */
package hms.gui;

import hms.Hms;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.basin.OptimizationTrialPanel;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;

import java.awt.Point;

/**
 * Editor window of one optimization trial.
 */
public class MapMenu extends AnalysisEditorWindow {

    final TrialProject trial;

    public MapMenu(TrialProject trial, Point location) {
        super(trial.getName(), NodeType.OPTIMIZATION_TRIAL, location);
        this.trial = trial;
    }

    @Override
    BasePanel buildEditor() {
        // The project is read from the registry on each buildEditor call, not when the window was
        // constructed.
        return new OptimizationTrialPanel(ProjectDataRegistry.getProject(), trial);
    }

    @Override
    String getTitleKey() {
        return "TrialEditor_Title";
    }

    @Override
    void forget() {
        Hms.hmsDialogManager().forgetTrialEditor();
    }
}
