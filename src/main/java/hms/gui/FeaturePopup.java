/*
 * Opens the shared analysis editor window for one Monte Carlo analysis, titled with its name, and
 * fills it with an uncertainty analysis panel over the current project. showPopup and closePopup
 * pass straight through to display and closeDialog, and forget clears the uncertainty editor held
 * by the dialog manager.
 */
package hms.gui;

import hms.Hms;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.basin.UncertaintyAnalysisPanel;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;

import java.awt.Point;

/**
 * Editor window of one uncertainty analysis.
 */
public class FeaturePopup extends AnalysisEditorWindow {

    final MonteCarloAnalysis analysis;

    public FeaturePopup(MonteCarloAnalysis analysis, Point location) {
        super(analysis.getName(), NodeType.UNCERTAINTY_ANALYSIS, location);
        this.analysis = analysis;
    }

    @Override
    BasePanel buildEditor() {
        return new UncertaintyAnalysisPanel(analysis, ProjectDataRegistry.getProject());
    }

    @Override
    String getTitleKey() {
        return "UncertaintyEditor_Title";
    }

    @Override
    void forget() {
        Hms.hmsDialogManager().clearUncertaintyEditor();
    }

    public void showPopup() {
        display();
    }

    public void closePopup(boolean ask) {
        closeDialog(ask);
    }
}
