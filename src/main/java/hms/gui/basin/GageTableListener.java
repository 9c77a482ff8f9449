package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.variant.TimeWindow;

/**
 * <p/>
 * Observe changes to the gage table values.
 * <p/>
 * <p/>
 * This class is allocated by {@link GageTablePanel}.
 * </p>
 */

class GageTableListener extends DataEntryListener
{
	/**
	 * owner supplies the time window and target receives the refreshes. detach clears only target.
	 */
	final GageTablePanel owner;
	private GageTablePanel target;

	/**
	 * <p/>
	 * Constructor.
	 * </p>
	 * <p/>
	 * <p/>
	 * Initializes members that will receive updated model.
	 * </p>
	 *
	 * @param dataEntry   The data entry to observe for changes.
	 * @param targetPanel The GUI interface for the gage table values.
	 */
	public GageTableListener(GageTablePanel dadWindow, GageTablePanel targetPanel, DataEntry dataEntry)
		{
		super(dataEntry);
		final GageTablePanel dad = dadWindow;
		this.owner = dad;
		this.target = targetPanel;
		}

	/**
	 * <p/>
	 * Disconnects target and propagates the call.
	 * </p>
	 * <p/>
	 * <p/>
	 * Calls {@link DataEntryListener#detach() } and breaks the reference
	 * to the target component.
	 * </p>
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/**
	 * <p/>
	 * Turns model changes into view refresh operations.
	 * </p>
	 * <p/>
	 * <p/>
	 * This reloads the values into the table display.
	 * </p>
	 */
	@Override
	public void onReset()
		{
		try
			{
			// Once detach has cleared target, this throws and the catch drops the event.
			this.target.reload();
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onReset

	/**
	 * <p/>
	 * Refreshes the column headers and reloads the table values.
	 * </p>
	 */
	@Override
	public void onNameChanged2(String newPathname)
		{
		try
			{
			// Both steps are deferred: the headers through invokeLater, the values through the
			// asynchronous load.
			this.target.refreshTableLater();
			this.target.reload();
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onNameChanged2

	/**
	 * <p/>
	 * Refreshes the column headers and reloads the table values.
	 * </p>
	 */
	@Override
	public void onFilePathChanged(String newPathname)
		{
		try
			{
			this.target.refreshTableLater();
			this.target.reload();
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onFilePathChanged

	/**
	 * <p/>
	 * Switches the panel to the new time window when its current window
	 * was replaced, then refreshes the headers and reloads the values.
	 * </p>
	 */
	@Override
	public void onTimeWindowsChanged(TimeWindow oldPeriod, TimeWindow newPeriod)
		{
		// The panel reacts only when its own window was replaced by a different one. Changes to
		// other windows leave it alone.
		if (this.target != null && this.owner.timeWindow.equals(oldPeriod) && ! this.owner.timeWindow.equals(newPeriod))
			{
			// The window is switched before reloading so buildRows reads the new period.
			this.owner.timeWindow = newPeriod;
			this.target.refreshTableLater();
			this.target.reload();
			}
		} // onTimeWindowsChanged

	} // GageTableListener
