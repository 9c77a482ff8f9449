/*
 * Sets a DepositionPanel's silt dispersion field's original text on the event thread, skipping
 * panels that are already disposed.
 */
package hms.gui.basin;

class SetUpperField3Task implements Runnable
	{
	final String text;
	final DepositionPanel panel;

	SetUpperField3Task(DepositionPanel panel, String text)
		{
		this.panel = panel;
		this.text = text;
		}

	@Override
	public void run()
		{
		if (this.panel.disposed)
			{
			return;
			}

		this.panel.siltDispersionField.setOriginalText(text);
		}
	}
