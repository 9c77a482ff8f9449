package hms.model.blend;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 * Passes paired data renames on to the forecast.
 */
class baseflowConfigBox extends PairedDataListener
{
    private Forecast owner;

    baseflowConfigBox(PairedDataContainer2 pairedData, Forecast owner)
    {
        super(pairedData);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pairedData)
    {
        // the owner may already be detached; that is ignored
        if (owner != null)
        {
            owner.onRecordChange(oldName, pairedData.getName(), pairedData.getType());
        }
    }
}
