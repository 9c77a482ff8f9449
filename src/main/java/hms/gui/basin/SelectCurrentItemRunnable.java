package hms.gui.basin;

/**
 * Executes to refresh the precipitation choices in the forecast alternative panel.
 */

class SelectCurrentItemRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 */
	SelectCurrentItemRunnable(ForecastAltPanel dadWindow)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		}

	/** Refresh the choices and keep the previous selection when it still exists. */
	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// The selection is captured before the choices are rebuilt so it can be restored
		// afterwards.
		final String oldName = (String) this.owner.transformConfigBox.getSelectedItem();
		this.owner.populateTransformConfigBox();
		this.owner.transformConfigBox.setSelectedItem(oldName);
		// A selection other than the old name means it is not among the refreshed choices. The first
		// entry is then selected and applied instead.
		if (oldName != null && oldName.equals(this.owner.transformConfigBox.getSelectedItem()))
			{
			this.owner.transformConfigBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.transformConfigBox.setSelectedIndex(0);
			this.owner.transformConfigBox.setOriginalValue(
					(String) this.owner.transformConfigBox.getSelectedItem());
			}
		}

	} // SelectCurrentItemRunnable
