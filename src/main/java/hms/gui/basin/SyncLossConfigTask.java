package hms.gui.basin;

/**
 * Selects the given loss rate configuration in the forecast editor's combo on the event thread and records it as
 * the original value; an empty name selects the first ("None") entry.
 */
class SyncLossConfigTask implements Runnable
{
	final ForecastAltPanel owner;
	final String value;

	SyncLossConfigTask(ForecastAltPanel owner, String value)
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
			this.owner.lossConfigBox.setSelectedItem(this.value);
			this.owner.lossConfigBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.lossConfigBox.setSelectedIndex(0);
			this.owner.lossConfigBox.setOriginalValue(this.owner.lossConfigBox.getSelectedItem());
			}
		}
	}
