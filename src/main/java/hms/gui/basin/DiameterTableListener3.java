/*
 * Listens to a paired-data container and asks the sediment panel to refresh its grade curves
 * whenever a diameter-percent table is added, removed or renamed. Entries of other types are
 * ignored. Each handler runs inside a try block that swallows NullPointerException. So once
 * refresh has nulled the panel, every later event is dropped silently.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener3 extends PairedDataListener
{
    private SedimentPanel panel;
    final SedimentPanel owner;
    
    public DiameterTableListener3(SedimentPanel spanel, SedimentPanel panel, PairedDataContainer2 manager)
    {
        super(manager);
        this.owner = spanel;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.data.PairedDataListener#refresh()
     */
    @Override
    public void refresh()
    {
        super.refresh();
        // After this line, all three handlers reach the catch block, so no further grade-curve
        // refreshes are triggered.
        this.panel = null;
    }
    
    /**
     * @see hms.model.data.PairedDataListener#onPairedDataAdded(hms.model.data.PairedData)
     */
    @Override
    public void onPairedDataAdded(final PairedData meta)
    {
        try
        {
            // A null entry or a null type also throws NullPointerException here, and it is
            // swallowed the same way as a disposed panel.
            if (meta.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
                panel.refreshGradeCurves();
        }
        catch(NullPointerException e)
        {
            // Frame is disposed, ignore events
        }
    }
    
    /**
     * @see hms.model.data.PairedDataListener#onPairedDataRemoved(hms.model.data.PairedData)
     */
    @Override
    public void onPairedDataRemoved(final PairedData meta)
    {
        try
        {
            if (meta.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
                panel.refreshGradeCurves();
        }
        catch(NullPointerException e)
        {
            // Frame is disposed, ignore events
        }
    }
    
    /**
     * @see hms.model.data.PairedDataListener#onPairedDataRenamed(java.lang.String,
     *      hms.model.data.PairedData)
     */
    @Override
    public void onPairedDataRenamed(final String oldName, final PairedData meta)
    {
        try
        {
            if (meta.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
                panel.refreshGradeCurves();
        }
        catch(NullPointerException e)
        {
            // Frame is disposed, ignore events
        }
    }
}
