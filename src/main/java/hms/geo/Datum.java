package hms.geo;

import hms.Messages;

/**
 * A datum is a set of reference points on the earth's surface against which position measurements
 * are made.
 *
 * <p>If you add a new Datum, you must add an entry to the Messages properties file for the display
 * string.
 *
 * <p>String keys should follow the format: Datum_<name_of_datum>
 */
public enum Datum {
  /**
   * UNKNOWN is the value fromDisplayName returns when nothing matches.
   */
  NAD83("Nad83", "Datum_Nad83", 1),
  WGS84("Wgs84", "Datum_Wgs84", 2),
  UNKNOWN("Unknown", "", -1);

  private String _internalName;
  private String _displayStringKey;
  private int _orderIndex;

  /**
   * Constructor to create a datum.
   *
   * @param internalName Internal name, returned by toString.
   * @param stringKey Key to use for getting the display name.
   * @param orderIndex Ordering index of the datum.
   */
  Datum(String internalName, String stringKey, int orderIndex) {
    _internalName = internalName;
    _displayStringKey = stringKey;
    _orderIndex = orderIndex;
  }

  /**
   * Returns the display name for this datum. The display name is retrieved from the Messages class.
   *
   * @return Display name for this datum.
   */
  public String getDisplayName() {
    return Messages.getText(_displayStringKey);
  }

  /**
   * Returns the datum that matches the given display name.
   *
   * @param displayName Display name of the datum to retrieve.
   * @return Datum that matches the given display name.
   */
  public static Datum fromDisplayName(String displayName) {
    // Matching is case-insensitive against the localized display names, so the result depends on
    // the current message texts. If no name matches, UNKNOWN is returned.
    Datum[] datums = values();
    for (int i = 0; i < datums.length; ++i) {
      if (datums[i].getDisplayName().equalsIgnoreCase(displayName)) {
        return datums[i];
      }
    }
    return UNKNOWN;
  }

  @Override
  public String toString() {
    return _internalName;
  }
}
