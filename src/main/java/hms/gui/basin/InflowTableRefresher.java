/*
 * Event-queue task that rebuilds the owner's inflow choices from the registry's stage-flow tables.
 * It keeps the user's current selection where possible and keeps the saved original value, so
 * modification tracking survives the rebuild.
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

class InflowTableRefresher implements Runnable
{
	final BasinElementEditor owner;

	InflowTableRefresher (BasinElementEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void run ()
	{
		if (owner.disposed)
			return;
		// The selection and original value are read before setModel replaces the list.
		String csel = (String)owner.inflowBox.getSelectedItem ();
		String m = owner.inflowBox.getOriginalValue();
		List<?> ve = ProjectDataRegistry.getPairedDataContainer ().getElements (PairedDataType.STAGE_FLOW_TABLE);
		Vector<String> v = new Vector<String> (ve.size ());
		for (int j=0; j < ve.size (); ++j)
			v.add (((DataObserver) ve.get (j)).getName ());
		Collections.sort  (v, DataUtil.nameComparator ());
		// "none" is inserted after sorting so it stays at index 0, which the enable check and the
		// chooser loop starting at index 1 rely on.
		v.add (0, Messages.getString ("RTS_Inflow_None"));
		owner.inflowBox.setModel (new DefaultComboBoxModel<String> (v));
		if  (csel != null && csel.length () > 0)
		{
			owner.inflowBox.setSelectedItem (csel);
			// Falls back to "none" when the box reports no selection after trying the old one.
			if  (owner.inflowBox.getSelectedItem () == null)
			{
				owner.inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
				owner.inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
			}
		}
		else
		{
			owner.inflowBox.setSelectedItem (Messages.getString ("RTS_Inflow_None"));
			owner.inflowBox.setOriginalValue(Messages.getString ("RTS_Inflow_None"));
		}
		// Restores the original value read before the rebuild, so an unapplied change still counts
		// as modified; e.g. saved "A" with "B" chosen stays modified.
		if  (m != null && m.length () > 0)
			owner.inflowBox.setOriginalValue(m);
		// The number of choices may have changed, so enable states are recomputed directly,
		// already on the event queue.
		owner.updateEnabledStates (true);
	}
}
