/*
 * Defines a fixed set of meteorologic method kinds as shared constants, each identified only by an
 * int index taken from a static counter in declaration order. Equality and hashing use just that
 * index, so any instance built through the public constructor with the same index counts as the
 * same kind. toString maps each known kind to a display name through that same index comparison.
 */
package hms.model.met;

public class MetComponentType
{
  /**
   * Each constant initializer below reads and increments this counter, and they run top to bottom
   * when the class loads, so FREQUENCY_PRECIPITATION gets 0, STANDARD_PROJECT_STORM gets 1 and
   * GRIDDED_HYBRID_SNOW gets 30.
   */
  private static int ordinalCounter = 0;

  /**
   * Inserting or reordering a constant shifts the index of every constant after it, which changes
   * how those constants compare and hash; UNSPECIFIED, for instance, is 28 because 28 constants
   * come before it.
   */
  public static final MetComponentType FREQUENCY_PRECIPITATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType STANDARD_PROJECT_STORM = new MetComponentType(ordinalCounter++);
  public static final MetComponentType WEIGHTED_GAGES = new MetComponentType(ordinalCounter++);
  public static final MetComponentType INVERSE_DISTANCE = new MetComponentType(ordinalCounter++);
  public static final MetComponentType SPECIFIED_AVERAGE = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_SUBBASIN = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNDEFINED_PRECIPITATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNKNOWN_PRECIPITATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType SCS_STORM = new MetComponentType(ordinalCounter++);
  public static final MetComponentType MONTHLY_EVAPORATION_ZONE = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNKNOWN_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType ENERGY_BUDGET_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_ENERGY_BUDGET_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNDEFINED_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType TEMPERATURE_INDEX_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_TEMPERATURE_INDEX_SNOW = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNKNOWN_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNDEFINED_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType MONTHLY_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType PENMAN_MONTEITH_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_PENMAN_MONTEITH_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType HARGREAVES_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_HARGREAVES_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType HAMON_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType GRIDDED_HAMON_EVAPOTRANSPIRATION = new MetComponentType(ordinalCounter++);
  public static final MetComponentType UNDEFINED_SNOW_MODEL = new MetComponentType(ordinalCounter++);
  /**
   * MetComponent2.getCategory returns this constant by default, and toString gives it the generic
   * default text.
   */
  public static final MetComponentType UNSPECIFIED = new MetComponentType(ordinalCounter++);
  public static final MetComponentType ANNUAL_ET = new MetComponentType(ordinalCounter++);
  /**
   * This is the last constant, with index 30; a constant added after it takes 31 and shifts no
   * existing index.
   */
  public static final MetComponentType GRIDDED_HYBRID_SNOW = new MetComponentType(ordinalCounter++);

  /**
   * The sole identity of a kind; equals and hashCode read nothing else.
   */
  private int index;

  /**
   * Creates a new <code>MetComponentType</code>.
   *
   * @param index
   *          this components index.
   */
  public MetComponentType(final int index)
  {
    // There is no range check: any int, whether negative or above 30, is accepted, and one that
    // matches a constant's index makes an object equal to that constant.
    this.index = index;
  }

  /**
   * Compares this type with another object to determine if they are equals. The
   * index is used when comparing theses objects.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }

    try {
      // An argument that is not a MetComponentType throws ClassCastException on this cast and
      // falls back to Object.equals, which tests identity and so returns false here.
      MetComponentType other = (MetComponentType) obj;
      if (index != other.index) {
        return false;
      }
    }
    catch (ClassCastException cex) {
      return super.equals(obj);
    }

    return true;
  }

  /**
   * Returns a hash code consistent with equals, based only on the index.
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Equal types share an index, so returning it keeps hashCode consistent with equals, and the
    // constants get distinct hashes 0 through 30.
    return index;
  }

  /**
   * Returns the string representation of this class.
   *
   * @return the string representation of this class.
   */
  @Override
  public String toString()
  {
    // Kinds with no branch below keep this default text: UNDEFINED_PRECIPITATION, UNDEFINED_SNOW,
    // UNDEFINED_EVAPOTRANSPIRATION, UNDEFINED_SNOW_MODEL, UNSPECIFIED, ANNUAL_ET and
    // GRIDDED_HYBRID_SNOW.
    String name = new String("Unspecified Meteorologic Component");

    // Each test calls the constant's equals with this object, so only the index matters; new
    // MetComponentType(3), for example, matches INVERSE_DISTANCE and yields its name. The branches
    // are exclusive and are not in declaration order, and the first match wins.
    if (FREQUENCY_PRECIPITATION.equals(this)) {
      name = new String("Frequency-Based Precipitation");
    }
    else if (GRIDDED_SUBBASIN.equals(this)) {
      name = new String("Gridded Subbasin Precipitation");
    }
    else if (INVERSE_DISTANCE.equals(this)) {
      name = new String("Inverse Distance Precipitation");
    }
    else if (MONTHLY_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Monthly Evapotranspiration");
    }
    else if (MONTHLY_EVAPORATION_ZONE.equals(this)) {
      name = new String("Monthly Evaporation Zone");
    }
    else if (PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Priestley Taylor Evapotranspiration");
    }
    else if (GRIDDED_PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Gridded Priestley Taylor Evapotranspiration");
    }
    else if (PENMAN_MONTEITH_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Penman Monteith Evapotranspiration");
    }
    else if (GRIDDED_PENMAN_MONTEITH_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Gridded Penman Monteith Evapotranspiration");
    }
    else if (HARGREAVES_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Hargreaves Evapotranspiration");
    }
    else if (GRIDDED_HARGREAVES_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Gridded Hargreaves Evapotranspiration");
    }
    else if (HAMON_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Hamon Evapotranspiration");
    }
    else if (GRIDDED_HAMON_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Gridded Hamon Evapotranspiration");
    }
    else if (SCS_STORM.equals(this)) {
      name = new String("SCS Storm Precipitation");
    }
    else if (SPECIFIED_AVERAGE.equals(this)) {
      name = new String("Specified Average Precipitation");
    }
    else if (STANDARD_PROJECT_STORM.equals(this)) {
      name = new String("Standard Project Storm Precipitation");
    }
    else if (ENERGY_BUDGET_SNOW.equals(this)) {
      name = new String("Energy Budget Snow");
    }
    else if (GRIDDED_ENERGY_BUDGET_SNOW.equals(this)) {
      name = new String("Gridded Energy Budget Snow");
    }
    else if (TEMPERATURE_INDEX_SNOW.equals(this)) {
      name = new String("Temperature Index Snow");
    }
    else if (GRIDDED_TEMPERATURE_INDEX_SNOW.equals(this)) {
      name = new String("Gridded Temperature Index Snow");
    }
    else if (UNKNOWN_EVAPOTRANSPIRATION.equals(this)) {
      name = new String("Unknown Evapotranspiration");
    }
    else if (UNKNOWN_PRECIPITATION.equals(this)) {
      name = new String("Unknown Precipitation");
    }
    else if (UNKNOWN_SNOW.equals(this)) {
      name = new String("Unknown Snow");
    }
    else if (WEIGHTED_GAGES.equals(this)) {
      name = new String("Weighted Gages Precipitation");
    }

    // Each call builds a new String, so two results compare equal by equals but not by ==.
    return name;
  }
}
