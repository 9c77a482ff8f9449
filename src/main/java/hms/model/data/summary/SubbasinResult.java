/*
 * Extends the basin series set summary with subbasin rows drawn from per-step calls. Direct runoff
 * and baseflow feed two DiversionStatistics, six MinMaxStatistics track depths and temperature,
 * and four running totals add up precipitation, loss, excess and liquid water. Flow setters
 * convert each value into the basin's unit system, using the unit system set for that flow, before
 * recording it. Depth and temperature setters record values as given, and their units setters only
 * choose the labels. A non-regulated computeSeries pass clears the accumulators and totals, and
 * summarize adds a group of rows only for trackers that hold a value.
 */
package hms.model.data.summary;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;

import java.util.List;

/**
 * Subbasin result: the base series set, plus the direct runoff, baseflow, precipitation, loss,
 * excess, snow, soil moisture and air temperature of each step, summarized as their own rows.
 * Flows are in the basin's unit system; depths and temperatures in the unit system each series
 * reports through its units setter (1 English, 2 SI).
 */
public class SubbasinResult
  extends BasinSeriesSet
{
  /**
   * Exact cubic metres in one cubic foot, applied in both directions by toBasinFlow.
   */
  private static final double CUBIC_METRES_PER_CUBIC_FOOT = 0.028316846592;

  private final DiversionStatistics directRunoff;
  private final DiversionStatistics baseflow;
  private final MinMaxStatistics precipitation;
  private final MinMaxStatistics liquidWater;
  private final MinMaxStatistics swe;
  private final MinMaxStatistics observedSwe;
  private final MinMaxStatistics moistureDeficit;
  private final MinMaxStatistics airTemperature;
  private double precipitationTotal;
  private double lossTotal;
  private double excessTotal;
  private double liquidWaterTotal;
  /**
   * Flow unit systems start at 0, which toBasinFlow leaves unconverted; the depth and temperature
   * ones start at 2, giving MM and DEG C labels until set.
   */
  private int directRunoffUnits = 0;
  private int baseflowUnits = 0;
  private int precipUnits = 2;
  private int lossUnits = 2;
  private int excessUnits = 2;
  private int liquidWaterUnits = 2;
  private int sweUnits = 2;
  private int observedSweUnits = 2;
  private int moistureDeficitUnits = 2;
  private int airTemperatureUnits = 2;

  public SubbasinResult(BasinElement2 element, HecTime start, int interval)
  {
    super(element, start, interval);
    this.directRunoff = new DiversionStatistics(start, interval);
    this.baseflow = new DiversionStatistics(start, interval);
    this.precipitation = new MinMaxStatistics(start, interval);
    this.liquidWater = new MinMaxStatistics(start, interval);
    this.swe = new MinMaxStatistics(start, interval);
    this.observedSwe = new MinMaxStatistics(start, interval);
    this.moistureDeficit = new MinMaxStatistics(start, interval);
    this.airTemperature = new MinMaxStatistics(start, interval);
  }

  /** A new unregulated pass starts the subbasin's own accumulators over as well. */
  @Override
  public void computeSeries(boolean regulated)
  {
    super.computeSeries(regulated);
    // Runs after the base series; regulated passes keep what has been gathered, and only
    // non-regulated ones zero the totals and clear the trackers listed here.
    if (!regulated) {
      this.directRunoff.reset();
      this.baseflow.reset();
      this.precipitation.reset();
      this.liquidWater.reset();
      this.swe.reset();
      this.moistureDeficit.reset();
      this.airTemperature.reset();
      this.precipitationTotal = 0.0;
      this.lossTotal = 0.0;
      this.excessTotal = 0.0;
      this.liquidWaterTotal = 0.0;
    }
  }

  /**
   * Converts before recording: 100 with direct-runoff units 1 in a metric basin is stored as about
   * 2.832 M3/S.
   */
  public void setDirectRunoff(double value) { this.directRunoff.addValue(toBasinFlow(value, this.directRunoffUnits)); }

  public void setBaseflow(double value) { this.baseflow.addValue(toBasinFlow(value, this.baseflowUnits)); }

  /** The subbasin's outflow of the step, in the basin's unit system. */
  public void setOutflow(double value, int unitSystem) { addOutflow(value, false); }

  /** The incremental precipitation, loss and excess depths of one step. */
  public void setPrecipitation(double precip, double loss, double excess)
  {
    // The precipitation tracker rejects the sentinel, NaN and infinite values, while the totals
    // skip only NaN and the sentinel through valid.
    this.precipitation.addValue(precip);
    // Example: steps of 0.2, NaN and 0.3 give a precipitation total of 0.5, while the tracker
    // still counts three steps for its times.
    this.precipitationTotal += valid(precip);
    this.lossTotal += valid(loss);
    this.excessTotal += valid(excess);
  }

  public void setLiquidWater(double value)
  {
    this.liquidWater.addValue(value);
    // Mirrors setPrecipitation: the tracker gives the maximum and its time, and the total adds
    // every value valid keeps.
    this.liquidWaterTotal += valid(value);
  }

  public void setSwe(double value) { this.swe.addValue(value); }

  /**
   * Takes a whole series at once; each element advances that tracker's step count.
   */
  public void setObservedSwe(double[] values) { this.observedSwe.addValues(values); }

  public void setMoistureDeficit(double value) { this.moistureDeficit.addValue(value); }

  public void setAirTemperature(double value) { this.airTemperature.addValue(value); }

  public void setDirectRunoffUnits(int unitSystem) { this.directRunoffUnits = unitSystem; }

  public void setBaseflowUnits(int unitSystem) { this.baseflowUnits = unitSystem; }

  public void setPrecipUnits(int unitSystem) { this.precipUnits = unitSystem; }

  public void setLossUnits(int unitSystem) { this.lossUnits = unitSystem; }

  public void setExcessUnits(int unitSystem) { this.excessUnits = unitSystem; }

  public void setLiquidWaterUnits(int unitSystem) { this.liquidWaterUnits = unitSystem; }

  public void setSweUnits(int unitSystem) { this.sweUnits = unitSystem; }

  public void setObservedSweUnits(int unitSystem) { this.observedSweUnits = unitSystem; }

  public void setMoistureDeficitUnits(int unitSystem) { this.moistureDeficitUnits = unitSystem; }

  public void setAirTemperatureUnits(int unitSystem) { this.airTemperatureUnits = unitSystem; }

  @Override
  public List<StatisticMeasure> summarize()
  {
    List<StatisticMeasure> rows = super.summarize();
    // Flow rows follow the basin's unit system; depth rows follow each series' own units setting.
    boolean si = getBasin().getUnitSystem() == 2;
    String flowUnits = si ? "M3/S" : "CFS";
    if (this.directRunoff.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM, new HecDouble(this.directRunoff.getMax()), flowUnits));
      rows.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM_TIME, this.directRunoff.getMaxTime(), ""));
      // The volume helper turns the trapezoidal volume into acre-feet when the basin is not
      // metric.
      rows.add(new StatisticMeasure(StatisticType.DIRECTFLOW_VOLUME, volume(this.directRunoff, si), si ? "M3" : "AC-FT"));
      rows.add(new StatisticMeasure(StatisticType.DIRECTFLOW_AVERAGE, new HecDouble(this.directRunoff.getAverage()), flowUnits));
    }
    if (this.baseflow.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM, new HecDouble(this.baseflow.getMax()), flowUnits));
      rows.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM_TIME, this.baseflow.getMaxTime(), ""));
      rows.add(new StatisticMeasure(StatisticType.BASEFLOW_VOLUME, volume(this.baseflow, si), si ? "M3" : "AC-FT"));
      rows.add(new StatisticMeasure(StatisticType.BASEFLOW_AVERAGE, new HecDouble(this.baseflow.getAverage()), flowUnits));
    }
    // Loss and excess totals sit inside this group, so they appear only when at least one
    // precipitation value was accepted.
    if (this.precipitation.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM, new HecDouble(this.precipitation.getMax()), depthUnits(this.precipUnits)));
      rows.add(new StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM_TIME, this.precipitation.getMaxTime(), ""));
      rows.add(new StatisticMeasure(StatisticType.PRECIPITATION_TOTAL, new HecDouble(this.precipitationTotal), depthUnits(this.precipUnits)));
      rows.add(new StatisticMeasure(StatisticType.LOSS_TOTAL, new HecDouble(this.lossTotal), depthUnits(this.lossUnits)));
      rows.add(new StatisticMeasure(StatisticType.EXCESS_TOTAL, new HecDouble(this.excessTotal), depthUnits(this.excessUnits)));
    }
    if (this.liquidWater.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM, new HecDouble(this.liquidWater.getMax()), depthUnits(this.liquidWaterUnits)));
      rows.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM_TIME, this.liquidWater.getMaxTime(), ""));
      rows.add(new StatisticMeasure(StatisticType.LWASS_TOTAL, new HecDouble(this.liquidWaterTotal), depthUnits(this.liquidWaterUnits)));
    }
    if (this.swe.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM, new HecDouble(this.swe.getMax()), depthUnits(this.sweUnits)));
      rows.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM_TIME, this.swe.getMaxTime(), ""));
    }
    if (this.observedSwe.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_MAXIMUM, new HecDouble(this.observedSwe.getMax()), depthUnits(this.observedSweUnits)));
      rows.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_MAXIMUM_TIME, this.observedSwe.getMaxTime(), ""));
    }
    if (this.moistureDeficit.hasValue()) {
      rows.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM, new HecDouble(this.moistureDeficit.getMax()), depthUnits(this.moistureDeficitUnits)));
      rows.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM_TIME, this.moistureDeficit.getMaxTime(), ""));
    }
    if (this.airTemperature.hasValue()) {
      // Only unit system 2 is labeled Celsius; any other value, including 1, reads as Fahrenheit.
      String degrees = this.airTemperatureUnits == 2 ? "DEG C" : "DEG F";
      rows.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM, new HecDouble(this.airTemperature.getMin()), degrees));
      rows.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM_TIME, this.airTemperature.getMinTime(), ""));
      rows.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM, new HecDouble(this.airTemperature.getMax()), degrees));
      rows.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM_TIME, this.airTemperature.getMaxTime(), ""));
    }
    return rows;
  }

  /** A flow of the given unit system (0 when not known) in the basin's unit system. */
  private double toBasinFlow(double value, int unitSystem)
  {
    int basinUnits = getBasin().getUnitSystem();
    // Only the 1-to-2 and 2-to-1 cases convert; 0, equal systems or any other code return the
    // value unchanged. Example: 100 CFS into a metric basin gives 100 × 0.028316846592 ≈ 2.832
    // M3/S.
    if (unitSystem == 1 && basinUnits == 2) {
      return value * CUBIC_METRES_PER_CUBIC_FOOT;
    } else if (unitSystem == 2 && basinUnits == 1) {
      return value / CUBIC_METRES_PER_CUBIC_FOOT;
    }
    return value;
  }

  /** Cubic metres in SI; otherwise cubic feet turned into acre-feet, as the base's volumes. */
  private static HecDouble volume(DiversionStatistics stats, boolean si)
  {
    HecDouble value = new HecDouble(stats.getVolume());
    if (!si) {
      // Example: 435,600 cubic feet divided by 43,560 square feet per acre is 10 AC-FT.
      value.divide(43560.0);
    }
    return value;
  }

  private static String depthUnits(int unitSystem)
  {
    // Any code other than 2, including the default 0 of a flow, is labeled inches.
    return unitSystem == 2 ? "MM" : "IN";
  }

  /** Missing values (NaN or the missing marker) add nothing to a total. */
  private static double valid(double value)
  {
    // Infinite and negative values pass through unchanged and count toward the totals.
    return Double.isNaN(value) || value == -3.4028234663852886E38 ? 0.0 : value;
  }
}
