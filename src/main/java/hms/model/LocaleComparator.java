package hms.model;

import hms.model.data.DataUtil;

import java.util.Comparator;
import java.util.Locale;

/**
 * A class for ordering locales by their display names.
 */
public class LocaleComparator implements Comparator {
	
  /**
   * Compare two locales based on their display names.
   * @param a First locale to compare.
   * @param b Second locale to compare.
   * @return Comparison.
   */
  public int compareDisplayNames(Locale a, Locale b) {
    // Orders by display name in the default locale, so the sort order changes with the program's
    // locale.
    return DataUtil.getStringComparator().compare(a.getDisplayName(), b.getDisplayName());
  }

  /**
   * Compare two locales.
   * @param a First locale to compare.
   * @param b Second locale to compare
   */
  @Override
  public int compare(Object a, Object b) {
    // Raw Comparator; passing anything but a Locale throws ClassCastException.
    return compareDisplayNames((Locale)a, (Locale)b);
  }
}
