/*
 * Event-queue task that selects the stored outflow table name in the owner's outflow box and
 * records it as the original value, so the box reads as unmodified.
 */
package hms.gui.basin;

import hms.Messages;

class OutflowSelectionUpdater implements Runnable
{
	final String outflowName;
	final BasinElementEditor owner;

	OutflowSelectionUpdater (BasinElementEditor owner, String outflowName)
	{
		this.owner = owner;
		this.outflowName = outflowName;
	}

	@Override
	public void run ()
	{
		// Does nothing once the editor has been disposed.
		if (owner.disposed)
			return;
		if  (outflowName != null && outflowName.length () > 0)
		{
			owner.outflowBox.setSelectedItem (outflowName);
			owner.outflowBox.setOriginalValue(outflowName);
			// The selection does not change to the name when it is not among the choices.
			if  (!outflowName.equals (owner.outflowBox.getSelectedItem ()))
			{
				owner.outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
				owner.outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
			}
		}
		else
		{
			// A null or empty name means no table, so the "none" entry is selected.
			owner.outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
			owner.outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
		}
	}
}
