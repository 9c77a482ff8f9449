/*
 * Collects diversion flows for one diversion element and appends their statistics to the base
 * summary. Each step comes in through addValue, which records only on non-initial passes;
 * computeSeries clears the tracker at the start of those same passes. The unit system reaches the
 * tracker through addCount or setUnitSystem, which store it as the tracker's offset. summarize
 * then adds the minimum and maximum flow with their times, the volume, a depth over the basin area
 * when that area is known and positive, and the average. Rows get metric labels when the offset is
 * 2 and U.S. labels otherwise.
 */
package hms.model.data.summary;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.Diversion;
import hms.model.basin.BasinElement2;

import java.util.List;

public class DiversionResult
  extends BasinSeriesSet
{
  private DiversionStatistics statistics;
  
  public DiversionResult(Diversion diversion, HecTime start, int interval)
  {
    super(diversion, start, interval);
    
    this.statistics = new DiversionStatistics(start, interval);
  }
  
  @Override
  public void computeSeries(boolean initial)
  {
    super.computeSeries(initial);
    // Clearing happens after the base computation and only on non-initial passes, the same passes
    // on which addValue records.
    if (!initial) {
      this.statistics.reset();
    }
  }
  
  @Override
  public List<StatisticMeasure> summarize()
  {
    List list = super.summarize();
    BasinElement2 basin = getBasin();
    // The rows need a minimum, maximum and average from at least one accepted value; until then
    // nothing is added.
    if ((this.statistics != null) && (this.statistics.hasValue())) {
      // Unit system 2 reports metric units
      if (this.statistics.getOffset() == 2)
      {
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MINIMUM, new HecDouble(this.statistics.getMin()), "M3/S"));
        
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MINIMUM_TIME, this.statistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM, new HecDouble(this.statistics.getMax()), "M3/S"));
        
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM_TIME, this.statistics.getMaxTime(), ""));
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_VOLUME, new HecDouble(this.statistics.getVolume()), "M3"));
        if ((basin.getArea().isDefined()) && (basin.getArea().isGreaterThan(0.0D)))
        {
          HecDouble depth = new HecDouble(this.statistics.getVolume());
          
          // Cubic metres over square kilometres, divided by 1000, is millimetres: 500,000 M3 over
          // 5 km2 gives 100 MM.
          depth.divide(basin.getArea().getSquareKilometers().value());
          
          depth.divide(1000.0D);
          
          list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_DEPTH, depth, "MM"));
        }
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_AVERAGE, new HecDouble(this.statistics.getAverage()), "M3/S"));

      }
      else
      {
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MINIMUM, new HecDouble(this.statistics.getMin()), "CFS"));
        
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MINIMUM_TIME, this.statistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM, new HecDouble(this.statistics.getMax()), "CFS"));
        
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_MAXIMUM_TIME, this.statistics.getMaxTime(), ""));
        HecDouble volume = new HecDouble(this.statistics.getVolume());
        
        // Dividing by 43560 square feet per acre turns cubic feet into acre-feet.
        volume.divide(43560.0D);
        
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_VOLUME, volume, "AC-FT"));
        if ((basin.getArea().isDefined()) && (basin.getArea().isGreaterThan(0.0D)))
        {
          HecDouble depth = new HecDouble(this.statistics.getVolume());
          
          // Uses the raw cubic-foot volume again; times 12 over the area in square feet gives
          // inches, so one square mile covered with 27,878,400 cubic feet is 12 IN.
          depth.multiply(12.0D);
          
          depth.divide(basin.getArea().getSquareMiles().value() * 5280.0D * 5280.0D);
          
          list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_DEPTH, depth, "IN"));
        }
        list.add(new StatisticMeasure(StatisticType.DIVERSIONFLOW_AVERAGE, new HecDouble(this.statistics.getAverage()), "CFS"));
      }
    }
    return list;
  }
  
  public void addValue(double value, boolean initial)
  {
    // Values from an initial pass are dropped, so the statistics cover only passes whose start
    // clears them in computeSeries.
    if (!initial) {
      this.statistics.addValue(value);
    }
  }
  
  public void addCount(int count)
  {
    // The count lands in the tracker's offset, which summarize compares with 2 to choose metric
    // units; setUnitSystem relies on this path.
    this.statistics.setOffset(count);
  }

  /** The unit system summarize reports in (kept where addCount keeps it). */
  public void setUnitSystem(int unitSystem)
  {
    addCount(unitSystem);
  }
}
