/*
 * Keeps a window of rendered time steps within a fixed memory budget and lets readers wait for
 * steps still being built. start resets state, sizes the window from the budget and the buffer's
 * byte estimate, and launches the full background load into the cache; advance refills the pending
 * queue around the current time when the full span does not fit. The CacheLoader evicts the
 * earliest or latest entry once the budget is passed and reuses the removed buffer.
 */
package hms.map.layer.raster;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.NavigableMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeWindowCache<R extends RasterBuffer> {

  AnimationBuffer<R> buffer;
  final NavigableMap<ZonedDateTime, R> cache = new CacheMap(this);

  private long capacity;
  private ZonedDateTime windowStart;
  private ZonedDateTime windowEnd;
  int stepMinutes;
  private int windowSize;

  private boolean backward;

  final TimeQueue pendingQueue = new TimeQueue(this);
  private boolean forward = true;
  final CacheLoader loader = new CacheLoader(this);
  private Thread loaderThread;
  AtomicBoolean cancelFlag = null;
  final AtomicBoolean stopped = new AtomicBoolean(false);

  public void start(AnimationBuffer<R> buffer, ZonedDateTime min, ZonedDateTime max, int step, long iterations, InitializationListener listener) {
    this.stop();
    this.pendingQueue.clear();
    this.cache.clear();

    // Memory budget for buffered time steps, in estimated bytes
    this.capacity = 1000000000L;
    this.buffer = buffer;
    this.windowStart = min;
    this.windowEnd = max;
    this.stepMinutes = step;
    // Window length in minutes: e.g. 1000000 estimated bytes per step allows 1000 steps, times a
    // 15-minute step gives 15000 minutes.
    this.windowSize = (int) (step * (this.capacity / buffer.estimateBytes()));
    // True when the whole span fits within the window, in which case advance queues nothing.
    this.backward = ChronoUnit.MINUTES.between(min, max) <= this.windowSize;

    try {
      this.buffer.loadAsync(min, max, cache, step, listener);
    } catch (OutOfMemoryError e) {
      Logger.getLogger(TimeWindowCache.class.getName()).log(Level.SEVERE, "Insufficient memory to display results. Please increase the amount of memory available to the Java Virtual Machine.", e);
    }
  }

  public RasterBuffer getValue(ZonedDateTime key, AtomicBoolean cancelFlag) {
    this.cancelFlag = cancelFlag;
    // May block in CacheMap.get until the time is loaded, the flag is set, or the time is no
    // longer queued.
    return cache.get(key);
  }

  public void advance(ZonedDateTime time) {
    if (!this.backward) {
      if (this.forward) {
        this.pendingQueue.refill(time, this.windowEdge(time), this.forward);
      } else {
        this.pendingQueue.refill(this.windowEdge(time), time, this.forward);
      }
    }
  }

  private ZonedDateTime windowEdge(final ZonedDateTime time) {
    ZonedDateTime edge;
    if (this.forward) {
      edge = time.plusMinutes(this.windowSize);
      // The edge is clamped to the window start or end so no time outside the loaded span is
      // queued.
      if (edge.isAfter(this.windowEnd)) {
        edge = this.windowEnd;
      }
    } else {
      edge = time.minusMinutes(this.windowSize);
      if (edge.isBefore(this.windowStart)) {
        edge = this.windowStart;
      }
    }
    return edge;
  }

  final R evict(ZonedDateTime excludedTime) {
    R toRemove = null;
    // Nothing is removed while the estimated bytes stay within capacity, which also keeps firstKey
    // and lastKey from running on an empty cache.
    if (this.capacity < this.cache.size() * this.buffer.estimateBytes()) {
      // A time past the last cached key drops the earliest entry, otherwise the latest; the
      // removed buffer is returned for reuse.
      if (excludedTime.isAfter(this.cache.lastKey())) {
        toRemove = this.cache.remove(this.cache.firstKey());
      } else {
        toRemove = this.cache.remove(this.cache.lastKey());
      }
    }
    return toRemove;
  }

  public void stop() {
    if (this.buffer != null) {
      this.buffer.release();
    }
    if (this.loaderThread != null) {
      this.stopped.set(true);
      // Queues a time so a loader blocked in take() wakes, sees the stopped flag and leaves its
      // loop.
      this.pendingQueue.queue.add(ZonedDateTime.now());
      this.loaderThread = null;
    }
  }

}
