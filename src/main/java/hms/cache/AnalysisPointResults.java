package hms.cache;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Results for one analysis point: time series and statistic entries in insertion order. The name
 * is fixed at construction and is the key DataFiles matches on.
 */
public class AnalysisPointResults {
   /**
    * The name of this point.
    */
   private final String name;
   /**
    * Time series results.
    */
   private final List<TimeSeriesEntry> timeSeries;
   /**
    * Statistics (time series) results.
    */
   private final List<StatisticEntry> statistics;

   AnalysisPointResults(hms.model.ensemble.AnalysisPoint point) {
      name = point.getName();

      timeSeries = new ArrayList<>();
      statistics = new ArrayList<>();
   }

   /**
    * This method returns the name of this point.
    *
    * @return The name of this point.
    */
   public String getName() {
      return name;
   }

   /**
    * This method returns a list of all the time series represented by this
    * analysis point.
    *
    * @return The list of time series which belong to this point.
    */
   public List<TimeSeriesEntry> getTimeSeries() {
      // Returns the live list. Changes made through it show up in the next save.
      return timeSeries;
   }

   protected void addTimeSeries(TimeSeriesEntry series) {
      getTimeSeries().add(series);
   }

   /**
    * This method returns a list of all the statistics (usually time series) represented by this
    * analysis point.
    *
    * @return The list of statistics which belong to this point.
    */
   public List<StatisticEntry> getStatistics() {
      return statistics;
   }

   protected void addStatistic(StatisticEntry stat) {
      getStatistics().add(stat);
   }

   /**
    * Writes all time series before all statistics. Each entry skips itself when incomplete, so a
    * point element may end up empty.
    */
   protected void writeXml(Element parent) {
      List<TimeSeriesEntry> tsList = getTimeSeries();
      List<StatisticEntry> sList = getStatistics();

      for (TimeSeriesEntry ts : tsList) {
         ts.writeXml(parent);
      }
      for (StatisticEntry s : sList) {
         s.writeXml(parent);
      }
   }
}
