package hms.gui.basin;

/**
 * Executes to refresh the routing choices in the forecast alternative panel.
 */

class RefreshSecondSelectionRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 */
	RefreshSecondSelectionRunnable(ForecastAltPanel dadWindow)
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
		// The routing selection is read before the choices are rebuilt so it can be restored
		// afterwards.
		final String oldName = (String) this.owner.routingConfigBox.getSelectedItem();
		this.owner.populateRoutingConfigBox();
		this.owner.routingConfigBox.setSelectedItem(oldName);
		// A selection other than the old routing name means it vanished in the refresh. The first entry is
		// chosen and applied in its place.
		if (oldName != null && oldName.equals(this.owner.routingConfigBox.getSelectedItem()))
			{
			this.owner.routingConfigBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.routingConfigBox.setSelectedIndex(0);
			this.owner.routingConfigBox.setOriginalValue(
					(String) this.owner.routingConfigBox.getSelectedItem());
			}
		}

	} // RefreshSecondSelectionRunnable
