/*
 * Writes the given description text into the forecast panel's output field with resetText, and
 * skips the write when the panel is already disposed.
 */
package hms.gui.basin;


class ShowDescriptionTask implements Runnable
{
	final ForecastAltPanel owner;
	final String text;

	ShowDescriptionTask(ForecastAltPanel dadWindow, String description)
		{
		this.owner = dadWindow;
		this.text = description;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		this.owner.outputField.resetText(this.text);
		}

	} // ShowDescriptionTask
