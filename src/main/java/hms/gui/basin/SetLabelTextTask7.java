/*
 * Puts the given text in a TemperatureGagePanel's name label, skipping the update once the panel
 * is disposed.
 */
package hms.gui.basin;

class SetLabelTextTask7 implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetLabelTextTask7(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.nameLabel.setText(text);
	}
}
