package hms.gui.basin;

/**
 * Selects the given meteorologic model in the forecast editor's combo on the event thread and records it as
 * the original value; an empty name selects the first ("None") entry.
 */
class SyncMetTask implements Runnable
{
	final ForecastAltPanel owner;
	final String value;

	SyncMetTask(ForecastAltPanel owner, String value)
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
			this.owner.metBox.setSelectedItem(this.value);
			this.owner.metBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.metBox.setSelectedIndex(0);
			this.owner.metBox.setOriginalValue(this.owner.metBox.getSelectedItem());
			}
		}
	}
