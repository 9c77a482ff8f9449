/*
 * Event-queue task that rebuilds the owner's outflow choices from the registry's stage-flow
 * tables. It keeps the user's current selection where possible and keeps the saved original value,
 * so modification tracking survives the rebuild.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class OutflowTableRefresher implements Runnable
{
	final BasinElementEditor owner;

	OutflowTableRefresher (BasinElementEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void run ()
	{
		if (owner.disposed)
			return;
		// The selection and original value are read before setModel replaces the list.
		String csel = (String)owner.outflowBox.getSelectedItem ();
		String m = owner.outflowBox.getOriginalValue();
		List<?> ve = ProjectDataRegistry.getPairedDataContainer ().getElements (PairedDataType.STAGE_FLOW_TABLE);
		Vector<String> v = new Vector<String> (ve.size ());
		for (int j=0; j < ve.size (); ++j)
			v.add (((DataObserver) ve.get (j)).getName ());
		Collections.sort  (v, DataUtil.nameComparator ());
		// "none" is inserted after sorting so it stays at index 0, which the enable check and the
		// chooser loop starting at index 1 rely on.
		v.add (0, Messages.getString ("RTS_Outflow_None"));
		owner.outflowBox.setModel (new DefaultComboBoxModel<String> (v));
		if  (csel != null && csel.length () > 0)
		{
			owner.outflowBox.setSelectedItem (csel);
			// Falls back to "none" when the box reports no selection after trying the old one.
			if  (owner.outflowBox.getSelectedItem () == null)
			{
				owner.outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
				owner.outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
			}
		}
		else
		{
			owner.outflowBox.setSelectedItem (Messages.getString ("RTS_Outflow_None"));
			owner.outflowBox.setOriginalValue(Messages.getString ("RTS_Outflow_None"));
		}
		// Restores the original value read before the rebuild, so an unapplied change still counts
		// as modified; e.g. saved "A" with "B" chosen stays modified.
		if  (m != null && m.length () > 0)
			owner.outflowBox.setOriginalValue(m);
		// The number of choices may have changed, so enable states are recomputed directly,
		// already on the event queue.
		owner.updateEnabledStates (true);
	}
}
