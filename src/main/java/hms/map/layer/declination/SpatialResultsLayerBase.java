/*
 * Runs one render pass at a time for a spatial results overlay and lets a newer request cancel the
 * pass in progress. render holds the lock through prepare, setTime and paintFrame, and checks the
 * shared cancel flag between those steps. updateCancelFlag raises that flag only while another
 * pass holds the lock. detach cancels, waits for the lock and then drops the map panel.
 */
package hms.map.layer.declination;

import hms.map.MapPanel;
import hms.map.layer.tile.TileException;
import hms.map.view.MapView;

import java.awt.Graphics;
import java.time.ZonedDateTime;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SpatialResultsLayerBase {
	private static final Logger LOGGER = Logger.getLogger(SpatialResultsLayerBase.class.getName());

	private MapPanel mapPanel;
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	private final Lock lock = new ReentrantLock();

	public void setMapPanel(MapPanel mapPanel) {
		this.mapPanel = mapPanel;
	}

	public void render(ZonedDateTime time, Graphics g) {
		try {
			lock.lock();

			// After detach the panel is null, so a later render does nothing.
			if (mapPanel == null)
				return;

			if (this.isCancelled())
				return;
			this.prepare();
			if (this.isCancelled())
				return;
			this.setTime(time);
			if (this.isCancelled())
				return;
			this.paintOverlay(time, g);
		} catch (TileException ex) {
			Logger.getLogger(SpatialResultsLayerBase.class.getName()).
					log(Level.WARNING, "Error trying to paint spatial results.", ex);
		} finally {
			lock.unlock();
			// Clearing the flag after each pass means a cancel only stops the pass that was
			// running, not the next one.
			cancelled.set(false);
		}
	}

	public boolean isCancelled() {
		return this.cancelled.get();
	}

	AtomicBoolean getCancelFlag() {
		return this.cancelled;
	}

	public abstract void prepare() throws TileException;

	public abstract void setTime(ZonedDateTime t) throws TileException;

	private void paintOverlay(final ZonedDateTime time, Graphics g) throws TileException {
		// A null graphics falls back to the panel's own graphics, which is disposed afterwards.
		final boolean ownGraphics = g == null;
		if (ownGraphics) {
			g = mapPanel.getGraphics();
		}
		try {
			// Without a valid background image nothing is painted, and the skip is only logged at
			// FINE level.
			if (this.mapPanel.getPaintLayer().isImageValid()) {
				if (this.isCancelled())
					return;
				this.paintFrame(g, time);
			} else {
				Logger.getLogger(SpatialResultsLayerBase.class.getName()).log(Level.FINE,
						"Unable to overlay spatial results because background image not properly drawn");
			}
		} finally {
			if (ownGraphics && g != null) {
				g.dispose();
			}
		}
	}

	public abstract void paintFrame(Graphics g, ZonedDateTime time) throws TileException;

	public MapPanel getMapPanel() {
		return mapPanel;
	}

	public MapView getMapView() {
		return mapPanel.getMapView();
	}

	public void updateCancelFlag() {
		// tryLock fails only when another thread holds the lock, so a call made during a pass
		// cancels it; when it succeeds the lock is released at once and the flag is cleared. The
		// lock is reentrant, so a call from the thread that is already rendering does not cancel.
		boolean toCancel = !lock.tryLock();
		this.cancelled.set(toCancel);
		if (!toCancel) {
			lock.unlock();
		}
	}

	public void detach() {
		this.cancelled.set(true);
		lock.lock();
		try {
			mapPanel = null;
		} finally {
			// The cancel is lifted again, so the first render after a restart is not skipped.
			this.cancelled.set(false);
			lock.unlock();
		}
	}
}
