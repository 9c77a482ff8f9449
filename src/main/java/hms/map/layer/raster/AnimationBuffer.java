/*
 * Builds per-time-step raster buffers for every result record of one spatial variable type,
 * drawing their cell values through a CellDataWriter. loadAsync fills a whole time map on a
 * background thread via loadSync, while buildValue draws a single time on demand, reusing a buffer
 * handed in when there is one. Both paths share the lazily loaded element set and the cached total
 * cell count, which sizes every buffer the factory creates and, times the factory's bytes per
 * cell, gives estimateBytes.
 */
package hms.map.layer.raster;

import hms.Hms;
import hms.cache.ResultsDataSource;
import hms.gui.dsspath.ProgressDialog;
import hms.map.layer.tile.CellDataWriter;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.util.TimeConverter;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Buffers the results of all elements of one spatial variable type as raster buffers per time step.
 */
public class AnimationBuffer<T extends RasterBuffer> {

  /**
   * Writer that draws each element's values onto its cell range in a buffer and supplies
   * per-element cell counts.
   */
  protected final CellDataWriter cells;
  /**
   * Null until loadElements runs; loadSync reads it directly, so it relies on loadAsync having
   * loaded it first.
   */
  protected Collection<SpatialVariable> elements = null;

  private final ResultsDataSource dataSource;
  private final RasterBufferFactory<T> factory;
  private final SpatialVariableType elementType;
  /**
   * -1 marks the total as not yet computed; totalCells caches it after the first pass.
   */
  private int cellCount = -1;

  /**
   * Static, so background loads of all AnimationBuffer instances run one at a time.
   */
  private static final ReentrantLock lock = new ReentrantLock();

  public AnimationBuffer(RasterBufferFactory<T> hms2ColorBufferFactory, ResultsDataSource dataSource, SpatialVariableType elementType, CellDataWriter tileWidget) {
    this.factory = hms2ColorBufferFactory;
    this.dataSource = dataSource;
    this.elementType = elementType;
    this.cells = tileWidget;
  }

  public void loadAsync(ZonedDateTime initialTime, ZonedDateTime endTime, NavigableMap<ZonedDateTime, T> colors, long step, InitializationListener listener) {
    Thread initializer = new Thread(() -> {
      final ProgressDialog progress = new ProgressDialog();
      progress.setTitle("Processing animation data");

      progress.setMessage("Buffering data for animation");
      progress.setLocationRelativeTo(Hms.hmsFrame());
      try {
        AnimationBuffer.lock.lock();
        progress.setVisible(true);
        this.loadElements();
        if (this.elements.isEmpty()) {
          return;
        }
        this.loadSync(initialTime, endTime, colors, step);
      } finally {
        SwingUtilities.invokeLater(progress::dispose);
        if (listener != null) {
          // The listener is called on this background thread, not the Swing event thread.
          listener.initializationComplete();
        }
        AnimationBuffer.lock.unlock();
      }
    });
    initializer.start();
  }


  protected void loadSync(ZonedDateTime initialTime, ZonedDateTime endTime, NavigableMap<ZonedDateTime, T> colors, long step) {
    for (final SpatialVariable element : this.elements) {
      float[] data = this.dataSource.aggregate(element, initialTime, endTime);
      if (data == null)
        // No results for this element
        continue;
      int timeStep = 0;
      ZonedDateTime time = initialTime;
      // Counts written time steps between the two times, inclusive: e.g. 1440 minutes at a
      // 60-minute write interval gives 25, so a 25000-value array gives dataStep 1000 values per
      // step.
      int steps = (int) (ChronoUnit.MINUTES.between(initialTime, endTime) / element.getWriteInterval()) + 1;
      int dataStep = data.length / steps;
      int cells = this.cells.countFor(element);
      // Elements whose per-step value count differs from their cell count are logged and skipped
      // rather than drawn.
      if (cells != dataStep) {
        int finalDataStep = dataStep;
        Logger.getLogger(AnimationBuffer.class.getName()).log(Level.WARNING,
            () -> "Element: " + element.getSourceName() + " was expected to have " + cells + " cells, but only " + finalDataStep + " cells were found in the results file. Skipping element.");
        continue;
      }
      while (timeStep < data.length / dataStep - 1) {
        // An existing buffer for this time is drawn into, so all elements of the type accumulate
        // into one grid per time step.
        RasterBuffer grid = colors.get(time);
        if (grid == null) {
          grid = this.getOrCreate(null, element.getUnits());
        }
        // This step's slice starts at timeStep * dataStep in the aggregated array.
        this.cells.drawRange(grid, element, data, timeStep * dataStep);
        colors.put(time, (T) grid);
        time = time.plusMinutes(step);
        timeStep += 1;
      }
    }
  }

  public T buildValue(ZonedDateTime time, T bufferObject) {
    this.loadElements();
    // With no elements of this type there is nothing to draw; the given buffer is returned as is.
    if (this.elements.isEmpty()) {
      return bufferObject;
    }
    for (final SpatialVariable datum : this.elements) {
      datum.setTime(TimeConverter.convert(time));
    }
    // Each element now carries the requested time before the records are handed to the data
    // source, and drawAll then draws from them.
    this.dataSource.addRecords(this.elements);
    // Units come from whichever element the HashSet yields first, as its order is unspecified; a
    // null bufferObject gets a new buffer sized for all cells.
    RasterBuffer grid = this.getOrCreate(bufferObject, elements.iterator().next().getUnits());
    for (final SpatialVariable element : this.elements) {
      this.cells.drawAll(grid, element);
    }
    return (T) grid;
  }

  protected T getOrCreate(T obj, String units) {
    if (obj == null) {
      obj = this.factory.createBuffer(this.totalCells(), units);
    }
    return obj;
  }

  int totalCells() {
    if (this.cellCount < 0) {
      this.cellCount = 0;
      this.loadElements();
      for (final SpatialVariable element : this.elements) {
        // Sums cell counts by source name over all elements; with no elements the cached total is
        // 0.
        this.cellCount += this.cells.getCount(element.getSourceName());
      }
    }
    return this.cellCount;
  }

  private void loadElements() {
    if (this.elements == null) {
      this.elements = new HashSet<SpatialVariable>();
      for (final SpatialVariable element : this.dataSource.getRecords()) {
        if (this.elementType.equals(element.getType())) {
          this.elements.add(element);
        }
      }
    }
  }

  public long estimateBytes() {
    // Cell count times the factory's bytes per cell, e.g. 1 for ColorCacheFactory, so 1000000
    // cells estimate 1000000 bytes per time step.
    return this.totalCells() * this.factory.count();
  }

  public void release() {
    if (this.dataSource != null) {
      this.dataSource.clear();
    }
  }

}
