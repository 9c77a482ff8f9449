/*
 * Chained setters collect the longest flowpath and the centroid geometry used by
 * CentroidalFlowpathCalculator. build adds no checks, so both must be set before computeFlowpath,
 * and the flowpath object passed in is later reoriented in place.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

public class CentroidalFlowpathCalculatorBuilder {

  LongestFlowpath longestFlowpath;
  Geometry centroid;

  public CentroidalFlowpathCalculatorBuilder setLongestFlowpath(LongestFlowpath longestFlowpath) {
    this.longestFlowpath = longestFlowpath;
    return this;
  }

  public CentroidalFlowpathCalculatorBuilder setCentroid(Geometry centroid) {
    this.centroid = centroid;
    return this;
  }

  public CentroidalFlowpathCalculator build() {
    return new CentroidalFlowpathCalculator(this);
  }
}
