/*
 * Writes the given basin text into the forecast panel's output field as its unedited value, unless
 * the panel was disposed first.
 */
package hms.gui.basin;


class ShowBasinTask implements Runnable
{
	final ForecastAltPanel owner;
	final String text;

	ShowBasinTask(ForecastAltPanel dadWindow, String basin)
		{
		this.owner = dadWindow;
		this.text = basin;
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

	} // ShowBasinTask
