package hms.model.blend;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

/**
 * Passes gage renames on to the forecast's initial-baseflow, reach-outflow and reservoir entries.
 */
class TimeUtils extends GageChangeEvent
{
    private Forecast owner;

    TimeUtils(DataSource2 gages, Forecast owner)
    {
        super(gages);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onRenamed(String oldName, DataEntry newData)
    {
        // the owner may already be detached; that is ignored
        if (owner != null)
        {
            owner.propagateDataChange(oldName, newData.getName(), newData.getGageType());
        }
    }
}
