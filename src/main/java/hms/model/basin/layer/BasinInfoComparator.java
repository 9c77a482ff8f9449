/*
 * Orders break points by name through BasinInfo.compareByName, so sorting with it matches
 * BasinInfo's natural order.
 */
package hms.model.basin.layer;

import java.util.Comparator;

public class BasinInfoComparator implements Comparator {

  public int compareBreakPoints(BasinInfo a, BasinInfo b) {

    return a.compareByName(b);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareBreakPoints((BasinInfo) o1, (BasinInfo) o2);
  }

}
