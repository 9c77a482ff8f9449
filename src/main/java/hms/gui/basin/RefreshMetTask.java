package hms.gui.basin;

/**
 * Rebuilds the meteorologic model choices of the uncertainty analysis panel on the event thread, keeping
 * the selection when it is still listed.
 */
class RefreshMetTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;

	RefreshMetTask(UncertaintyAnalysisPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The selection is captured before the list is rebuilt so it can be put back afterwards.
		final String oldName = (String) panel.metCombo.getSelectedItem();
		panel.loadMetList();
		panel.metCombo.setSelectedItem(oldName);
		// A null selection means the old name is no longer listed; the first entry is then
		// selected and applied instead.
		if (panel.metCombo.getSelectedItem() != null)
			panel.metCombo.setOriginalValue(oldName);
		else {
			panel.metCombo.setSelectedIndex(0);
			panel.metCombo.setOriginalValue(panel.metCombo.getSelectedItem());
		}
	}
}
