package hms.gui.basin;

/**
 * Shows the analysis's end date and time in the uncertainty analysis panel on the event thread.
 */
class SetEndDateTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;
	final String date;
	final String time;

	SetEndDateTask(UncertaintyAnalysisPanel panel, String date, String time) {
		this.panel = panel;
		this.date = date;
		this.time = time;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.endDateField.setText(date);
		panel.endTimeField.setText(time);
	}
}
