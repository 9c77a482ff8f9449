package hms.gui.basin;


class RefreshMetListTask implements Runnable
{
	final ForecastAltPanel owner;

	RefreshMetListTask(ForecastAltPanel dadWindow)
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
		// The selection is captured before the meteorologic model choices are rebuilt so it can be put
		// back afterwards.
		final String oldName = (String) this.owner.metBox.getSelectedItem();
		this.owner.populateMetBox();
		this.owner.metBox.setSelectedItem(oldName);
		// A null selection means the old name no longer exists in the rebuilt list. The first
		// entry is then selected and applied instead.
		if (this.owner.metBox.getSelectedItem() != null)
			{
			this.owner.metBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.metBox.setSelectedIndex(0);
			this.owner.metBox.setOriginalValue(
					(String) this.owner.metBox.getSelectedItem());
			}
		} // run

	} // RefreshMetListTask
