/*
 * Defines the contract a basin map layer meets: display name, visibility, file paths, type,
 * ordering, reading and writing of records, copying to another owner, and detaching. Several
 * members have defaults derived from others: isTerrainBased from getLayerType, getLayerName from
 * the display name, getPath from the raster name, and getGeometryType from the layer order. Most
 * getters carry JsonIgnore, so Jackson serialization skips them.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.geo.TerrainLayer;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public interface ElementGroup {

  @JsonIgnore
  String getDisplayName();

  /**
   * isShown and getLayerType carry no JsonIgnore, so Jackson can include visibility and layer
   * type.
   */
  boolean isShown();

  void setShown(boolean shown);

  @JsonIgnore
  boolean isFlowLayer();

  @JsonIgnore
  boolean isEditable();

  @JsonIgnore
  String getKind();

  @JsonIgnore
  String getRasterName();

  default TerrainLayer getLayerType() {
    return TerrainLayer.UNSPECIFIED;
  }

  /** True for a layer made from the terrain (terrain, its derived grids and streams). */
  @JsonIgnore
  default boolean isTerrainBased() {
    // For example, BreakPointLayer keeps the UNSPECIFIED default and is not terrain-based, while a
    // BaseLayer named "Terrain" is.
    return getLayerType() != TerrainLayer.UNSPECIFIED;
  }

  @JsonIgnore
  boolean isDerived();

  @JsonIgnore
  boolean hasLegend();

  @JsonIgnore
  int getLayerOrder();

  @JsonIgnore
  boolean isRasterOnly();

  void writeSummary(PrintWriter out);

  void readEntries(List<ParsedLine> entries, String version, String oldRoot);

  ElementGroup copyFor(BasinLayers owner);

  void detach();

  @JsonIgnore
  default String getLayerName() {
    return getDisplayName();
  }

  /** The file a map layer reads; see getRasterName. */
  @JsonIgnore
  default String getPath() {
    // BaseLayer overrides this to return its display properties file rather than its raster.
    return getRasterName();
  }

  @JsonIgnore
  default int getGeometryType() {
    return getLayerOrder();
  }

}
