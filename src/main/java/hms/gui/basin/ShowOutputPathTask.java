/*
 * Writes the captured output path text into the forecast panel's description field with resetText,
 * unless the panel was disposed before the task ran.
 */
package hms.gui.basin;


class ShowOutputPathTask implements Runnable
{
	final ForecastAltPanel owner;
	final String text;

	ShowOutputPathTask(ForecastAltPanel dadWindow, String outputPath)
		{
		this.owner = dadWindow;
		this.text = outputPath;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		this.owner.descriptionField.resetText(this.text);
		}

	} // ShowOutputPathTask
