package hms.gui.basin;

/**
 * Selects the given transform configuration in the forecast editor's combo on the event thread and records it as
 * the original value; an empty name selects the first ("None") entry.
 */
class SyncTransformConfigTask implements Runnable
{
	final ForecastAltPanel owner;
	final String value;

	SyncTransformConfigTask(ForecastAltPanel owner, String value)
		{
		this.owner = owner;
		this.value = value;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		if (this.value != null && this.value.length() > 0)
			{
			this.owner.transformConfigBox.setSelectedItem(this.value);
			this.owner.transformConfigBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.transformConfigBox.setSelectedIndex(0);
			this.owner.transformConfigBox.setOriginalValue(this.owner.transformConfigBox.getSelectedItem());
			}
		}
	}
