/*
 * Holds one basin element's grid indices, elevation, x and y components and slope, and derives the
 * vector magnitude from the two components; copy and clone share the same indices array.
 */
package hms.geo;

import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.util.Objects;

public class ErrorTable implements Cloneable {

  private final BasinInfo element;
  private final int[] indices;
  private final double elevation;
  private final double dx, dy;
  private final double slope;

  ErrorTable(
          final BasinInfo elem,
          final int[] indices,
          final double elevation,
          final double dx,
          final double dy,
          final double slope) {
    this.element = elem;
    this.indices = indices;
    this.elevation = elevation;
    this.dx = dx;
    this.dy = dy;
    this.slope = slope;
  }

  public static ErrorTable empty() {
    // A placeholder row with an empty element name, no indices and all values zero, which
    // ElementRecordMap returns for elements it lacks.
    return new ErrorTable(BasinLookup.of(""), new int[0], 0, 0, 0, 0);
  }

  public BasinInfo getElement() {
    return element;
  }

  public int[] getIndices() {
    return indices;
  }

  public double getElevation() {
    return elevation;
  }

  public double getDx() {
    return dx;
  }

  public double getDy() {
    return dy;
  }

  public double getMagnitude() {
    // The Euclidean length of (dx, dy); dx 3 and dy 4 give 5.
    return Math.sqrt(Math.pow(getDy(), 2) + Math.pow(getDx(), 2));
  }

  public double getSlope() {
    return slope;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ErrorTable that = (ErrorTable) o;
    // Indices are left out of equality and hashing, so rows that differ only in indices compare
    // equal; Double.compare makes NaN equal to NaN.
    return Double.compare(that.elevation, elevation) == 0 && Double.compare(that.dx, dx) == 0
            && Double.compare(that.dy, dy) == 0 && Double.compare(that.slope, slope) == 0 && element.equals(that.element);
  }

  @Override
  public int hashCode() {
    return Objects.hash(element, elevation, dx, dy, slope);
  }

  public ErrorTable copy() {
    return new ErrorTable(element, indices, elevation, dx, dy, slope);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
