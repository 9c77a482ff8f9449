/*
 * A SwingWorker whose background step does nothing, so its done handler runs almost at once and
 * hides the main frame's glass pane after restoring the default cursor.
 */
package hms.gui.explorer;

import hms.Hms;

import java.awt.Cursor;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class GlassPaneResetWorker extends SwingWorker
{
	final ExplorerPanel explorer;

	GlassPaneResetWorker(ExplorerPanel explorer)
	{
		this.explorer = explorer;
	}

	protected Void backgroundWork()
	{
		// Do nothing
		return null;
	}

	@Override
	protected void done()
	{
		// Queued onto the event thread, since Swing components are touched.
		SwingUtilities.invokeLater(() -> {
			Hms.hmsFrame().getGlassPane().setCursor(Cursor.getDefaultCursor());
			Hms.hmsFrame().getGlassPane().setVisible(false);
		});
	}

	@Override
	protected Object doInBackground() throws Exception
	{
		return backgroundWork();
	}
}
