package hms.gui.basin2;

import hms.Messages;
import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 *    Refreshes the panel's diameter table choices when diameter-percent tables
 * are added, removed or renamed.
 */
class DiameterTableListener2 extends PairedDataListener
{
    /**
     * The panel is set to null in refresh(); events that arrive afterwards throw and are caught,
     * so they have no effect.
     */
    protected SedimentReachPanel2 panel;
    final SedimentReachPanel2 parentPanel;// access to parents variable

    public DiameterTableListener2(SedimentReachPanel2 parent, SedimentReachPanel2 panel, PairedDataContainer2 container)
    {
        super(container);
        this.parentPanel = parent;// access to parents variable
        this.panel = panel;
    }

    /**
     *    Override of refresh which nulls the panel reference.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        panel = null;
    }

    /**
     *    Listen to add events for paired data.
     * Refresh the combo box.
     *
     * @param paired the PairedData instance associated with the event
     */
    @Override
    public void onPairedDataAdded(PairedData paired)
    {
        try
        {
            // Only diameter-percent tables affect the combo box; other paired data types are
            // ignored.
            if (paired.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
            {
                panel.refreshDiameterCombo();
            }
        }
        catch (NullPointerException npe)
        {

        }
    }

    /**
     *    Listen to remove events for paired data.
     * Refresh the combo box and replace the removed table.
     * @param paired the PairedData instance associated with the event
     */
    @Override
    public void onPairedDataRemoved(PairedData paired)
    {
        try
        {
            if (paired.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
            {
                panel.refreshDiameterCombo();
                // Rows that used the removed table are switched to the "no name" text, matched by
                // its pattern name.
                panel.replaceDiameterTable(paired.getPatternName(), Messages.getText("Global_SedimentNONEReach_TableNoName"));
            }
        }
        catch (NullPointerException npe)
        {

        }
    }

    /**
     *    Listen to rename events for paired data.
     * Refresh the combo box and replace the old name.
     *
     * @param oldName the old PairedData name prior to rename
     * @param paired the PairedData instance associated with the event
     */
    @Override
    public void onPairedDataRenamed(String oldName, PairedData paired)
    {
        try
        {
            if (paired.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
            {
                panel.refreshDiameterCombo();
                // Rows that used the old table name are switched to the table's current pattern
                // name.
                panel.replaceDiameterTable(oldName, paired.getPatternName());
            }
        }
        catch (NullPointerException npe)
        {

        }
    }
}
