/*
 * Answers queries about one Monte Carlo element's stored results by looking up the element's data
 * group, by its name, in its analysis's result set. Each query repeats that lookup, so results
 * always reflect the current result set. The list methods collect the type of every time-series or
 * statistic record in the group. The value methods scan for the first record of a requested type:
 * a statistic is read as paired data from its DSS file, while a time series comes back set up with
 * its file, pathname, the run's time window and, when known, its interval.
 */
package hms.cache;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticDescriptor;
import hms.model.data.summary.StatisticType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.util.IntervalParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class MonteCarloResults.
 */
public class MonteCarloResults {
  
  /** The element ref. */
  private Element2 elementRef = null;

  /**
   * Instantiates a new monte carlo results.
   *
   * @param e the e
   */
  public MonteCarloResults(Element2 e) {
    elementRef = e;
  }

  /**
   * Gets the statistics.
   *
   * @return the statistics
   */
  public List<StatisticType> getStatistics() {
    List<StatisticType> types = new ArrayList<>();

    DataGroup group = elementRef.getAnalysis().getResultSet().getGroup(elementRef.getName());
    // No group for the element means nothing was recorded, so an empty list is returned rather
    // than null.
    if (group == null) return types;

    Iterator<StatisticRecord> iter = group.getStatistics().iterator();
    while (iter.hasNext()) {
      StatisticRecord record = (StatisticRecord) iter.next();
      types.add(record.getStatistic());
    }

    return types;
  }

  /** The time-series types written for this element by the analysis. */
  public List<SeriesType> getAnalysisResults() {
    return getTimeSeriesTypes();
  }

  /** The frequency statistics written for this element by the analysis. */
  public List<StatisticType> getFrequencyResults() {
    return getStatistics();
  }

  /**
   * Gets the statistic value.
   *
   * @param type the type
   * @return the statistic value
   */
  public StatisticDescriptor getStatisticValue(StatisticType type) {
    DataGroup group = elementRef.getAnalysis().getResultSet().getGroup(elementRef.getName());

    StatisticRecord record = null;
    PairedDataContainer pdc = null;
    Iterator<StatisticRecord> iter = group.getStatistics().iterator();
    while (iter.hasNext()) {
      record = (StatisticRecord) iter.next();
      // Only the first record whose statistic equals the type is read; the break below stops the
      // scan.
      if (!record.getStatistic().equals(type)) continue;
      pdc = new PairedDataContainer();
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(record.getDssFileName(), true);
      pd.setPathname(record.getDssPathname());
      pd.read(pdc);
      break;
    }

    StatisticDescriptor descriptor = new StatisticDescriptor();
    // The descriptor is filled only when exactly one curve was read; when no record matched or the
    // record holds several curves, it comes back empty.
    if (pdc != null && pdc.numberCurves == 1) {
      descriptor.setName(group.getName());
      descriptor.setType(type);
      descriptor.setUnits(pdc.yunits);
      descriptor.setValues(pdc.yOrdinates[0]);
    }
    return descriptor;
  }

  /**
   * Gets the time series types.
   *
   * @return the time series types
   */
  public List<SeriesType> getTimeSeriesTypes() {
    List<SeriesType> types = new ArrayList<>();

    DataGroup group = elementRef.getAnalysis().getResultSet().getGroup(elementRef.getName());
    if (group == null) return types;

    Iterator<TimeSeriesRecord> iter = group.getParameters().iterator();
    while (iter.hasNext()) {
      TimeSeriesRecord record = (TimeSeriesRecord) iter.next();
      types.add(record.getTimeSeriesType());
    }

    return types;
  }

  /**
   * Gets the time series.
   *
   * @param type the type
   * @return the time series
   */
  public HmsTimeSeries getTimeSeries(SeriesType type) {
    MonteCarloAnalysis run = elementRef.getAnalysis();
    DataGroup group = run.getResultSet().getGroup(elementRef.getName());

    TimeSeriesRecord value = null;
    Iterator<TimeSeriesRecord> iter = group.getParameters().iterator();
    while (iter.hasNext()) {
      value = (TimeSeriesRecord) iter.next();
      SeriesType stype = value.getTimeSeriesType();
      if (stype.equals(type)) {
        break;
      }
      // Clearing value on every miss makes it null after a full scan without a match, so the
      // caller gets null rather than the last record scanned.
      value = null;
    }
    if (value == null) return null;

    HmsTimeSeries series = new HmsTimeSeries();
    series.setDSSFileName(value.getDssFileName());
    series.setPathname(value.getDssPathname());
    series.setStartTime(run.getStartTime());
    series.setEndTime(run.getEndTime());

    // The interval is looked up by the series B part and a type built from the record's kind
    // alone.
    String intrv = run.getIntervalTable().getIntervalName(series.bPart(), SeriesType.create(value.getTimeSeriesType().getType()));
    // An interval is set only when the table names one other than "Unknown"; otherwise the series
    // keeps its default interval.
    if (intrv != null && !"Unknown".equals(intrv)) {
      series.setInterval(IntervalParser.nameToInterval(intrv));
    }
    return series;
  }
}
