/*
 * Sets a DepositionPanel's bed depth field's original text on the event thread, skipping panels
 * that are already disposed.
 */
package hms.gui.basin;

class SetLowerField2Task implements Runnable
	{
	final String text;
	final DepositionPanel panel;

	SetLowerField2Task(DepositionPanel panel, String text)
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

		this.panel.bedDepthField.setOriginalText(text);
		}
	}
