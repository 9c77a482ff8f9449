package hms.model.met.interpolation;

import hec.heclib.util.HecTime;

import hms.interpolation.InterpolationPoints;
import hms.model.met.MetComponent;

import java.util.List;
import java.util.function.Function;

/**
 * Writes one value per basin in list order, so data[i] must belong to stations.get(i).
 */
public class StationForcingAdapter<T extends MetComponent> implements GriddedSink {
  private final Function<? super T, ValueListener> converter;
  private final List<T> stations;

  public StationForcingAdapter(final List<T> basins, final Function<? super T, ValueListener> converter) {
    stations = basins;
    this.converter = converter;
  }

  @Override
  public void open(InterpolationPoints sampleSet, final String forcePath, final int length) {
    // The converter is called again on each open and write, so it should give the same writer for
    // a basin every time.
    stations.forEach(basin -> converter.apply(basin).clearAt(length));
  }

  @Override
  public void write(final float[] data, final int idx, final int id, final HecTime timestep) {
    for (int i = 0; i < stations.size(); i++) {
      converter.apply(stations.get(i)).setValue(idx, data[i]);
    }
  }

  @Override
  public void close() {
    // Nothing to close.
  }

}
