/*
 * Computes the elongation ratio of a subbasin from the area of its polygon and the length of its
 * longest flowpath.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.AbstractUnit;

public class ElongationRatioCalculator {

  private final Geometry subbasin;
  private final LongestFlowpath longestFlowpath;

  ElongationRatioCalculator(ElongationRatioCalculatorBuilder builder) {

    subbasin = builder.subbasin;
    longestFlowpath = builder.longestFlowpath;
  }

  public static ElongationRatioCalculatorBuilder builder() {
    return new ElongationRatioCalculatorBuilder();
  }

  public ElongationRatio computeRatio() {
    double basinArea = subbasin.getArea();
    double longestFlowpathLength = longestFlowpath.computeLength().getValue();

    // The ratio is the diameter of a circle with the basin's area, 2 * sqrt(A / pi), divided by
    // the flowpath length. Example: an area of 1,000,000 and a length of 2,000 give about 0.564.
    // An empty flowpath's NaN length gives NaN.
    double value =
        Math.pow(basinArea, 0.5)
            / longestFlowpathLength
            * (2 / Math.pow(Math.PI, 0.5));
    return ElongationRatio.of(value, AbstractUnit.ONE);
  }
}
