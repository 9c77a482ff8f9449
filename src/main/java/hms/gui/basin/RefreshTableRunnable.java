package hms.gui.basin;

/**
 * Executes to update the column headers of the displayed table.
 */

class RefreshTableRunnable implements Runnable
{
	/** The panel with the table to be refreshed. */
	final GageTablePanel owner;

	/** Initializes the runnable.
	 * @param tablePane The panel with the table to be refreshed.
	 */
	RefreshTableRunnable(GageTablePanel tablePane)
		{
		final GageTablePanel dad = tablePane;
		this.owner = dad;
		}

	/** Update the column headers of the displayed table component.
	 * <p>
	 * This executes on the AWT event queue.
	 * </p>
	 */
	@Override
	public void run()
		{
		// The runnable may run after dispose, when the table must not be touched.
		if (this.owner.disposed)
			{
			return; // do nothing
			}
		// columnNames is evaluated at run time, so the headers reflect the entry as it is then.
		this.owner.table.setHeaderValues(this.owner.columnNames());
		} // run

	} // RefreshTableRunnable
