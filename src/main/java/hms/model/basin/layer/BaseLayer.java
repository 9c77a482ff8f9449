/*
 * Represents one basin map layer identified by its name, where seven fixed names map to raster
 * paths in the basin's GIS store and to TerrainLayer types, and any other name maps to an empty
 * path and UNSPECIFIED. Each layer also has a display properties XML file, created lazily as a
 * TimestampedFile named after the raster file; a default colour ramp is written there the first
 * time the file is asked for and is found missing. Project records set the name, visibility and
 * file, writeSummary writes them back, and equality and hashing use the name alone. setShown and
 * notifyOwnerRemoved report to the owning BasinLayers, so both need the layer to be attached.
 */
package hms.model.basin.layer;

import hms.geo.TerrainLayer;
import hms.map.color.ColorPaletteBuilder;
import hms.map.color.RasterDisplayProperties;
import hms.model.basin.BasinGisStore;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A terrain-derived raster layer of a basin, identified by its name.
 */
public class BaseLayer implements ElementGroup, Named {

  private static final Logger LOGGER = Logger.getLogger(BaseLayer.class.getName());

  private BasinLayers owner;
  private String name;
  private boolean shown;
  /**
   * Created on the first getKind call, or taken from the records by readEntries when they name a
   * file.
   */
  private TimestampedFile dataFile;

  /**
   * An untitled layer starts with an empty name and hidden; the titled constructor shows it.
   */
  public BaseLayer(BasinLayers owner) {

    this.owner = owner;
    this.name = "";
    this.shown = false;
  }

  public BaseLayer(BasinLayers owner, String title) {

    this(owner);

    this.name = title;
    this.shown = true;
  }

  /**
   * Only the name and visibility are carried over; dataFile stays null, so the copy derives its
   * file again on its first getKind.
   */
  public BaseLayer(BasinLayers owner, BaseLayer other) {

    this.owner = owner;
    this.name = other.getName6();
    this.shown = other.isShown();

  }

  @Override
  public ElementGroup copyFor(BasinLayers owner) {
    return new BaseLayer(owner, this);
  }

  @Override
  public void detach() {
    this.owner = null;
  }

  private BasinLayers getOwner() {
    return this.owner;
  }

  /**
   * Layers are equal when their names are equal, which matches hashCode using the name's hash.
   */
  @Override
  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }

    try {
      if (!(obj instanceof BaseLayer)) {
        return false;
      }
      BaseLayer base = (BaseLayer) obj;

      if (getName6().equals(base.getName6())) {
        return true;
      }
      return false;
    } catch (NullPointerException expnData) {
      LOGGER.log(Level.SEVERE, expnData, expnData::getMessage);

    }
    return false;
  }

  @Override
  public int hashCode() {

    return getName6().hashCode();
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Override
  public String getDisplayName() {
    // An empty or null name gives an empty display name.
    String displayName = "";

    if (this.name != null && this.name.length() > 0) {
      displayName = this.name;

    }

    return displayName;
  }

  public String getName6() {
    return this.name;
  }

  @Override
  public String getRasterName() {

    // A detached layer, with its owner cleared by detach, has no raster path.
    if (this.owner == null) {      
      return "";
    }

    BasinGisStore gis = this.owner.getBasin().getMapProperties();

    String rasterName = "";

    // Each of the seven names maps to its own path, for example "Sink Fill" to the store's sink
    // fill path; any other name leaves the empty string.
    switch (this.name) {

      case "Terrain":
        rasterName = gis.getTerrainFilePath();
        break;

      case "Reconditioned Terrain":
        rasterName = gis.getReconditionedFilePath();
        break;

      case "Sink Fill":
        rasterName = gis.getSinkFillFilePath();
        break;

      case "Sink Locations":
        rasterName = gis.getSinkLocationsFilePath();
        break;

      case "Flow Direction":
        rasterName = gis.getFlowDirectionFilePath();
        break;

      case "Flow Accumulation":
        rasterName = gis.getFlowAccumulationFilePath();
        break;

      case "Identified Streams":
        rasterName = gis.getStreamsFilePath();
        break;

    }

    return rasterName;
  }

  @Override
  public TerrainLayer getLayerType() {

    TerrainLayer layerType = TerrainLayer.UNSPECIFIED;

    // Uses the same seven names as getRasterName; any other name stays UNSPECIFIED, which makes
    // isTerrainBased false.
    switch (this.name) {

      case "Terrain":
        layerType = TerrainLayer.TERRAIN;
        break;

      case "Reconditioned Terrain":
        layerType = TerrainLayer.RECONDITIONED_TERRAIN;
        break;

      case "Sink Fill":
        layerType = TerrainLayer.SINK_FILL;
        break;

      case "Sink Locations":
        layerType = TerrainLayer.SINK_LOCATIONS;
        break;

      case "Flow Direction":
        layerType = TerrainLayer.FLOW_DIRECTION;
        break;

      case "Flow Accumulation":
        layerType = TerrainLayer.FLOW_ACCUMULATION;
        break;

      case "Identified Streams":
        layerType = TerrainLayer.STREAMS;
        break;
    }

    return layerType;
  }

  public void notifyOwnerRemoved() {
    getOwner().notifyLayerStateChanged(this);
  }

  public boolean isTerrainLayer() {

    // True only for the three elevation grids, the same three that defaultProperties gives the
    // hillshaded elevation ramp.
    if (this.name.equals("Terrain")) {
      return true;
    }

    if (this.name.equals("Reconditioned Terrain")) {
      return true;
    }

    if (this.name.equals("Sink Fill")) {
      return true;
    }

    return false;
  }

  @Override
  public void setShown(boolean shown) {

    // The owner is notified only on an actual change, so setting the same value twice fires one
    // notification.
    if (this.shown == shown) {
      return;
    }

    this.shown = shown;
    getOwner().notifyLayerLoaded(this);
  }

  @Override
  public boolean isShown() {
    return this.shown;
  }

  @Override
  public boolean isFlowLayer() {
    return false;
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  /** The path the map layers form edits: the layer's display properties file (see getKind). */
  @Override
  public String getPath() {
    return getKind();
  }

  /**
   * Returns the path of the layer's display properties file, writing a default one when the file
   * does not exist.
   */
  @Override
  public String getKind() {

    // The file is derived from the raster's file name without its extension; for a raster path
    // ending in "dem.tif" it is built from "dem" and "xml".
    if (this.dataFile == null) {
      String stripped = FileUtil.stripExtension(FileUtil.getFileName(getRasterName()));
      this.dataFile = new TimestampedFile(stripped, "xml");
    }

    try {
      String path = this.dataFile.getFilePath();

      // A missing file gets a default ramp, so callers get a path to a written file whenever a
      // non-empty default ramp exists; a null path is returned as it is.
      if (path != null && !Files.exists(Paths.get(path))) {
        saveDefaultRamp();
      }
      return path;
    } catch (NullPointerException exProject) {
      LOGGER.log(Level.SEVERE, exProject, exProject::getMessage);
    }

    return "";
  }

  @Override
  public String getName() {
    // Clearing the cached file makes getKind derive it again from the current raster name.
    this.dataFile = null;
    return getKind();
  }

  @Override
  public boolean isDerived() {
    return false;
  }

  @Override
  public boolean hasLegend() {
    return true;
  }

  @Override
  public int getLayerOrder() {
    return 0;
  }

  @Override
  public boolean isRasterOnly() {
    return false;
  }

  @Override
  public void readEntries(List<ParsedLine> entries, String version, String oldRoot) {

    final int size = entries.size();

    for (int i = 0; i < size; ++i) {

      ParsedLine parsed = entries.get(i);
      if (parsed.used) {
        continue;
      }

      // Only this layer's own keys are marked used, and the loop does not stop at EndLayer, so it
      // scans the whole list.
      if (parsed.key.compareToIgnoreCase("BaseLayer") == 0) {
        parsed.used = true;
        continue;
      }

      if (parsed.key.compareToIgnoreCase("Name") == 0) {
        if (parsed.value != null && parsed.value.length() > 0) {
          // An empty value leaves the current name unchanged.
          this.name = parsed.value;
        }

        parsed.used = true;
        continue;
      }

      if (parsed.key.compareToIgnoreCase("ColorPaletteName") == 0) {
        // ColorPaletteName and DrawHillshade are consumed but their values are not stored.
        parsed.used = true;
        continue;
      }

      if (parsed.key.compareToIgnoreCase("DrawHillshade") == 0) {
        parsed.used = true;
        continue;
      }

      if (parsed.key.compareToIgnoreCase("LayerShown") == 0) {
        if (parsed.value != null && parsed.value.length() > 0) {
          // "no" in any case hides the layer, any other non-empty value shows it, and an empty
          // value leaves it unchanged; for example "No" hides it and "yes" shows it.
          if (parsed.value.compareToIgnoreCase("no") == 0) {
            this.shown = false;
          } else {
            this.shown = true;
          }
        }

        parsed.used = true;
        continue;
      }

      if (parsed.key.compareToIgnoreCase("EndLayer") == 0) {
        parsed.used = true;
      }
    }

    // The same records are then given to a new TimestampedFile, which is kept only if it found a
    // file name; otherwise the current file stays.
    TimestampedFile dataFile = new TimestampedFile();

    dataFile.readEntries(entries, version, oldRoot);
    if (dataFile.hasFileName()) {
      this.dataFile = dataFile;
    }

  }

  @Override
  public void writeSummary(PrintWriter writer) {

    writer.println("     Base Layer:");

    // The name, visibility and file are written only for a named layer; the header and end lines
    // are always written.
    if (this.name != null && this.name.length() > 0) {

      writer.println("          Name: " + this.name);

      if (this.shown) {
        writer.println("          Layer shown: Yes");
      } else {
        writer.println("          Layer shown: No");
      }

      if (this.dataFile != null) {
        this.dataFile.writeSummary(writer);
      }
    }

    writer.println("     End Layer:");

  }

  /**
   * This creates a default ramp XML file for the layer based on its name.
   */
  private void saveDefaultRamp() {
    String path = this.dataFile.getFilePath();

    RasterDisplayProperties properties = defaultProperties(this);
    // No file is written when the default ramp is empty, so getKind checks again on its next call.
    if (properties.getColorRamp().isEmpty()) {
      return;
    }

    properties.save(path);
  }

  /**
   * Returns default raster properties for the specified layer.
   *
   * @param layer The base layer.
   * @return The default display properties for the layer.
   */
  public static RasterDisplayProperties defaultProperties(BaseLayer layer) {
    boolean isHillShaded = false;
    String name, scale;
    // The three elevation grids share a linear, hillshaded elevation ramp; every other known name
    // has its own ramp and scale, and an unknown name gets an empty ramp name with a linear scale.
    switch (layer.getName6()) {
      case "Terrain":
      case "Reconditioned Terrain":
      case "Sink Fill":
        name = "Elevation Swiss";
        scale = "Linear";
        isHillShaded = true;
        break;

      case "Sink Locations":
        name = "Default Sink Locations Ramp";
        scale = "Default Sink Locations Scale";
        break;

      case "Flow Direction":
        name = "Default Flow Direction Ramp";
        scale = "Default Flow Direction Scale";
        break;

      case "Flow Accumulation":
        name = "Default Flow Accumulation Ramp";
        scale = "Default Flow Accumulation Scale";
        break;

      case "Identified Streams":
        name = "Default Identified Streams Ramp";
        scale = "Default Identified Streams Scale";
        break;

      default:
        name = "";
        scale = "Linear";
        break;
    }

    RasterDisplayProperties dp = ColorPaletteBuilder.fromColorScale(name, scale);
    // The scale becomes the method only for non-linear scales; for example "Flow Direction" gets
    // "Default Flow Direction Scale", while "Terrain" keeps the palette's own method.
    if (!scale.equals("Linear")) {
      dp.setMethod(scale);
    }
    dp.setHillShaded(isHillShaded);
    return dp;
  }

}
