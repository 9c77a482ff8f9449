/*
 * Keeps a SedimentReachPanel's temperature-gage choices in step with a gage data source. Each add,
 * remove or rename of a TEMPERATURE_GAGE entry makes the panel rebuild its choices, and a remove
 * or rename also replaces the old gage name. After detach() clears the panel reference, each
 * callback's NullPointerException is caught and the event is dropped.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class GageChangeListener2 extends GageChangeEvent
{
    protected SedimentReachPanel panel;
    final SedimentReachPanel owner;

    public GageChangeListener2(SedimentReachPanel owner, SedimentReachPanel panel, DataSource2 client)
    {
        super(client);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach()
    {
        super.detach();
        // The base detach runs first, and only panel is cleared; owner keeps its reference.
        panel = null;
    }

    @Override
    public void onAdded(DataEntry e)
    {
        try
        {
            // Entries of other gage types are ignored. A null entry or a null gage type also lands
            // in the swallowed exception.
            if (e.getGageType().equals(GageType.TEMPERATURE_GAGE))
                panel.refreshTemperatureGageChoices();
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }

    @Override
    public void onRemoved(DataEntry e)
    {
        try
        {
            if (e.getGageType().equals(GageType.TEMPERATURE_GAGE))
            {
                panel.refreshTemperatureGageChoices();
                // Once the choices are rebuilt, the removed gage's name is replaced by the
                // TableNoName message text.
                panel.replaceTemperatureGageName(
                    e.getName(), Messages.getText("Global_SedimentSWATReach_TableNoName"));
            }
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }

    @Override
    public void onRenamed(String oldName, DataEntry e)
    {
        try
        {
            if (e.getGageType().equals(GageType.TEMPERATURE_GAGE))
            {
                panel.refreshTemperatureGageChoices();
                // The old name goes out and the entry's current name goes in.
                panel.replaceTemperatureGageName(oldName, e.getName());
            }
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }
}
