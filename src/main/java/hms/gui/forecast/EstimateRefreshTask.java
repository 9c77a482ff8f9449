package hms.gui.forecast;

/**
 * The zone or subbasin ratios or the start time changed: every row is refreshed, estimates included.
 */
class EstimateRefreshTask implements Runnable
{
	final InitialBaseflowPanel owner;

	EstimateRefreshTask(InitialBaseflowPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.table == null) return;
		for (int row = 0; row < owner.table.getRowCount(); row++)
			owner.refreshRow(row);
	}
}
