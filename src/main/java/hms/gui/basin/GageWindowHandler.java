package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.variant.TimeWindow;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Keeps a gage time window panel showing its window when the gage's windows change.
 */
class GageWindowHandler extends DataEntryListener
{
	final GageTimeWindowPanel panel;

	GageWindowHandler(GageTimeWindowPanel panel, DataEntry entry) {
		super(entry);
		this.panel = panel;
	}

	@Override
	public void onTimeWindowsChanged(TimeWindow oldRange, TimeWindow newRange) {
		SwingUtilities.invokeLater(() -> {
			// Only a change of the window this panel shows moves it; the fields are filled from
			// the new window.
			if (panel.disposed || !Objects.equals(panel.window, oldRange)) {
				return;
			}
			panel.window = newRange;
			panel.fillStartFromData();
			panel.fillEndFromData();
		});
	}
}
