package hms.gui.basin;

/**
 * Executes to update the name fields in the forecast alternative panel.
 */

class SetNamesRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;
	/** The text to apply to the first name field. */
	final String first;
	/** The text to apply to the second name field. */
	final String second;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 * @param firstName The text for the first name field.
	 * @param secondName The text for the second name field.
	 */
	SetNamesRunnable(ForecastAltPanel dadWindow, String firstName, String secondName)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		this.first = firstName;
		this.second = secondName;
		}

	/** Set the texts into the two name fields. */
	@Override
	public void run()
		{
		// The runnable may run after dispose. In that case the name fields are left untouched.
		if (this.owner.disposed)
			{
			return;
			}
		// Both names were captured at construction. The fields receive those values even if the
		// source changed before this runs.
		this.owner.forecastDateField.setText(this.first);
		this.owner.forecastTimeField.setText(this.second);
		}

	} // SetNamesRunnable
