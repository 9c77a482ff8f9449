/*
 * Shows the pressure method of a meteorologic model through the editor that
 * FormulaEditor.createEditor returns. Events from the editor show it again so its components are
 * rebuilt. apply commits it, and needsSave is true for any node type other than MET, or when the
 * editor is modified.
 */
package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

public class MetRecordDelegate extends AbstractMetPanel
{
    private final transient FormulaEditor source;
    private final transient PropertyChangeListener changeListener;

    public MetRecordDelegate(MetModel model)
    {
        super(model);
        source = FormulaEditor.createEditor(model.getPressureMethod());
        changeListener = evt -> showEditor(source);

        source.addListener(changeListener);
        buildUi();
        showEditor(source);
    }

    @Override
    public boolean apply()
    {
        source.commit();
        return true;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        source.dispose();
        // The listener is removed only after the editor is disposed.
        source.removeListener(changeListener);
    }

    @Override
    public boolean needsSave(NodeType type)
    {
        return !type.equals(NodeType.MET) || source.isModified();
    }

    @Override
    public ComponentProvider getEditor()
    {
        return source;
    }
}
