/*
 * A paired-data view tied to a ClarkTransform. Every change it is told of (clearing, description,
 * units, name or unit system) calls the owner's refreshBasin.
 */
package hms.model.basin.transform;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

class ModelOwnerListener extends PairedDataView
{
	private ClarkTransform owner;

	public ModelOwnerListener(ClarkTransform owner, DataObserver target)
	{
		super( target);
		this.owner = owner;
	}

	/**
	 * Drops the owner, so no change call may reach this view after detach.
	 */
	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void clearAll()
	{
		owner.refreshBasin();
	}

	@Override
	public void setDescription( String description)
	{
		owner.refreshBasin();
	}

	@Override
	public void setUnits( String units)
	{
		owner.refreshBasin();
	}

	@Override
	public void setNameAndDescription( String name, String description)
	{
		owner.refreshBasin();
	}

	@Override
	public void setUnitSystem( int newSystem)
	{
		owner.refreshBasin();
	}
}
