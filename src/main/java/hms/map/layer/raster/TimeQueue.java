/*
 * Holds the times still waiting for the CacheLoader, in a blocking deque that take() waits on.
 * refill trims the queue to a window and then adds that window's times step by step, forward from
 * its start or backward from its end.
 */
package hms.map.layer.raster;

import java.time.ZonedDateTime;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

class TimeQueue {

  final BlockingDeque<ZonedDateTime> queue;
  final TimeWindowCache owner;

  TimeQueue(TimeWindowCache owner) {
    this.owner = owner;
    this.queue = new LinkedBlockingDeque<>();
  }

  final ZonedDateTime take() throws InterruptedException {
    return this.queue.take();
  }

  final boolean isQueued(ZonedDateTime time) {
    return this.queue.contains(time);
  }

  final void clear() {
    this.queue.clear();
  }

  final void refill(final ZonedDateTime min, final ZonedDateTime max, boolean forward) {
    // Times outside the new window are dropped first so the loader does not build rasters outside
    // it.
    this.queue.removeIf(t -> t.isBefore(min) || t.isAfter(max));
    if (forward) {
      this.fillForward(min, max);
    } else {
      this.fillBackward(min, max);
    }
  }

  private void fillBackward(ZonedDateTime min, ZonedDateTime max) {
    ZonedDateTime t = max;
    while (t.isAfter(min) || t.isEqual(min)) {
      // Times already queued or cached are not added again; fillForward has no such check, and the
      // loader skips cached times.
      if (!this.queue.contains(t) && !owner.cache.containsKey(t)) {
        this.queue.add(t);
      }
      t = t.minusMinutes(this.owner.stepMinutes);
    }
  }

  private void fillForward(final ZonedDateTime min, final ZonedDateTime max) {
    for (ZonedDateTime t = min; (t.isBefore(max) || t.isEqual(max)); t = t.plusMinutes(this.owner.stepMinutes)) {
      this.queue.add(t);
    }
  }

}
