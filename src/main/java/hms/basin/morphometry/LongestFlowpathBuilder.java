/*
 * Chained setters collect a geometry and a unit name for LongestFlowpath; geometry and projection
 * are aliases that set the same two fields. build checks neither, and the LongestFlowpath
 * constructor reads the geometry at once, so a null geometry fails on build.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

public class LongestFlowpathBuilder {

  Geometry geometry;

  String unitName;

  public LongestFlowpathBuilder setGeometry(Geometry geometry) {
    this.geometry = geometry;
    return this;
  }

  public LongestFlowpathBuilder setUnitName(String unitName) {
    this.unitName = unitName;
    return this;
  }

  public LongestFlowpathBuilder geometry(Geometry geometry) {
    return setGeometry(geometry);
  }

  public LongestFlowpathBuilder projection(String projection) {
    return setUnitName(projection);
  }

  public LongestFlowpath build() {
    return new LongestFlowpath(this);
  }
}
