/*
 * Panel that edits a meteorologic model's precipitation method by showing the editor chosen by
 * PrecipitationEditor.createEditor under the model-name header. The panel listens for the editor's
 * refresh events and rebuilds its view on each one. apply writes the edits through the editor, and
 * dispose releases both the name link and the editor's model link.
 */
package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

/**
 * Edits a Precipitation object method
 *
 */
public class PrecipitationPanel extends AbstractMetPanel {

    private final transient PrecipitationEditor editor;
    private final transient PropertyChangeListener listener;

    /**
     * Creates a new PrecipitationPanel for the specified meteorologic model.
     *
     * @param model the meteorologic model to edit.
     */
    public PrecipitationPanel(MetModel model) {
        super(model);
        // createEditor throws IllegalArgumentException for an unsupported method, so construction
        // fails rather than leaving a null editor.
        this.editor = PrecipitationEditor.createEditor(model.getPrecipitationMethod());
        this.listener = e -> showEditor(editor);
        // Each refresh from the editor rebuilds the header and table through showEditor.
        editor.addListener(listener);
        // buildUi must come first, since showEditor needs the top panel and table scroll it
        // creates.
        buildUi();
        showEditor(editor);
    }

    @Override
    public boolean apply() {
        editor.applyChanges();
        return true;
    }

    @Override
    public void dispose() {
        // Detaches the name link first, then the editor's model link, then stops listening to the
        // editor.
        super.dispose();
        editor.detachFromModel();
        editor.removeListener(listener);
    }

    @Override
    public boolean needsSave(NodeType type) {
        // For any node type other than MET this returns true; for MET it is true only when the
        // editor reports a change.
        return !type.equals(NodeType.MET) || editor.isModified();
    }

    @Override
    public ComponentProvider getEditor() {
        return editor;
    }

}
