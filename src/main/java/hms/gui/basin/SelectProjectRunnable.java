package hms.gui.basin;

import hms.model.project.OutputControlMode;

/**
 * Executes to select the output control mode in the forecast alternative panel.
 */

class SelectProjectRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 */
	SelectProjectRunnable(ForecastAltPanel dadWindow)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		}

	/** Select the current output control mode in the combo box, or the first
	 * entry when there is none. */
	@Override
	public void run()
		{
		// The runnable can execute after the panel was disposed. The flag stops it from touching
		// released components.
		if (this.owner.disposed)
			{
			return;
			}
		OutputControlMode uiMode = this.owner.forecast.getUnits();
		if (uiMode != null)
			{
			// Selection is by display name, so the combo box items must match getDisplayName.
			this.owner.outputControlBox.setSelectedItem(uiMode.getDisplayName());
			}
		else
			{
			// With no mode set, the first entry is selected.
			this.owner.outputControlBox.setSelectedIndex(0);
			}
		} // run

	} // SelectProjectRunnable
