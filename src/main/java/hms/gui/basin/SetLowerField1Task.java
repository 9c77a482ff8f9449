/*
 * Sets a DepositionPanel's bed width field's original text on the event thread, skipping panels
 * that are already disposed.
 */
package hms.gui.basin;

class SetLowerField1Task implements Runnable
	{
	final String text;
	final DepositionPanel panel;

	SetLowerField1Task(DepositionPanel panel, String text)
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

		this.panel.bedWidthField.setOriginalText(text);
		}
	}
