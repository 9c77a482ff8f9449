/*
 * Runs a background loop that takes queued views from its `ResultsTileCache` and loads each in
 * turn through `loadView`. `stop` clears the running flag and queues a default `MapView` so a
 * blocked `take` returns. The loop skips any such view, exits, and sets the flag back so the same
 * loader can run on a new thread.
 */
package hms.map.layer.tile;

import hms.map.view.MapView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

class TileLoader implements Runnable {

    private final AtomicBoolean running;

    final ResultsTileCache owner;

    TileLoader(ResultsTileCache owner) {
        this.owner = owner;
        running = new AtomicBoolean(true);
    }

    final void stop() {
        running.set(false);
        owner.pendingViews.add(new MapView()); // poison pill!
    }
    @Override
    public void run() {
        while (running.get()) {
            MapView view;
            try {
                view = owner.pendingViews.take();
                if (view.isDefaultRegionExtents()) { continue; } // poison pill
            } catch (InterruptedException ex) {
                Logger.getLogger(ResultsTileCache.class.getName()).log(Level.FINE, "Tile loader unterrupted.", ex);
                Thread.currentThread().interrupt();
                break;
            } catch (Exception ex) {
                continue;
            }
            owner.loadView(view);
        }
        this.running.set(true);
    }
}
