/*
 * Wraps the line that runs from the outlet to the point nearest the basin centroid, as built by
 * CentroidalFlowpathCalculator, and derives its length and slope. Both results use the unit named
 * by unitName, resolved through Strings.toLengthUnit, and an empty line yields NaN instead of a
 * number.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;

public class CentroidalFlowpath {

  private final Geometry geometry;
  private final String unitName;

  CentroidalFlowpath(CentroidalFlowpathBuilder builder) {
    geometry = builder.geometry;
    unitName = builder.unitName;
  }

  public static CentroidalFlowpathBuilder builder() {
    return new CentroidalFlowpathBuilder();
  }

  public Geometry getGeometry() {
    return geometry;
  }

  public CentroidalFlowpathLength computeLength() {
    Unit<Length> horizontalUnit = Strings.toLengthUnit(unitName);
    if (geometry.isEmpty()) {
      return CentroidalFlowpathLength.of(Double.NaN, horizontalUnit);
    } else {
      return CentroidalFlowpathLength.of(geometry.getLength(), horizontalUnit);
    }
  }

  public CentroidalFlowpathSlope computeSlope() {
    Unit<Length> horizontalUnit = Strings.toLengthUnit(unitName);
    // Dividing the horizontal length unit by itself gives a dimensionless unit tied to the same
    // horizontal unit.
    Unit<Dimensionless> dimensionless =
        horizontalUnit.divide(horizontalUnit).asType(Dimensionless.class);

    if (geometry.isEmpty()) {
      return CentroidalFlowpathSlope.of(Double.NaN, dimensionless);
    } else {
      Coordinate[] coordinates = geometry.getCoordinates();
      Coordinate first = coordinates[0];
      Coordinate last = coordinates[coordinates.length - 1];
      // The slope is the absolute Z difference between the two end vertices over the full 2D line
      // length; intermediate vertices only affect the length. Example: end elevations 100 and 120
      // over a length of 400 give 0.05.
      final double slope = Math.abs(last.getZ() - first.getZ()) / geometry.getLength();
      return CentroidalFlowpathSlope.of(slope, dimensionless);
    }
  }
}
