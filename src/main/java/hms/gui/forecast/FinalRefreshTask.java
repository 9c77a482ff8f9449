package hms.gui.forecast;

/**
 * A compute finished: every row is refreshed, final values included.
 */
class FinalRefreshTask implements Runnable
{
	final InitialBaseflowPanel owner;

	FinalRefreshTask(InitialBaseflowPanel owner)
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
