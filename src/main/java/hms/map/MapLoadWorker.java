/*
 * After orienting the owner's basin network off the event thread, the worker restores the default
 * cursor and hides the main frame's glass pane.
 */
package hms.map;

import hms.Hms;
import hms.basin.network.NetworkOrienter;

import java.awt.Cursor;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Background task to orient the basin network.
 */
class MapLoadWorker extends SwingWorker {
	final MapPanel owner;
	MapLoadWorker(MapPanel owner) {
		super();
		this.owner = owner;
	}

	/**
	 * The null result is not read by done.
	 */
	protected Void loadData() {
		NetworkOrienter.orientNetwork(owner.basin);
		return null;
	}

	@Override
	protected void done() {
		// The cursor reset and glass pane hide are queued to run later on the event thread.
		SwingUtilities.invokeLater(() -> {
			Hms.hmsFrame().getGlassPane().setCursor(Cursor.getDefaultCursor());
			Hms.hmsFrame().getGlassPane().setVisible(false);
		});
	}

	@Override
	protected Object doInBackground() throws Exception {
		return loadData();
	}
}
