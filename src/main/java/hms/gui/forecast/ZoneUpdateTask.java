package hms.gui.forecast;

import hms.model.data.DataUtil;

/**
 * Refreshes the row of one subbasin, when it is in the table.
 */
class ZoneUpdateTask implements Runnable
{
	final InitialBaseflowPanel owner;
	final String name;

	ZoneUpdateTask(InitialBaseflowPanel owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	@Override
	public void run()
	{
		if (owner.table == null) return;
		for (int row = 0; row < owner.table.getRowCount(); row++)
		{
			if (DataUtil.getCollator().equals(name, (String) owner.table.getModel().getValueAt(row, 0)))
			{
				owner.refreshRow(row);
				break;
			}
		}
	}
}
