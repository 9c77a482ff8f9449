package hms.gui.basin;

/**
 * Shows the analysis's start date and time in the uncertainty analysis panel on the event thread.
 */
class SetStartDateTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;
	final String date;
	final String time;

	SetStartDateTask(UncertaintyAnalysisPanel panel, String date, String time) {
		this.panel = panel;
		this.date = date;
		this.time = time;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.startDateField.setText(date);
		panel.startTimeField.setText(time);
	}
}
