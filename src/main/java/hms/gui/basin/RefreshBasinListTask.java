package hms.gui.basin;


class RefreshBasinListTask implements Runnable
{
	final ForecastAltPanel owner;

	RefreshBasinListTask(ForecastAltPanel dadWindow)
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
		// The selection is captured before the basin choices are rebuilt so it can be put
		// back afterwards.
		final String oldName = (String) this.owner.basinBox.getSelectedItem();
		this.owner.populateBasinBox();
		this.owner.basinBox.setSelectedItem(oldName);
		// A null selection means the old name no longer exists in the rebuilt list. The first
		// entry is then selected and applied instead.
		if (this.owner.basinBox.getSelectedItem() != null)
			{
			this.owner.basinBox.setOriginalValue(oldName);
			}
		else
			{
			this.owner.basinBox.setSelectedIndex(0);
			this.owner.basinBox.setOriginalValue(
					(String) this.owner.basinBox.getSelectedItem());
			}
		} // run

	} // RefreshBasinListTask
