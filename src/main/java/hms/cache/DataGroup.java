package hms.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import hms.model.montecarlo.Element2;

/**
 * The Class DataGroup.
 */
public class DataGroup {
  
  /** The name. */
  private final String name;
  
  /** The parameter vector. */
  private final List<TimeSeriesRecord> parameters;
  
  /** The statistic vector. */
  private final List<StatisticRecord> statistics;

  /**
   * Instantiates a new data group.
   *
   * @param e the e
   */
  protected DataGroup(Element2 e) {
    // The group takes its name from the element, which is how MonteCarloResults finds it again by
    // element name.
    name = e.getName();
    parameters = new ArrayList<>();
    statistics = new ArrayList<>();
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the parameters.
   *
   * @return the parameters
   */
  public List<TimeSeriesRecord> getParameters() {
    // Returns the live list, so adding through it is the same as calling addParameter.
    return parameters;
  }

  /**
   * Adds a time series record to this object.
   *
   * @param record the record
   */
  protected void addParameter(TimeSeriesRecord record) {
    getParameters().add(record);
  }

  /**
   * Gets the statistics.
   *
   * @return the statistics
   */
  public List<StatisticRecord> getStatistics() {
    return statistics;
  }

  /**
   * Adds a statistic record to this object.
   *
   * @param record the record
   */
  protected void addStatistic(StatisticRecord record) {
    getStatistics().add(record);
  }

  /**
   * Writes all time series and statistics of this group.
   *
   * @param root the root element sent by reference
   */
  protected void writeXml(Element root) {
    // write all time series to xml document
    Iterator<TimeSeriesRecord> iter;
    // All time series are written before any statistic, and that is their order in the document.
    // Records with nothing to write add nothing.
    iter = getParameters().iterator();
    while (iter.hasNext()) {
      TimeSeriesRecord record = iter.next();
      record.writeXml(root);
    }

    // write all statistics to xml document
    Iterator<StatisticRecord> iter2;
    iter2 = getStatistics().iterator();
    while (iter2.hasNext()) {
      StatisticRecord record = iter2.next();
      record.writeXml(root);
    }
  }
}
