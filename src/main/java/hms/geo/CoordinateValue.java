package hms.geo;

import java.text.NumberFormat;

/**
 * Coordinate values are stored in degrees as floating-point values.
 *
 * <p>An array of three integer values can be obtained on demand. They are suitable for, for
 * example, display in a dialog box.
 *
 * <ul>
 *
 * <li>values are stored in degrees.
 *
 * <li>setDms(degrees, minutes, seconds) converts to degrees.
 *
 * <li>getDms() returns an array with elements representing degrees, minutes, and seconds.
 *
 * <li>newly created objects are invalid until set.
 *
 * </ul>
 */
public class CoordinateValue {
  /**
   * Holds the unset sentinel (-FLT_MAX) until a value is set.
   */
  private double degrees;
  private static final NumberFormat numberFormat = NumberFormat.getInstance();

  private DataSource2 owner;

  public CoordinateValue(DataSource2 ds) {
    // reset runs before owner is assigned, so construction never notifies the owner.
    this.reset();
    this.owner = ds;
  }

  public CoordinateValue(DataSource2 ds, CoordinateValue value) {
    if (value == null) reset();
    else setDegrees(value.getDegrees());

    this.owner = ds;
  }

  public void reset() {
    setDegrees(-3.4028234663852886E38);
  }

  public void clear() {
    reset();
  }

  /**
   * Copies all properties in <code>value</code> to this object.
   *
   * @param value The object that contains values to copy to this object.
   */
  public void copyFrom(CoordinateValue value) {
    setDegrees(value.getDegrees());
  }

  public void setValue(double value) {
    setDegrees(value);
  }

  public void setDegrees(double value) {
    // Changes smaller than the isNear tolerance are ignored and send no notification to the owner.
    if (this.isNear(value)) {
      // Don't change anything, it's close enough.
    } else {
      // Update the value.
      this.degrees = value;
      // Notify the owner.
      try {
        owner.execute();
      } catch (NullPointerException e) {
        // Nothing to do. This occurs when the owner is not set.
      }
    }
  }

  /**
   * Only minutes and seconds must be non-negative, because the sign comes from degrees. Returns 0
   * on success and -1 when rejected.
   */
  public int setDms(int degrees, int minutes, int seconds) {
    if (minutes < 0) {
      return -1;
    }
    if (seconds < 0) {
      return -1;
    }

    setDegrees(CoordinateValue.toDegrees(degrees, minutes, seconds));

    return 0;
  }

  /**
   * The value is packed as DDDMMSS, e.g. 1234530 gives 123°45'30" and -1234530 gives -123°45'30".
   */
  public int setDmsInteger(long integerDms) {
    int tenthous = 10000;
    int degrees = (int) integerDms / tenthous;

    int minutes = (int) Math.abs(integerDms - tenthous * degrees) / 100;

    int hundred = 100;
    int seconds = (int) Math.abs(integerDms - tenthous * degrees) - hundred * minutes;

    return this.setDms(degrees, minutes, seconds);
  }

  public double getDegrees() {
    return degrees;
  }

  public double getDecimalDegrees() {
    return getDegrees();
  }

  public double getValue() {
    return getDegrees();
  }

  public String getDegreesText() {
    long degrees = this.getDmsParts()[0];
    return numberFormat.format(degrees);
  }

  public String getMinutesText() {
    long minutes = this.getDmsParts()[1];
    return numberFormat.format(minutes);
  }

  public String getMinutes() {
    return getMinutesText();
  }

  public String getSeconds() {
    return getSecondsText();
  }

  public String getSecondsText() {
    long seconds = this.getDmsParts()[2];
    return numberFormat.format(seconds);
  }

  /**
   * Takes three integers to form an angle, and returns a double.
   *
   * @param d Degrees
   * @param m Minutes
   * @param s Seconds
   * @return Degrees, -FLT_MAX if an invalid value.
   */
  public static double toDegrees(int d, int m, int s) {
    if (d == Integer.MIN_VALUE || m == Integer.MIN_VALUE || s == Integer.MIN_VALUE) {
      return -3.4028234663852886E38;
    }

    // Overflow carries upward, e.g. (-10, 90, 30) becomes -11°30'30", which is -11.508333.
    if (s > 59) {
      m += s / 60;
      s = s % 60;
    }
    if (m > 59) {
      int extraDegrees = m / 60;
      m = m % 60;

      // Keep the direction (+/-) when adding degrees.
      if (d < 0) {
        d -= extraDegrees;
      } else {
        d += extraDegrees;
      }
    }

    // Keep the direction (+/-) for the minutes and seconds.
    double angle;
    // The sign comes only from d, so when d is zero the result is never negative.
    if (d < 0) {
      angle = d - (m / (double) 60) - (s / (double) 3600);
    } else {
      angle = d + (m / (double) 60) + (s / (double) 3600);
    }

    return angle;
  }

  public double getRadians() {
    // The unset sentinel is passed through unconverted.
    if (degrees == -3.4028234663852886E38) {
      return -3.4028234663852886E38;
    }

    return Math.PI * degrees / 180.0;
  }

  public int[] getDmsParts() {
    int degParts;
    if (degrees < 0) {
      // Degrees are truncated toward zero, and minutes and seconds stay non-negative, e.g. -10.5
      // gives {-10, 30, 0}.
      degParts = (int) Math.ceil(degrees);
    } else {
      degParts = (int) Math.floor(degrees);
    }

    double mod = Math.abs(degrees - degParts);
    int minParts = (int) (mod * 60);

    double degMod = mod - (minParts / 60.0);
    int secParts = (int) Math.round(degMod * 3600);

    // Rounding can produce 60 seconds, which is carried into the minutes.
    if (secParts > 59) {
      minParts += secParts / 60;
      secParts %= 60;
    }

    if (minParts > 59) {
      int extraDegrees = minParts / 60;
      minParts %= 60;
      if (degParts < 0) {
        degParts -= extraDegrees;
      } else {
        degParts += extraDegrees;
      }
    }
    return new int[] {degParts, minParts, secParts};
  }

  public boolean isValid() {
    return isSet();
  }

  public boolean isSet() {
    boolean result = true;

    if (degrees == -3.4028234663852886E38) {
      result = false;
    }

    // A value of exactly zero also counts as unset.
    if (degrees == 0.0) {
      result = false;
    }

    return result;
  }

  public boolean isNear(double value) {
    // About a tenth of an arc second.
    double sensitivity = 2.78e-05;
    // The tolerance is 0.1/3600 degrees, and the comparison is strict.
    if (Math.abs(this.degrees - value) < sensitivity) {
      return true;
    } else {
      return false;
    }
  }
}
