/*
 * Shows the given text in a TemperatureGagePanel's beta zero field unless the panel is disposed.
 */
package hms.gui.basin;

class SetNameTask2 implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetNameTask2(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.betaZeroField.setDisplayText(text);
	}
}
