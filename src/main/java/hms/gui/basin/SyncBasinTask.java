package hms.gui.basin;

/**
 * Selects the given basin model in the forecast editor's combo on the event thread and records it as
 * the original value; an empty name selects the first ("None") entry.
 */
class SyncBasinTask implements Runnable
{
	final ForecastAltPanel owner;
	final String value;

	SyncBasinTask(ForecastAltPanel owner, String value)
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
			this.owner.basinBox.setSelectedItem(this.value);
			this.owner.basinBox.setOriginalValue(this.value);
			}
		else
			{
			this.owner.basinBox.setSelectedIndex(0);
			this.owner.basinBox.setOriginalValue(this.owner.basinBox.getSelectedItem());
			}
		}
	}
