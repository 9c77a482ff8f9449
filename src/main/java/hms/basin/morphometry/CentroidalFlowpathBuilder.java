/*
 * Chained setters collect the geometry and unit name for CentroidalFlowpath. build applies no
 * checks, so a missing geometry only fails when length or slope is computed.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

public class CentroidalFlowpathBuilder {

  Geometry geometry;
  String unitName;

  public CentroidalFlowpathBuilder setGeometry(Geometry geometry) {
    this.geometry = geometry;
    return this;
  }

  public CentroidalFlowpathBuilder setUnitName(String unitName) {
    this.unitName = unitName;
    return this;
  }

  public CentroidalFlowpath build() {
    return new CentroidalFlowpath(this);
  }
}
