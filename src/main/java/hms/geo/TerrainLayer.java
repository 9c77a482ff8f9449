/*
 * Lists the terrain layer kinds, each with an internal name that toString returns in place of the
 * constant name, such as SinkFill for SINK_FILL.
 */
package hms.geo;

public enum TerrainLayer {
  TERRAIN("Terrain"),
  RECONDITIONED_TERRAIN("ReconditionedTerrain"),
  SINK_FILL("SinkFill"),
  SINK_LOCATIONS("SinkLocations"),
  FLOW_DIRECTION("FlowDirection"),
  FLOW_ACCUMULATION("FlowAccumulation"),
  STREAMS("Streams"),
  /** Unspecified layer type.*/
  UNSPECIFIED("Unknown"),
  ;

  private String _internalName;

  TerrainLayer (String name) {
    _internalName = name;
  }

  @Override
  public String toString() {
    return _internalName;
  }
}
