package hms.gui.basin;


class RefreshLossConfigListTask implements Runnable
{
	final ForecastAltPanel owner;

	RefreshLossConfigListTask(ForecastAltPanel dadWindow)
		{
		this.owner = dadWindow;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// The selection is captured before the loss rate configuration choices are rebuilt so it can be put
		// back afterwards.
		final String oldName = (String) this.owner.lossConfigBox.getSelectedItem();
		this.owner.populateLossConfigBox();
		this.owner.lossConfigBox.setSelectedItem(oldName);
		// A selection other than the old name means it no longer exists in the rebuilt list. The first
		// entry is then selected and applied instead.
		if (oldName != null && oldName.equals(this.owner.lossConfigBox.getSelectedItem()))
			{
			this.owner.lossConfigBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.lossConfigBox.setSelectedIndex(0);
			this.owner.lossConfigBox.setOriginalValue(
					(String) this.owner.lossConfigBox.getSelectedItem());
			}
		} // run

	} // RefreshLossConfigListTask
