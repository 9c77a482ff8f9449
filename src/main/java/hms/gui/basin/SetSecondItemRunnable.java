package hms.gui.basin;

/**
 * Executes to set the routing alternative in the forecast alternative panel.
 */

class SetSecondItemRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;
	/** The name of the routing alternative. */
	final String value;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 * @param target The name of the routing alternative.
	 */
	SetSecondItemRunnable(ForecastAltPanel dadWindow, String target)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		this.value = target;
		}

	/** Set the routing choice from the menu. */
	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// A null or empty routing name selects the first entry. Both branches call applyChoice
		// with the selected name.
		if (this.value != null && this.value.length() > 0)
			{
			// Select first, then apply, so the box shows the choice being applied.
			this.owner.routingConfigBox.setSelectedItem(this.value);
			this.owner.routingConfigBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.routingConfigBox.setSelectedIndex(0);
			this.owner.routingConfigBox.setOriginalValue(
					(String) this.owner.routingConfigBox.getSelectedItem());
			}
		}
	} // SetSecondItemRunnable
