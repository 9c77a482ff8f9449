package hms.gui.basin;

/**
 * Executes to refresh the baseflow choices in the forecast alternative panel.
 */

class RefreshSelectionRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 */
	RefreshSelectionRunnable(ForecastAltPanel dadWindow)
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
		// The selection is captured before the baseflow choices are rebuilt so it can be put back
		// afterwards.
		final String oldName = (String) this.owner.baseflowConfigBox.getSelectedItem();
		this.owner.populateBaseflowConfigBox();
		this.owner.baseflowConfigBox.setSelectedItem(oldName);
		// A selection other than the old name means it no longer exists in the rebuilt list. The first
		// entry is then selected and applied instead.
		if (oldName != null && oldName.equals(this.owner.baseflowConfigBox.getSelectedItem()))
			{
			this.owner.baseflowConfigBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.baseflowConfigBox.setSelectedIndex(0);
			this.owner.baseflowConfigBox.setOriginalValue(
					(String) this.owner.baseflowConfigBox.getSelectedItem());
			}
		} // run

	} // RefreshSelectionRunnable
