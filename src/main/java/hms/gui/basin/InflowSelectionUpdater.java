/*
 * Event-queue task that selects the stored inflow table name in the owner's inflow box and records
 * it as the original value, so the box reads as unmodified.
 */
package hms.gui.basin;

import hms.Messages;

class InflowSelectionUpdater implements Runnable
{
	final String inflowName;
	final BasinElementEditor owner;

	InflowSelectionUpdater (BasinElementEditor owner, String inflowName)
	{
		this.owner = owner;
		this.inflowName = inflowName;
	}
	@Override
	public void run ()
	{
		// Does nothing once the editor has been disposed.
		if (owner.disposed)
			return;
		if  (inflowName != null && inflowName.length () > 0)
		{
			owner.inflowBox.setSelectedItem (inflowName);
			owner.inflowBox.setOriginalValue(inflowName);
			// The selection does not change to the name when it is not among the choices.
			if  (!inflowName.equals (owner.inflowBox.getSelectedItem ()))
			{
				owner.inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
				owner.inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
			}
		}
		else
		{
			// A null or empty name means no table, so the "none" entry is selected.
			owner.inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
			owner.inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
		}
	}
}
