/*
 * Shows the wind method of a meteorologic model through the editor that
 * SingleSourceEditor.createEditor returns. Each event from the editor shows it again so its
 * component list is rebuilt. apply commits it, and needsSave is true for any node type other than
 * MET, or when the editor is modified.
 */
package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

public class MetStationDelegate extends AbstractMetPanel
{
    private final transient SingleSourceEditor metSource;
    private final transient PropertyChangeListener changeListener;

    public MetStationDelegate(MetModel model)
    {
        super(model);
        metSource = SingleSourceEditor.createEditor(model.getWindMethod());
        changeListener = evt -> showEditor(metSource);

        metSource.addListener(changeListener);
        buildUi();
        showEditor(metSource);
    }

    @Override
    public boolean apply()
    {
        metSource.commit();
        return true;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        metSource.dispose();
        metSource.removeListener(changeListener);
    }

    @Override
    public boolean needsSave(NodeType type)
    {
        return !type.equals(NodeType.MET) || metSource.isModified();
    }

    @Override
    public ComponentProvider getEditor()
    {
        return metSource;
    }
}
