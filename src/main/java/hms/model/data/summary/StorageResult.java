/*
 * Adds reservoir storage and pool elevation statistics to the base summary, plus observed pool
 * elevation ones when the reservoir's route element has observed pool elevations. setStorage and
 * setStage bring in per-step values, converting them from the computed metric units when the basin
 * is not metric. addStorage and addPoolElevation record values as given, and observed elevations
 * arrive as whole arrays. computeSeries clears the storage and pool trackers on non-initial
 * passes. summarize labels every row by the basin's unit system and scales metric storage by 1000.
 */
package hms.model.data.summary;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.Reservoir;

import java.util.List;

public class StorageResult
  extends BasinSeriesSet
{
  private ExtremeTracker storageStatistics;
  private MinMaxStatistics poolStatistics;
  /**
   * Stays null when the route element has no observed pool elevation, so addObservedPoolElevations
   * and addObservedPoolCount must be called only for such reservoirs; summarize checks for null.
   */
  private MinMaxStatistics observedPoolStatistics;
  
  public StorageResult(Reservoir reservoir, HecTime start, int interval)
  {
    super(reservoir, start, interval);
    
    this.storageStatistics = new ExtremeTracker(start, interval);
    this.poolStatistics = new MinMaxStatistics(start, interval);
    // The observed-pool tracker is created only when the route element reports observed pool
    // elevations.
    if (reservoir.getRouteElement().hasObservedPoolElevation()) {
      this.observedPoolStatistics = new MinMaxStatistics(start, interval);
    }
  }
  
  @Override
  public void computeSeries(boolean initial)
  {
    super.computeSeries(initial);
    // Only non-initial passes clear the trackers, and only after the base series is computed.
    if (!initial)
    {
      this.storageStatistics.reset();
      this.poolStatistics.reset();
    }
  }
  
  @Override
  public List<StatisticMeasure> summarize()
  {
    List list = super.summarize();
    // Storage rows wait until the tracker reports itself defined; the pool groups below use
    // hasValue instead.
    if ((this.storageStatistics != null) && (this.storageStatistics.isDefined())) {
      // Unit system 2 reports metric units
      if (getBasin().getUnitSystem() == 2)
      {
        HecDouble minimum = new HecDouble(this.storageStatistics.getMinimum());
        // Metric storage is held in 1000 M3, as setStorage records it, so 2.5 becomes 2500 M3.
        minimum.multiply(1000.0D);
        list.add(new StatisticMeasure(StatisticType.STORAGE_MINIMUM, minimum, "M3"));
        
        list.add(new StatisticMeasure(StatisticType.STORAGE_MINIMUM_TIME, this.storageStatistics.getMinimumTime(), ""));
        
        HecDouble maximum = new HecDouble(this.storageStatistics.getMaximum());
        maximum.multiply(1000.0D);
        list.add(new StatisticMeasure(StatisticType.STORAGE_MAXIMUM, maximum, "M3"));
        
        list.add(new StatisticMeasure(StatisticType.STORAGE_MAXIMUM_TIME, this.storageStatistics.getMaximumTime(), ""));

      }
      else
      {
        // U.S. storage is already in acre-feet, converted by setStorage, so it is reported
        // unchanged.
        list.add(new StatisticMeasure(StatisticType.STORAGE_MINIMUM, new HecDouble(this.storageStatistics.getMinimum()), "AC-FT"));
        
        list.add(new StatisticMeasure(StatisticType.STORAGE_MINIMUM_TIME, this.storageStatistics.getMinimumTime(), ""));
        list.add(new StatisticMeasure(StatisticType.STORAGE_MAXIMUM, new HecDouble(this.storageStatistics.getMaximum()), "AC-FT"));
        
        list.add(new StatisticMeasure(StatisticType.STORAGE_MAXIMUM_TIME, this.storageStatistics.getMaximumTime(), ""));
      }
    }
    // The pool tracker exists from construction, and rows appear once it holds both a minimum and
    // a maximum.
    if ((this.poolStatistics != null) && (this.poolStatistics.hasValue())) {
      if (getBasin().getUnitSystem() == 2)
      {
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MINIMUM, new HecDouble(this.poolStatistics.getMin()), "M"));
        
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MINIMUM_TIME, this.poolStatistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MAXIMUM, new HecDouble(this.poolStatistics.getMax()), "M"));
        
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MAXIMUM_TIME, this.poolStatistics.getMaxTime(), ""));

      }
      else
      {
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MINIMUM, new HecDouble(this.poolStatistics.getMin()), "FT"));
        
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MINIMUM_TIME, this.poolStatistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MAXIMUM, new HecDouble(this.poolStatistics
          .getMax()), "FT"));
        
        list.add(new StatisticMeasure(StatisticType.POOL_ELEVATION_MAXIMUM_TIME, this.poolStatistics.getMaxTime(), ""));
      }
    }
    // The null test covers reservoirs built without observed pool elevations.
    if ((this.observedPoolStatistics != null) && (this.observedPoolStatistics.hasValue())) {
      if (getBasin().getUnitSystem() == 2)
      {
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM, new HecDouble(this.observedPoolStatistics.getMin()), "M"));
        
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM_TIME, this.observedPoolStatistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM, new HecDouble(this.observedPoolStatistics.getMax()), "M"));
        
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME, this.observedPoolStatistics.getMaxTime(), ""));

      }
      else
      {
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM, new HecDouble(this.observedPoolStatistics.getMin()), "FT"));
        
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MINIMUM_TIME, this.observedPoolStatistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM, new HecDouble(this.observedPoolStatistics
          .getMax()), "FT"));
        
        list.add(new StatisticMeasure(StatisticType.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME, this.observedPoolStatistics
          .getMaxTime(), ""));
      }
    }
    return list;
  }
  
  public void addStorage(double value)
  {
    // Records the value as given; computed metric storage should come through setStorage so U.S.
    // basins get the conversion.
    this.storageStatistics.addValue(value);
  }
  
  public void addPoolElevation(double value)
  {
    this.poolStatistics.addValue(value);
  }

  /**
   * The step's storage, under the name the reservoir records it by (see addStorage): computed in
   * 1000 M3, kept in the basin's units as the rows label it (AC-FT in a U.S. basin).
   */
  public void setStorage(double value)
  {
    // Metric basins take the value as is; other basins multiply it by the factor HecDataConversion
    // gives for this pair of unit codes.
    addStorage(getBasin().getUnitSystem() == 2 ? value : value * HecDataConversion.conversionFactor(122, 222));
  }

  /** The step's pool elevation, as setStorage: computed in M, kept in FT in a U.S. basin. */
  public void setStage(double value)
  {
    // Same choice as setStorage, with the factor for the elevation unit codes.
    addPoolElevation(getBasin().getUnitSystem() == 2 ? value : value * HecDataConversion.conversionFactor(100, 200));
  }
  
  public void addObservedPoolElevations(double[] values)
  {
    // The clone lets convertDoubleUnits work in place without altering the caller's array.
    values = values.clone();
    // Read in M as the pool elevation is computed, kept in FT in a U.S. basin as setStage does.
    if (getBasin().getUnitSystem() != 2) {
      HecDataConversion.convertDoubleUnits(values, values.length, 100, 200);
    }
    this.observedPoolStatistics.addValues(values);
  }
  
  public void addStorageCount(int count)
  {
    // Passes the count straight to the storage tracker's offset.
    this.storageStatistics.setOffset(count);
  }
  
  public void addPoolCount(int count)
  {
    this.poolStatistics.setOffset(count);
  }
  
  public void addObservedPoolCount(int count)
  {
    this.observedPoolStatistics.setOffset(count);
  }
}
