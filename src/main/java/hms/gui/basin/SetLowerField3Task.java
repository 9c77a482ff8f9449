/*
 * Sets a DepositionPanel's active factor field's original text on the event thread, skipping
 * panels that are already disposed.
 */
package hms.gui.basin;

class SetLowerField3Task implements Runnable
	{
	final String text;
	final DepositionPanel panel;

	SetLowerField3Task(DepositionPanel panel, String text)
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

		this.panel.activeFactorField.setOriginalText(text);
		}
	}
