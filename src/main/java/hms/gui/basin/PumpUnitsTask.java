package hms.gui.basin;

/**
 * Shows the number of pump units in the head discharge pump panel on the event thread.
 */
class PumpUnitsTask implements Runnable
{
	final HeadDischargePumpPanel panel;
	final Integer value;

	PumpUnitsTask(HeadDischargePumpPanel panel, Integer value) {
		this.panel = panel;
		this.value = value;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.numberUnitsSpinner.setValue(value);
		// An IllegalArgumentException from setInitialValue leaves the value from setValue in
		// place.
		try {
			panel.numberUnitsSpinner.setInitialValue(value.intValue());
		} catch (IllegalArgumentException e) {
		}
	}
}
