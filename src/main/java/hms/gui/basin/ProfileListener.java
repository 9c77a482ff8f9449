package hms.gui.basin;

import hms.geo.CoordinateValue;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Observe changes to the gage description fields.
 */

class ProfileListener extends DataEntryListener
{
	/**
	 * Cleared by detach. Events arriving after that end in the empty catches.
	 */
	protected GageEditPanel target;

	/** Create a listener to match changes in gage entry to labels being displayed by the reference class.
	 * @param dataEntry The data entry to observe for changes.
	 * @param targetWindow The GUI interface for the gage parameters.
	 */
	public ProfileListener(GageEditPanel dadWindow, DataEntry dataEntry, GageEditPanel targetWindow)
		{
		super(dataEntry);
		this.target = targetWindow;
		}

	/** Release the reference to the target and call the superclass's method. */
	@Override
	public void detach()
		{
		// Unlike the sibling listeners, target is cleared before the superclass detach runs.
		// Events delivered during detach therefore already find it null.
		this.target = null;
		super.detach();
		}

	/** Process name changes.
	 * <p>
	 * This method is called when the name of the entry changes.
	 * </p>
	 *
	 * @param newName The new name to reflect by the target GUI.
	 */
	@Override
	public void onNameChanged(String newName)
		{
		try
			{
			// The new name is forwarded. A null target throws here and is swallowed.
			this.target.updateGageName(newName);
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onNameChanged

	/** Process description changes.
	 * <p>
	 * This method is called when the description of the entry changes.
	 * </p>
	 *
	 * @param newDescription The new description to reflect by the target GUI.
	 */
	@Override
	public void onDescriptionChanged(String newDescription)
		{
		try
			{
			this.target.updateDescription(newDescription);
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onDescriptionChanged

	/** Process filename changes.
	 *
	 * @param newPathname The new name.
	 */
	@Override
	public void onNameChanged2(String newPathname)
		{
		try
			{
			// This handler reports a filename change. The new pathname is not forwarded;
			// updateDssFile takes no argument.
			this.target.updateDssFile();
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onNameChanged2

	/** Monitors changes to the gage data path.
	 *
	 * @param newPathname The new path name.
	 */
	@Override
	public void onFilePathChanged(String newPathname)
		{
		try
			{
			// newPathname is not forwarded either. The panel refreshes the path through
			// updateDssPath.
			this.target.updateDssPath();
			} // try
		catch (NullPointerException exc)
			{
			}
		} // onFilePathChanged

	/** Monitors changes in the coordinates for the gage.
	 *
	 * @param start The start coordinate.
	 * @param end The end coordinate.
	 */
	@Override
	public void onWindowChanged(CoordinateValue start, CoordinateValue end)
		{
		try
			{
			// Start and end are passed on as received, with no check.
			this.target.updateCoordinates(start, end);
			}
		catch (NullPointerException exc)
			{
			}
		} // onWindowChanged

	} // ProfileListener
