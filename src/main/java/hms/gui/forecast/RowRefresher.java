package hms.gui.forecast;

/**
 * Refreshes every row of the owning panel's table on the EDT.
 */
class RowRefresher implements Runnable
{
	//#region class members
	final InitialReachOutflowPanel owner;
	//#endregion
	
	RowRefresher(InitialReachOutflowPanel owner)
	{
		this.owner = owner;
	}

	/**
	 * EDT callback. Walks every row from zero to the last and asks
	 * {@link InitialReachOutflowPanel#updateRow(int)} to refresh it.
	 */
	@Override
	public void run()
	{
		// The row count is read once, so rows added or removed during the loop are not seen.
		int rows = owner.table.getModel().getRowCount();
		for(int rr = 0; rr < rows; ++rr)
			owner.updateRow(rr);
	}
}
