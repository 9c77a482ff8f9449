package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * <p/>
 * Handles changes in the program's display settings for
 * {@link GageEditPanel}.
 * <p/>
 *
 * @see DisplayListener
 */

class CoefficientListener extends DisplayListener
{
	/** The panel whose gage supplies the coordinates. */
	final GageEditPanel owner;
	/**
	 * owner supplies the gage window and target receives the updates. detach clears only target.
	 */
	private GageEditPanel target;

	/** Create a listener to catch changes in the project's global settings.
	 * @param dadWindow The panel whose gage supplies the coordinates.
	 * @param projectSettings Instance of global settings for the active project.
	 * @param targetWindow Instance of the reference GUI that owns this component.
	 */
	public CoefficientListener(GageEditPanel dadWindow, ProgramSettings projectSettings,
	                           GageEditPanel targetWindow)
		{
		super(projectSettings);
		final GageEditPanel dad = dadWindow;
		this.owner = dad;
		this.target = targetWindow;
		}

	/** Break the reference to the target component and call the super class detach method.
	 * <p/>
	 * <p/>
	 * This invokes {@link DisplayListener#detach}.
	 * </p>
	 */
	@Override
	public void detach()
		{
		super.detach();
		this.target = null;
		}

	/** Handle changes of the setting.
	 * <p/>
	 * <p/>
	 * Applies the new value to the target, then refreshes its coordinates and panels.
	 * </p>
	 *
	 * @param tableSize The new setting value.
	 */
	@Override
	public void onSizeChanged(int tableSize)
		{
		try
			{
			// Order matters: the new format is set first, then the coordinates are rewritten in
			// it, then the panels are rebuilt. tableSize is passed on as the coordinate format.
			this.target.setCoordFormat(tableSize);
			// The gage window is read when the event arrives, not when the listener was created.
			this.target.updateCoordinates(this.owner.gage.getWindowStart(), this.owner.gage.getWindowEnd());
			this.target.rebuildPanels(false);
			}
		catch (NullPointerException exc)
			{
			}
		} // onSizeChanged

	} // CoefficientListener
