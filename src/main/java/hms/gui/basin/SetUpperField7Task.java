/*
 * Sets a DepositionPanel's gravel dispersion field's original text on the event thread, skipping
 * panels that are already disposed.
 */
package hms.gui.basin;

class SetUpperField7Task implements Runnable
	{
	final String text;
	final DepositionPanel panel;

	SetUpperField7Task(DepositionPanel panel, String text)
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

		this.panel.gravelDispersionField.setOriginalText(text);
		}
	}
