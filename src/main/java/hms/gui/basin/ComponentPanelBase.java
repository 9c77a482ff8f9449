package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

/**
 * Base of the element panels that name their steps isModified, applyChanges and refreshAll; the
 * BasePanel steps needsSave, apply and reload are handed on to them.
 */
public abstract class ComponentPanelBase extends BasinRegionPanelBase
{
    public ComponentPanelBase(BasinModel basinRegion, BasinModel2 basin)
    {
        super(basinRegion, basin);
    }

    public abstract boolean isModified(NodeType nodeType);

    public abstract boolean applyChanges();

    public abstract void refreshAll();

    @Override
    public boolean needsSave(NodeType nodeType)
    {
        return isModified(nodeType);
    }

    @Override
    public boolean apply()
    {
        return applyChanges();
    }

    @Override
    public void reload()
    {
        refreshAll();
    }
}
