/*
 * Watches one data record as a PairedDataView and reports each overridden change (clearing,
 * description, units, name and description, unit system) to the owning
 * IndexedValueDistributionData through onTableChanged. detach drops the owner reference after the
 * base detach.
 */
package hms.model.data.distribution;

import hms.model.data.DataRecord;
import hms.model.data.PairedDataView;

class IndexedTableListener extends PairedDataView
{
	private IndexedValueDistributionData owner;

	IndexedTableListener(IndexedValueDistributionData owner, DataRecord record)
	{
		super(record);
		this.owner = owner;
	}

	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void clearAll()
	{
		owner.onTableChanged();
	}

	@Override
	public void setDescription(String s)
	{
		owner.onTableChanged();
	}

	@Override
	public void setUnits(String s)
	{
		owner.onTableChanged();
	}

	@Override
	public void setNameAndDescription(String s, String s1)
	{
		owner.onTableChanged();
	}

	@Override
	public void setUnitSystem(int i)
	{
		owner.onTableChanged();
	}
}
