/*
 * Orders BasinSettings by elevation, lowest first; the raw compare casts both arguments, so
 * anything else throws ClassCastException.
 */
package hms.model.basin.snow;

import java.util.Comparator;

class SnowBandComparator implements Comparator {
  public int compareByElevation(BasinSettings o1, BasinSettings o2) {
    return Double.compare(o1.getElevation().getDouble(), o2.getElevation().getDouble());
  }
  @Override
  public int compare(Object o1, Object o2) {
    return compareByElevation((BasinSettings)o1, (BasinSettings) o2);
  }
}
