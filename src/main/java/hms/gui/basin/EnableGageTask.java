/*
 * Applies the enable state of the sunshine gage combo and chooser button on the event thread, on
 * behalf of SunshineGagePanel.setControlsEnabled(false).
 */
package hms.gui.basin;

class EnableGageTask implements Runnable
	{
	final boolean enabled;
	final SunshineGagePanel panel;

	EnableGageTask(SunshineGagePanel panel, boolean enabled)
		{
		this.panel = panel;
		this.enabled = enabled;
		}

	@Override
	public void run()
		{
		if (this.panel.disposed)
			{
			return;
			}

		if (this.enabled)
			{
			// A model size above 1 means at least one gage exists besides the leading none entry.
			// Otherwise both controls stay disabled even when enabling is requested.
			if (this.panel.gageCombo.getModel().getSize() > 1)
				{
				this.panel.gageCombo.setEnabled(true);
				this.panel.gageButton.setEnabled(true);
				}

			else
				{
				this.panel.gageCombo.setEnabled(false);
				this.panel.gageButton.setEnabled(false);
				}
			}

		else
			{
			this.panel.gageCombo.setEnabled(false);
			this.panel.gageButton.setEnabled(false);
			}
		}
	}
