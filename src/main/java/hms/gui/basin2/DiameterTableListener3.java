/*
 * Keeps a SedimentReachPanel's diameter-table choices in step with a paired-data container. Each
 * add, remove or rename of a DIAMETER_PERCENT_TABLE item makes the panel rebuild its choices, and
 * a remove or rename also replaces the old table name in the panel. Once refresh() clears the
 * panel reference, every callback hits a NullPointerException that its catch block swallows, so
 * later events do nothing.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener3 extends PairedDataListener
{
    protected SedimentReachPanel panel;
    final SedimentReachPanel owner;

    public DiameterTableListener3(SedimentReachPanel owner,
                                  SedimentReachPanel panel,
                                  PairedDataContainer2 container)
    {
        super(container);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Only panel is cleared; owner keeps its reference.
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData pd)
    {
        try
        {
            // Items of any other type are ignored. A null pd, or a null type from getType(), also
            // ends in the swallowed NullPointerException.
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
                panel.refreshDiameterTableChoices();
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData pd)
    {
        try
        {
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
            {
                panel.refreshDiameterTableChoices();
                // After the choices are rebuilt, the removed table's pattern name is replaced in
                // the panel by the TableNoName message text.
                panel.replaceDiameterTableName(
                    pd.getPatternName(), Messages.getText("Global_SedimentSWATReach_TableNoName"));
            }
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pd)
    {
        try
        {
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
            {
                panel.refreshDiameterTableChoices();
                // Passes both the old name and the item's current pattern name, so the panel can
                // swap one for the other.
                panel.replaceDiameterTableName(oldName, pd.getPatternName());
            }
        }
        catch (NullPointerException npe)
        {
            // assume panel got dereferenced (no refresh necessary)
        }
    }
}
