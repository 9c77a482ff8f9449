/*
 * Adds channel-loss rows to the base summary of a basin series set, taken from a
 * DiversionStatistics holder created with the series start and interval. computeSeries clears the
 * holder on every pass that is not initial. summarize reads the holder's minimum, maximum, their
 * times, volume and average, and adds a depth row when the basin area is known and positive. The
 * holder's offset picks the units: 2 gives metric labels, and any other value gives U.S. ones,
 * with the volume turned from cubic feet into acre-feet.
 */
package hms.model.data.summary;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinModel;
import hms.model.basin.BasinElement2;

import java.util.List;

public class ChannelLossResult
  extends BasinSeriesSet
{
  private DiversionStatistics statistics;
  
  public ChannelLossResult(BasinModel basinModel, HecTime start, int interval)
  {
    super(basinModel, start, interval);
    
    this.statistics = new DiversionStatistics(start, interval);
  }
  
  @Override
  public void computeSeries(boolean initial)
  {
    super.computeSeries(initial);
    // The base series is computed first; the statistics are cleared only on non-initial passes, so
    // an initial pass leaves what was gathered in place.
    if (!initial) {
      this.statistics.reset();
    }
  }
  
  @Override
  public List<StatisticMeasure> summarize()
  {
    List list = super.summarize();
    BasinElement2 basin = getBasin();
    // Rows are added only once the holder has a minimum, maximum and average, so no row carries
    // NaN or the sentinel the getters return when empty.
    if ((this.statistics != null) && (this.statistics.hasValue())) {
      // Unit system 2 reports metric units
      if (this.statistics.getOffset() == 2)
      {
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MINIMUM, new HecDouble(this.statistics.getMin()), "M3/S"));
        
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MINIMUM_TIME, this.statistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MAXIMUM, new HecDouble(this.statistics.getMax()), "M3/S"));
        
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MAXIMUM_TIME, this.statistics.getMaxTime(), ""));
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_VOLUME, new HecDouble(this.statistics.getVolume()), "M3"));
        // The area test keeps the depth division from running on an undefined or zero area;
        // without it the depth row is simply left out.
        if ((basin.getArea().isDefined()) && (basin.getArea().isGreaterThan(0.0D)))
        {
          HecDouble depth = new HecDouble(this.statistics.getVolume());
          
          // Cubic metres divided by square kilometres and then by 1000 gives millimetres:
          // 1,000,000 M3 over 10 km2 is 100 MM.
          depth.divide(basin.getArea().getSquareKilometers().value());
          
          depth.divide(1000.0D);
          
          list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_DEPTH, depth, "MM"));
        }
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_AVERAGE, new HecDouble(this.statistics.getAverage()), "M3/S"));

      }
      else
      {
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MINIMUM, new HecDouble(this.statistics.getMin()), "CFS"));
        
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MINIMUM_TIME, this.statistics.getMinTime(), ""));
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MAXIMUM, new HecDouble(this.statistics.getMax()), "CFS"));
        
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_MAXIMUM_TIME, this.statistics.getMaxTime(), ""));
        HecDouble volume = new HecDouble(this.statistics.getVolume());
        
        // Dividing by 43560 square feet per acre turns cubic feet into acre-feet: 435,600 cubic
        // feet is 10 AC-FT.
        volume.divide(43560.0D);
        
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_VOLUME, volume, "AC-FT"));
        if ((basin.getArea().isDefined()) && (basin.getArea().isGreaterThan(0.0D)))
        {
          HecDouble depth = new HecDouble(this.statistics.getVolume());
          
          // Starts again from the raw cubic-foot volume, not the acre-foot figure; cubic feet
          // times 12 over the area in square feet gives inches, so 27,878,400 cubic feet over 1
          // square mile (27,878,400 square feet) is 12 IN.
          depth.multiply(12.0D);
          
          depth.divide(basin.getArea().getSquareMiles().value() * 5280.0D * 5280.0D);
          
          list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_DEPTH, depth, "IN"));
        }
        list.add(new StatisticMeasure(StatisticType.CHANNELLOSS_AVERAGE, new HecDouble(this.statistics.getAverage()), "CFS"));
      }
    }
    return list;
  }
}
