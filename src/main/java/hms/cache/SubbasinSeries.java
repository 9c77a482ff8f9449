/*
 * Read-only view of a subbasin's time series, built by SubbasinSeriesBuilder and keyed by time in
 * milliseconds. The maps are the builder's own objects, so setter calls on that builder after
 * build also change what this series returns. Each getter returns a new HecDouble on every call.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.ProjectDataRegistry;

import java.util.Map;

public class SubbasinSeries extends ElementData {

  private final Map<Long, Double> incrementalPrecip;
  private final Map<Long, Double> lwass;
  private final Map<Long, Double> precipLoss;
  private final Map<Long, Double> precipExcess;
  private final Map<Long, Double> directRunoff;
  private final Map<Long, Double> baseflow;

  SubbasinSeries(SubbasinSeriesBuilder builder) {
    super(builder);

    this.incrementalPrecip = builder.incrementalPrecip;
    this.lwass = builder.lwass;
    this.precipLoss = builder.precipLoss;
    this.precipExcess = builder.precipExcess;
    this.directRunoff = builder.directRunoff;
    this.baseflow = builder.baseflow;
  }

  /**
   * Looks up the exact millisecond key. A time missing from the map, or a stored NaN, yields an
   * unset HecDouble that still gets the depth precision; for example, a time one millisecond off a
   * stored step comes back unset.
   */
  public HecDouble getIncrementalPrecip(HecTime time) {
    HecDouble result = new HecDouble();
    double value = incrementalPrecip.getOrDefault(time.getTimeInMillis(), Double.NaN);
    if (!Double.isNaN(value)) {
      result.set(value);
    }
    result.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    return result;
  }

  public HecDouble getPrecipLoss(HecTime time) {
    HecDouble result = new HecDouble();
    double value = precipLoss.getOrDefault(time.getTimeInMillis(), Double.NaN);
    if (!Double.isNaN(value)) {
      result.set(value);
    }
    result.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    return result;
  }

  public HecDouble getPrecipExcess(HecTime time) {
    HecDouble result = new HecDouble();
    double value = precipExcess.getOrDefault(time.getTimeInMillis(), Double.NaN);
    if (!Double.isNaN(value)) {
      result.set(value);
    }
    result.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    return result;
  }

  public HecDouble getDirectRunoff(HecTime time) {
    HecDouble result = new HecDouble();
    double value = directRunoff.getOrDefault(time.getTimeInMillis(), Double.NaN);
    if (!Double.isNaN(value)) {
      result.set(value);
    }
    // Runoff and baseflow use the flow precision, while the precipitation getters use the depth
    // precision.
    result.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
    return result;
  }

  public HecDouble getBaseflow(HecTime time) {
    HecDouble result = new HecDouble();
    double value = baseflow.getOrDefault(time.getTimeInMillis(), Double.NaN);
    if (!Double.isNaN(value)) {
      result.set(value);
    }
    result.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
    return result;
  }
}
