/*
 * Chained setters collect the subbasin polygon and the longest flowpath. build throws
 * IllegalArgumentException when either is null, so computeRatio can use both without checks.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

public class ElongationRatioCalculatorBuilder {

  Geometry subbasin;

  LongestFlowpath longestFlowpath;

  public ElongationRatioCalculatorBuilder setSubbasin(Geometry subbasin) {
    this.subbasin = subbasin;
    return this;
  }

  public ElongationRatioCalculatorBuilder setLongestFlowpath(LongestFlowpath longestFlowpath) {
    this.longestFlowpath = longestFlowpath;
    return this;
  }

  public ElongationRatioCalculator build() {
    if (subbasin == null) {
      throw new IllegalArgumentException("SubbasinGeometry is required");
    }

    if (longestFlowpath == null) {
      throw new IllegalArgumentException("LongestFlowpath is required");
    }

    return new ElongationRatioCalculator(this);
  }
}
