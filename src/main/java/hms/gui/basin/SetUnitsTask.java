/*
 * Shows the given text in a TemperatureGagePanel's pore distribution field, skipping disposed
 * panels.
 */
package hms.gui.basin;

class SetUnitsTask implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetUnitsTask(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.poreDistributionField.setDisplayText(text);
	}
}
