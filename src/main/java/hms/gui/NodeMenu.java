/*
 * Ties one depth-area analysis to the shared analysis editor window. The base is given the
 * analysis name, node type and screen location, and this class supplies three things: the editor
 * panel, the message key of the title and the dialog manager call that forgets the window.
 */
package hms.gui;

import hms.Hms;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.basin.DepthAreaPanel;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;

import java.awt.Point;

/**
 * Editor window of one depth-area analysis.
 */
public class NodeMenu extends AnalysisEditorWindow {

    final DepthAreaAnalysis analysis;

    public NodeMenu(DepthAreaAnalysis analysis, Point location) {
        super(analysis.getName(), NodeType.DEPTH_AREA_ANALYSIS, location);
        this.analysis = analysis;
    }

    @Override
    BasePanel buildEditor() {
        // The analysis is passed before the project here, the reverse of the trial editor's panel,
        // and the project is read from the registry on each buildEditor call.
        return new DepthAreaPanel(analysis, ProjectDataRegistry.getProject());
    }

    @Override
    String getTitleKey() {
        return "DepthAreaEditor_Title";
    }

    @Override
    void forget() {
        Hms.hmsDialogManager().forgetDepthAreaEditor();
    }
}
