package hms.model.met.interpolation;

import hms.Strings;

import java.util.Objects;

/**
 * Equality and ordering use only the mean of width and height plus the projection, so different
 * cell shapes with the same mean are one key.
 */
class GridResolution implements Comparable {

  private final double cellWidth;
  private final double cellHeight;
  private final String projection;

  GridResolution(final double cellWidth, final double cellHeight, final String projection) {
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.projection = projection;
  }

  final String getProjection() {
    return projection;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    final GridResolution gridKey = (GridResolution) other;
    return Double.compare(gridKey.midpoint(), midpoint()) == 0
        && Strings.sameProjection(gridKey.projection, this.projection);
  }

  @Override
  public int hashCode() {
    return Objects.hash(midpoint(), projection);
  }

  private double midpoint() {
    return (cellWidth + cellHeight) / 2.0;
  }

  /**
   * Orders grid keys by their mean cell size. If the sizes are equal but the keys are not, the keys are ordered by
   * their projection names in reverse order.
   *
   * @param comparandKey grid key to compare to this object. Not null.
   * @return An integer representing the order of the two grid keys.
   */
  public int compareKey(final GridResolution comparandKey) {
    int comparison;
    comparison = Double.compare(midpoint(), comparandKey.midpoint());
    // The projection names are compared in reverse order, comparand against this, so they break
    // ties only between keys whose sizes match but whose projections differ.
    if (comparison == 0 && !comparandKey.equals(this)) {
      comparison = comparandKey.projection.compareTo(projection);
    }
    return comparison;
  }

  public double getCellWidth() {
    return cellWidth;
  }

  public double getCellHeight() {
    return cellHeight;
  }

  @Override
  public int compareTo(Object o) {
    return compareKey((GridResolution) o);
  }
}
