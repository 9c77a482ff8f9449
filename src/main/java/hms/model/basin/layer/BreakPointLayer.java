/*
 * Represents the single map layer of basin break points: every instance equals every other, its
 * file is the basin's GIS storage path joined with the name from DataUtil.getToGisSqlite, and its
 * points are copies taken from the basin's spatial properties. Only visibility is read from and
 * written to project records. It is not editable, has no legend, counts as derived and is ordered
 * after base layers.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.model.data.DataUtil;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a layer of break points.
 */
public class BreakPointLayer implements ElementGroup {

  private static Logger LOGGER = Logger.getLogger(BreakPointLayer.class.getName());

  private BasinLayers owner;
  private boolean shown;

  /**
   * Constructor.
   */
  public BreakPointLayer(BasinLayers owner) {
    this.owner = owner;
    // Shown by default, unlike an untitled BaseLayer.
    this.shown = true;
  }

  public BreakPointLayer(BasinLayers owner, BreakPointLayer other) {

    this.owner = owner;
    this.shown = other.isShown();
  }

  @Override
  public ElementGroup copyFor(BasinLayers owner) {
    return new BreakPointLayer(owner, this);
  }

  @Override
  public void detach() {
    this.owner = null;
  }

  private BasinLayers owner() {
    return this.owner;
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }

    // Any two break point layers are equal, so a list searched with equals finds at most one
    // distinct entry of this kind.
    if (obj instanceof BreakPointLayer) {
      return true;
    }

    return false;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Override
  public String getDisplayName() {
    return "Break Points";
  }

  @Override
  @JsonIgnore
  public String getRasterName() {
    // Goes through the owner, so the layer must still be attached; detach clears the owner.
    return FileUtil.joinPath(this.owner.getBasin().getMapProperties().getStorageFilePath(), 
            DataUtil.getToGisSqlite());
  }

  @Override
  public void setShown(boolean shown) {

    // The owner is notified only when visibility actually changes.
    if (this.shown == shown) {
      return;
    }

    this.shown = shown;
    owner().notifyLayerLoaded(this);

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
    return false;
  }

  @Override
  public String getKind() {
    return "";
  }

  @Override
  public boolean isDerived() {
    return true;
  }

  @Override
  public boolean hasLegend() {
    return false;
  }

  @Override
  public int getLayerOrder() {
    // Order 1 places this after base layers, which report 0; getGeometryType returns the same
    // number by default.
    return 1;
  }

  @Override
  public boolean isRasterOnly() {
    return false;
  }

  @JsonIgnore
  public List<BasinInfo> getBreakPoints() {
    // Returns copies, so changes to the list do not reach the basin's break points.
    return owner().getBasin().getSpatialProperties().copyBreakPoints();
  }

  @Override
  public void readEntries(List<ParsedLine> entries, String version, String oldRoot) {

    final int size = entries.size();

    for (int i = 0; i < size; ++i) {

      ParsedLine parsed = entries.get(i);
      if (parsed.used) {
        continue;
      }

      if (parsed.key.compareToIgnoreCase("BreakpointLayer") == 0) {
        parsed.used = true;
        continue;
      }

      // Same rule as BaseLayer: "no" in any case hides the layer, any other non-empty value shows
      // it, and an empty value leaves it unchanged.
      if (parsed.key.compareToIgnoreCase("LayerShown") == 0) {
        if (parsed.value != null && parsed.value.length() > 0) {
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
  }

  @Override
  public void writeSummary(PrintWriter writer) {

    writer.println("     Breakpoint Layer:");

    if (this.shown) {
      writer.println("          Layer shown: Yes");
    } else {
      writer.println("          Layer shown: No");
    }

    writer.println("     End Layer:");
  }

}
