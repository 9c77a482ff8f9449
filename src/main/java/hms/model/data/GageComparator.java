/*
 * Orders gages by DataSeriesModel.compareNames; compare casts both arguments, so non-gages throw
 * ClassCastException.
 */
package hms.model.data;

import java.util.Comparator;

public class GageComparator implements Comparator {

  public int compareGages(DataSeriesModel obj1, DataSeriesModel obj2) {
    return obj1.compareNames(obj2);
  }

  @Override
  public int compare (Object obj1, Object obj2) {
    return compareGages ((DataSeriesModel)obj1, (DataSeriesModel)obj2);
  }
}
