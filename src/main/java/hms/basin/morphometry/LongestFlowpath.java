/*
 * Holds a flowpath line with the unit name of its coordinates and records, at construction, which
 * end is the outlet. computeLength and computeSlope measure the line as it stands. orientToOutlet
 * reverses the stored geometry in place so its first vertex is the outlet, and
 * CentroidalFlowpathCalculator relies on that order. The geometry is therefore mutable and shared
 * by every holder of this object.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;

public class LongestFlowpath {

  /**
   * This field is not final because orientToOutlet may replace it with its reverse.
   */
  private Geometry geometry;

  private final Coordinate outlet;

  private final String unitName;

  LongestFlowpath(LongestFlowpathBuilder builder) {
    this.geometry = builder.geometry;
    this.unitName = builder.unitName;
    // The outlet is the endpoint with the lower Z. Equal Z values, or NaN Z values as on 2D lines,
    // make the comparison false, so the last point is chosen. The line needs at least one
    // coordinate, or this lookup throws.
    Coordinate[] geometryCoordinates = geometry.getCoordinates();
    Coordinate first = geometryCoordinates[0];
    Coordinate last = geometryCoordinates[geometryCoordinates.length - 1];
    if (first.getZ() < last.getZ()) {
      this.outlet = first;
    } else {
      this.outlet = last;
    }
  }

  public static LongestFlowpathBuilder builder() {
    return new LongestFlowpathBuilder();
  }

  public Geometry getGeometry() {
    return geometry;
  }

  public String getUnitName() {
    return unitName;
  }

  public LongestFlowpathLengthAttribute computeLength() {
    Unit<Length> horizontalUnit = Strings.toLengthUnit(unitName);
    if (geometry.isEmpty()) {
      return LongestFlowpathLengthAttribute.of(Double.NaN, horizontalUnit);
    } else {
      return LongestFlowpathLengthAttribute.of(geometry.getLength(), horizontalUnit);
    }
  }

  public LongestFlowpathSlopeAttribute computeSlope() {
    Unit<Length> horizontalUnit = Strings.toLengthUnit(unitName);
    Unit<Dimensionless> dimensionless =
        horizontalUnit.divide(horizontalUnit).asType(Dimensionless.class);

    if (geometry.isEmpty()) {
      return LongestFlowpathSlopeAttribute.of(Double.NaN, dimensionless);
    } else {
      Coordinate[] coordinates = geometry.getCoordinates();
      Coordinate first = coordinates[0];
      Coordinate last = coordinates[coordinates.length - 1];
      // The slope is the absolute end-to-end Z difference over the 2D length. Example: Z values of
      // 50 and 80 over a length of 600 give 0.05.
      final double slope = Math.abs(last.getZ() - first.getZ()) / geometry.getLength();
      return LongestFlowpathSlopeAttribute.of(slope, dimensionless);
    }
  }

  public LongestFlowpath orientToOutlet() {
    Coordinate[] coordinates = geometry.getCoordinates();
    Coordinate first = coordinates[0];
    Coordinate last = coordinates[coordinates.length - 1];

    // Endpoints are compared on X and Y only, with a tolerance of 1e-6. If the outlet is the last
    // vertex the line is reversed; if it matches neither end, an IllegalStateException is thrown.
    if (last.equals2D(outlet, 0.000001)) {
      geometry = geometry.reverse();
    } else if (!first.equals2D(outlet, 0.000001)) {
      throw new IllegalStateException("Neither first or last point equal to outlet.");
    }

    // This returns the same object, not a copy, so every other reference to it sees the reoriented
    // geometry.
    return this;
  }
}
