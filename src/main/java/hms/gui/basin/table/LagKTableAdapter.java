/*
 * Watches a paired data container and keeps a LagKTable's lag and K choices current. Inflow lag
 * tables drive the lag variable list and outflow K tables drive the K list, while other paired
 * data types are ignored. Additions only refresh the list; removals and renames also pass a pair
 * of names to the matching replace method.
 */
package hms.gui.basin.table;

import hms.Messages;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class LagKTableAdapter extends PairedDataListener
{
    final LagKTable owner;

    LagKTableAdapter(LagKTable table, PairedDataContainer2 data)
    {
        super(data);
        this.owner = table;
    }

    @Override
    public void onPairedDataAdded(PairedData data)
    {
        if (data.getType().equals(PairedDataType.INFLOW_LAG_TABLE))
        {
            this.owner.refreshLagVariables();
        }
        else if (data.getType().equals(PairedDataType.OUTFLOW_K_TABLE))
        {
            this.owner.refreshKVariables();
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData data)
    {
        if (data.getType().equals(PairedDataType.INFLOW_LAG_TABLE))
        {
            this.owner.refreshLagVariables();
            // After a removal, passes the removed pattern's name and the localized "None" text to
            // replaceLagVariable, once the list has been refreshed.
            this.owner.replaceLagVariable(data.getPatternName(), Messages.get("Global_LagK_LagVariable_None"));
        }
        else if (data.getType().equals(PairedDataType.OUTFLOW_K_TABLE))
        {
            this.owner.refreshKVariables();
            this.owner.replaceKVariable(data.getPatternName(), Messages.get("Global_LagK_KVariable_None"));
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data)
    {
        if (data.getType().equals(PairedDataType.INFLOW_LAG_TABLE))
        {
            this.owner.refreshLagVariables();
            // For a rename, the old name and the new pattern name are passed in that order.
            this.owner.replaceLagVariable(oldName, data.getPatternName());
        }
        else if (data.getType().equals(PairedDataType.OUTFLOW_K_TABLE))
        {
            this.owner.refreshKVariables();
            this.owner.replaceKVariable(oldName, data.getPatternName());
        }
    }
}
