/*
 * Shows the given text in a TemperatureGagePanel's residual content field, doing nothing after
 * disposal.
 */
package hms.gui.basin;

class SetNameTask22 implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetNameTask22(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.residualContentField.setDisplayText(text);
	}
}
