/*
 * Sets the forecast panel's end date field, then its end time field, from the captured strings on
 * the event thread. A disposed panel is left untouched.
 */
package hms.gui.basin;


class ShowEndDateTask implements Runnable
{
	final ForecastAltPanel owner;
	final String first;
	final String second;

	ShowEndDateTask(ForecastAltPanel dadWindow, String date, String time)
		{
		this.owner = dadWindow;
		this.first = date;
		this.second = time;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		this.owner.endDateField.setText(this.first);
		this.owner.endTimeField.setText(this.second);
		}

	} // ShowEndDateTask
