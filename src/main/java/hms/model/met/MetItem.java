/*
 * Holds a listener on one DataEntry together with its owning MetProxy; release() detaches it from
 * the entry.
 */
package hms.model.met;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class MetItem extends DataEntryListener implements MetListener2
{

	public MetItem(MetProxy owner, DataEntry item)
	{
		super(item);
		this.owner = owner;
	}

	@Override
	public void release()
	{
		super.detach();
	}

	final MetProxy owner;
}
