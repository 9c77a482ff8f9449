package hms.model.blend;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Keeps the forecast's element entries in step with element renames and removals in its basin model, and its
 * zone configuration names with their renames, which the forecast's listeners hear.
 */
class ParameterChecks extends BasinListenerAdapter3
{
    private Forecast owner;

    ParameterChecks(BasinModel2 basin, Forecast owner)
    {
        super(basin);
        this.owner = owner;
    }

    public void dispose()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onNamedEvent(String oldName, String newName)
    {
        // the owner may already be disposed; that is ignored
        if (owner != null)
        {
            owner.renameItem(oldName, newName);
        }
    }

    @Override
    public void onZoneConfigurationRenamed(String oldName, String newName)
    {
        if (owner != null)
        {
            owner.renameZoneConfiguration(oldName, newName);
            owner.zoneConfigurationsChanged(owner.getBasin().getZoneConfiguration(newName));
        }
    }

    @Override
    public void onElementRemoved(BasinElement2 element)
    {
        // an empty new name removes the element's entries without a replacement
        if (owner != null)
        {
            owner.renameItem(element.getName(), "");
        }
    }
}
