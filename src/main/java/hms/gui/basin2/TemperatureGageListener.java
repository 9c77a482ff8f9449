package hms.gui.basin2;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Refreshes the panel's temperature gage choices when temperature gages
 * are added, removed or renamed.
 */
class TemperatureGageListener extends GageChangeEvent
{
    /**
     * The panel is set to null on detach; any event that arrives afterwards throws and is caught
     * below, so it has no effect.
     */
    protected SedimentReachPanel2 panel;
    final SedimentReachPanel2 parentPanel;// access to parents variable

    public TemperatureGageListener(SedimentReachPanel2 parent, SedimentReachPanel2 panel, DataSource2 gContainer)
    {
        super(gContainer);
        this.parentPanel = parent;// access to parents variable
        this.panel = panel;
    }

    @Override
    public void detach()
    {
        super.detach();
        panel = null;
    }

    /**
     *    Listen to add events for gages.
     * Refresh the combo box.
     * @param gage the Gage instance associated with the event
     */
    @Override
    public void onAdded(DataEntry gage)
    {
        try
        {
            // Only temperature gages affect the combo box; events for other gage types are
            // ignored.
            if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE))
            {
                panel.refreshTemperatureCombo();
            }
        }
        catch (NullPointerException npe)
        {

        }
    }

    /**
     *    Listen to remove events for gages.
     * Refresh the combo box and replace the removed gage.
     * @param gage the Gage instance associated with the event
     */
    @Override
    public void onRemoved(DataEntry gage)
    {
        try
        {
            if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE))
            {
                panel.refreshTemperatureCombo();
                // Rows that used the removed gage are switched to the "no name" text.
                panel.replaceTemperatureGage(gage.getName(), Messages.getText("Global_SedimentNONEReach_TableNoName"));
            }
        }
        catch (NullPointerException npe)
        {

        }

    }

    /**
     *    Listen to rename events for gages.
     * Refresh the combo box and replace the old name.
     *
     * @param oldName the old gage name prior to rename
     * @param gage the Gage instance associated with the event
     */
    @Override
    public void onRenamed(String oldName, DataEntry gage)
    {
        try
        {
            if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE))
            {
                panel.refreshTemperatureCombo();
                // Rows that used the old gage name are switched to the new name.
                panel.replaceTemperatureGage(oldName, gage.getName());
            }
        }
        catch (NullPointerException npe)
        {

        }
    }
}
