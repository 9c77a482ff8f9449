/*
 * Listens to a gage data source and asks the sediment panel to rebuild its sediment gage list
 * whenever a sediment-load gage is added, removed or renamed. Gages of other types are ignored.
 * After detach the panel is null. Events that arrive then throw NullPointerException, which is
 * caught and ignored.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class SedimentLoadListener extends GageChangeEvent
{
    protected SedimentPanel panel;
    final SedimentPanel owner;

    public SedimentLoadListener(SedimentPanel spanel, SedimentPanel panel, DataSource2 ds)
    {
        super(ds);
        owner = spanel;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.data.gage.GageChangeEvent#detach()
     */
    @Override
    public void detach()
    {
        super.detach();
        // After this line, all three handlers fall into their catch blocks, so the panel is no
        // longer refreshed.
        this.panel = null;
    }
    
    /**
     * @see hms.model.data.gage.GageChangeEvent#onGageAdded(hms.model.data.gage.DataEntry)
     */
    @Override
    public void onAdded(final DataEntry meta)
    {
        try
        {
            // Only SEDIMENT_LOAD gages matter, because the combo lists only that type. A null
            // entry or a null gage type is swallowed by the catch block.
            if (meta.getGageType().equals(GageType.SEDIMENT_LOAD))
                this.panel.refreshSedimentGages();
        }
        catch(NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
    
    /**
     * @see hms.model.data.gage.GageChangeEvent#onGageRemoved(hms.model.data.gage.DataEntry)
     */
    @Override
    public void onRemoved(final DataEntry meta)
    {
        try
        {
            if (meta.getGageType().equals(GageType.SEDIMENT_LOAD))
                this.panel.refreshSedimentGages();
        }
        catch(NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
    
    /**
     * @see hms.model.data.gage.GageChangeEvent#onGageRenamed(java.lang.String,
     *      hms.model.data.gage.DataEntry)
     */
    @Override
    public void onRenamed(final String oldName, final DataEntry meta)
    {
        try
        {
            if (meta.getGageType().equals(GageType.SEDIMENT_LOAD))
                this.panel.refreshSedimentGages();
        }
        catch(NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
}
