package hms.gui.basin;

/**
 * Rebuilds the basin choices of the uncertainty analysis panel on the event thread, keeping
 * the selection when it is still listed.
 */
class RefreshBasinTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;

	RefreshBasinTask(UncertaintyAnalysisPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The selection is captured before the list is rebuilt so it can be put back afterwards.
		final String oldName = (String) panel.basinCombo.getSelectedItem();
		panel.loadBasinList();
		panel.basinCombo.setSelectedItem(oldName);
		// A null selection means the old name is no longer listed; the first entry is then
		// selected and applied instead.
		if (panel.basinCombo.getSelectedItem() != null)
			panel.basinCombo.setOriginalValue(oldName);
		else {
			panel.basinCombo.setSelectedIndex(0);
			panel.basinCombo.setOriginalValue(panel.basinCombo.getSelectedItem());
		}
	}
}
