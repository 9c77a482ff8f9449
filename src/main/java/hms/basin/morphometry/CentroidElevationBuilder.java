/*
 * Collects the grid definition, elevation array, geometry and unit name for CentroidElevation
 * through chained setters. build performs no checks, so every value that getCentroidPoint reads
 * must be set first.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class CentroidElevationBuilder {

  /**
   * The fields are package-private so the CentroidElevation constructor can read them directly.
   */
  GridDefinition gridDefinition;

  float[] elevation;

  Geometry geometry;

  String unitName;

  public CentroidElevationBuilder setGridDefinition(GridDefinition gridDefinition) {
    this.gridDefinition = gridDefinition;
    return this;
  }

  public CentroidElevationBuilder setElevation(float[] elevation) {
    this.elevation = elevation;
    return this;
  }

  public CentroidElevationBuilder setGeometry(Geometry geometry) {
    this.geometry = geometry;
    return this;
  }

  public CentroidElevationBuilder setUnitName(String unitName) {
    this.unitName = unitName;
    return this;
  }

  public CentroidElevation build() {
    return new CentroidElevation(this);
  }
}
