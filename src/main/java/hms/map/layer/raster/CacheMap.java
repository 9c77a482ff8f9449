/*
 * Sorted time-to-raster map whose get blocks a reader until a queued time has been loaded by the
 * CacheLoader, the lookup is cancelled, or the time leaves the queue.
 */
package hms.map.layer.raster;

import java.time.ZonedDateTime;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

class CacheMap extends TreeMap {

  final TimeWindowCache owner;

  CacheMap(TimeWindowCache owner) {
    super();
    this.owner = owner;
  }

  private boolean isCancelled() {
    return this.owner.cancelFlag != null && this.owner.cancelFlag.get();
  }

  public RasterBuffer getOrLoad(Object key) {
    // Any key that is not a ZonedDateTime yields null without a lookup.
    if (!(key instanceof ZonedDateTime time)) {
      return null;
    }

    RasterBuffer value = (RasterBuffer) super.get(time);
    // Each wake-up from the loader re-reads the entry; an interrupt is logged and the loop keeps
    // waiting.
    while (value == null && !isCancelled() && owner.pendingQueue.isQueued(time)) {
      try {
        owner.loader.awaitSignal();
        value = (RasterBuffer) super.get(time);
      } catch (InterruptedException e) {
        Logger.getLogger(TimeQueue.class.getName()).log(Level.FINE, "Failed to wait for time to be loaded " + time.toString(), e);
      }
    }
    return value;
  }

  @Override
  public Object get(final Object key) {
    return this.getOrLoad(key);
  }
}
