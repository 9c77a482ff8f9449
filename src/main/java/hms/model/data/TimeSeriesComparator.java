/*
 * Orders time series by the order index of their data-state kind, lower index first, with equal
 * indexes comparing as 0. Both arguments must be HmsTimeSeries.
 */
package hms.model.data;

import java.util.Comparator;

public class TimeSeriesComparator implements Comparator {
  public int compareSeries(HmsTimeSeries obj1, HmsTimeSeries obj2) {
    SeriesKind kind1 = obj1.getDataState().getKind();
    SeriesKind kind2 = obj2.getDataState().getKind();
    return kind1.getOrderIndex() - kind2.getOrderIndex();
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    return compareSeries((HmsTimeSeries)obj1, (HmsTimeSeries)obj2);
  }
}
