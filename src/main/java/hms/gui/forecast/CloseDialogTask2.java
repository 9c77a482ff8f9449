package hms.gui.forecast;

import hms.Hms;
import hms.gui.GraphOwner;

import java.awt.Component;

/**
 * Closes the computation point dialog: the listeners are released, the rows detached, the graphs
 * closed and the basin model released before the dialog is disposed.
 */
class CloseDialogTask2 implements Runnable
{
	final ZoneConfigPanel dialog;

	CloseDialogTask2(ZoneConfigPanel dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		// A second close finds the basin released and does nothing.
		if (dialog.basin == null) return;
		dialog.setVisible(false);
		if (dialog.basinListener != null) { dialog.basinListener.unregister(); dialog.basinListener = null; }
		if (dialog.elementListener != null) { dialog.elementListener.detach(); dialog.elementListener = null; }
		if (dialog.tableListener != null) { dialog.tableListener.unregister(); dialog.tableListener = null; }
		if (dialog.eventListener != null) { dialog.eventListener.unregister(); dialog.eventListener = null; }
		if (dialog.engineListener != null) { dialog.engineListener.detach(); dialog.engineListener = null; }
		if (dialog.settingsListener != null) { dialog.settingsListener.detach(); dialog.settingsListener = null; }
		for (TextSetterListener listener : dialog.pointPanels) listener.unregister();
		dialog.pointPanels.clear();
		if (dialog.pointPanel != null)
		{
			for (Component component : dialog.pointPanel.getComponents())
			{
				if (component instanceof ElementRow) ((ElementRow) component).detach();
			}
		}
		for (GraphOwner graph : dialog.graphWindows) graph.close();
		dialog.graphWindows.clear();
		dialog.element = null;
		dialog.basinData = null;
		dialog.basin.release();
		dialog.basin = null;
		Hms.hmsDialogManager().forgetCompPointDialog();
		dialog.dispose();
	}
}
