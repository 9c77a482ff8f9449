/*
 * Watches a paired-data source for a TwoDConnection and answers each clear, description, name,
 * unit-system or units change by refreshing the connection's store. detach clears the reference,
 * so no change may arrive afterwards.
 */
package hms.model.basin.transform;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

class TransformValueObserver extends PairedDataView
{
	private TwoDConnection transform;

	public TransformValueObserver(TwoDConnection transform2, DataObserver source)
	{
		super(source);
		this.transform = transform2;
	}

	@Override
	public void detach()
	{
		super.detach();
		this.transform = null;
	}

	@Override
	public void clearAll()
	{
		this.transform.refreshStore();
	}

	@Override
	public void setDescription(String description)
	{
		this.transform.refreshStore();
	}

	@Override
	public void setNameAndDescription(String newName, String description)
	{
		this.transform.refreshStore();
	}

	@Override
	public void setUnitSystem(int value)
	{
		this.transform.refreshStore();
	}

	@Override
	public void setUnits(String label)
	{
		this.transform.refreshStore();
	}
}
