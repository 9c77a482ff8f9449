/*
 * Runs the background loop that takes queued times, builds a raster for each one not yet cached,
 * reusing any buffer evict frees, stores it, then wakes every thread waiting in awaitSignal.
 * CacheMap waits on that signal while a requested time is still queued.
 */
package hms.map.layer.raster;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

class CacheLoader implements Runnable {

  final Object lock;
  final TimeWindowCache owner;

  CacheLoader(TimeWindowCache owner) {
    this.owner = owner;
    this.lock = new Object();
  }

  @Override
  public void run() {
    while (!this.owner.stopped.get()) {
      try {
        ZonedDateTime time = this.owner.pendingQueue.take();
        // A time queued more than once is built only the first time; later takes find it cached.
        if (!owner.cache.containsKey(time)) {
          RasterBuffer result = owner.buffer.buildValue(time, this.owner.evict(time));
          this.owner.cache.put(time, result);
        }

        synchronized (this.lock) {
          this.lock.notifyAll();
        }
      } catch (InterruptedException e) {
        Logger.getLogger(TimeWindowCache.class.getName()).log(Level.FINE, "Color cache loader interrupted.", e);
      }
    }
    System.out.println();
  }

  final void awaitSignal() throws InterruptedException {
    synchronized (this.lock) {
      this.lock.wait();
    }
  }
}
