/*
 * Collects subbasin time series as maps from time in milliseconds to value, then hands those same
 * maps to a SubbasinSeries. Each setter clears its map and refills it, so calling it again
 * replaces the earlier series instead of merging with it, and returns this for chaining.
 */
package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

public class SubbasinSeriesBuilder extends TimeSeriesBuilder {

  final Map<Long, Double> incrementalPrecip = new HashMap<>();
  final Map<Long, Double> lwass = new HashMap<>();
  final Map<Long, Double> precipLoss = new HashMap<>();
  final Map<Long, Double> precipExcess = new HashMap<>();
  final Map<Long, Double> directRunoff = new HashMap<>();
  final Map<Long, Double> baseflow = new HashMap<>();

  /**
   * Pairs times and values by index and reads as many values as there are times, so seriesArray
   * needs at least that many elements. Equal milliseconds overwrite: times t0, t0, t1 with values
   * 1, 2, 3 leave t0 mapped to 2 and t1 to 3.
   */
  public SubbasinSeriesBuilder setIncrementalPrecip(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    incrementalPrecip.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      incrementalPrecip.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  public SubbasinSeriesBuilder setLwass(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    lwass.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      lwass.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  public SubbasinSeriesBuilder setPrecipLoss(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    precipLoss.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      precipLoss.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  public SubbasinSeriesBuilder setPrecipExcess(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    precipExcess.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      precipExcess.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  public SubbasinSeriesBuilder setDirectRunoff(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    directRunoff.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      directRunoff.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  public SubbasinSeriesBuilder setBaseflow(HecTimeArray timeArray, HecDoubleArray seriesArray) {

    baseflow.clear();
    int numElements = timeArray.numberElements();
    for (int i = 0; i < numElements; i++) {
      baseflow.put(timeArray.element(i).getTimeInMillis(), seriesArray.element(i).value());
    }
    return this;
  }

  @Override
  public SeriesData buildSeriesData() {
    // buildSeriesData, buildElementData and build each construct a new SubbasinSeries, and all of
    // them share this builder's maps.
    return this.build();
  }

  public SubbasinSeries build() {
    return new SubbasinSeries(this);
  }

  @Override
  public ElementData buildElementData() {
    return this.build();
  }

}
