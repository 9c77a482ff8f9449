/*
 * Shows the humidity method of a meteorologic model through the MetDataView that createView picks
 * for it. Each event from the view shows the editor again so its component list is rebuilt. apply
 * commits the view, and needsSave is true for any node type other than MET, or when the view is
 * modified.
 */
package hms.gui.g.meteorology;

import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;
import hms.NodeType;

import java.beans.PropertyChangeListener;

public class MetDataDelegate extends AbstractMetPanel
{
    private final transient MetDataView view;
    private final transient PropertyChangeListener listener;

    public MetDataDelegate(MetModel model)
    {
        super(model);
        view = MetDataView.createView(model.getHumidityMethod());
        listener = evt -> showEditor(view);

        view.addListener(listener);
        buildUi();
        showEditor(view);
    }

    @Override
    public boolean apply()
    {
        view.commit();
        return true;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        view.dispose();
        view.removeListener(listener);
    }

    @Override
    public boolean needsSave(NodeType type)
    {
        return !type.equals(NodeType.MET) || view.isModified();
    }

    @Override
    public ComponentProvider getEditor()
    {
        return view;
    }
}
