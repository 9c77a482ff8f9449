package hms.gui.basin;

/**
 * Executes to update two text fields in the forecast alternative panel.
 */

class SetTextsRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;
	/** The text to apply to the first field. */
	final String first;
	/** The text to apply to the second field. */
	final String second;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 * @param name The text for the first field.
	 * @param descr The text for the second field.
	 */
	SetTextsRunnable(ForecastAltPanel dadWindow, String name, String descr)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		this.first = name;
		this.second = descr;
		}

	/** Set the texts into the two fields. */
	@Override
	public void run()
		{
		// The runnable may run after dispose. In that case neither field is written.
		if (this.owner.disposed)
			{
			return;
			}
		// The texts were fixed when the runnable was constructed, so the fields show those values,
		// not ones current when it runs.
		this.owner.startDateField.setText(this.first);
		this.owner.startTimeField.setText(this.second);
		}

	} // SetTextsRunnable
