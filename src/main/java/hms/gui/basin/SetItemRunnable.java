package hms.gui.basin;

/**
 * Executes to set the baseflow alternative in the forecast alternative panel.
 */

class SetItemRunnable implements Runnable
{
	/** The enclosing forecast alternative panel. */
	final ForecastAltPanel owner;
	/** The name of the baseflow alternative. */
	final String value;

	/** Initializes the runnable.
	 * @param dadWindow The enclosing panel.
	 * @param target The name of the baseflow alternative.
	 */
	SetItemRunnable(ForecastAltPanel dadWindow, String target)
		{
		final ForecastAltPanel dad = dadWindow;
		this.owner = dad;
		this.value = target;
		}

	/** Set the baseflow choice from the menu. */
	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// A null or empty name falls back to the first choice. setOriginalValue runs in both branches,
		// always with the name that ends up selected.
		if (this.value != null && this.value.length() > 0)
			{
			// The item is selected before it is applied, so box and choice agree.
			this.owner.baseflowConfigBox.setSelectedItem(this.value);
			this.owner.baseflowConfigBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.baseflowConfigBox.setSelectedIndex(0);
			this.owner.baseflowConfigBox.setOriginalValue(
					(String) this.owner.baseflowConfigBox.getSelectedItem());
			}
		}

	} // SetItemRunnable
