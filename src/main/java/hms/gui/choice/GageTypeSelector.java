/*
 * Offers a fixed list of sixteen gage types, each shown as its display name followed by a
 * localized suffix, and converts between a GageType and that label. Turning a label back into a
 * type rebuilds each candidate label and compares them, so any label that matches none of the
 * sixteen yields UNKNOWN.
 */
package hms.gui.choice;

import java.util.List;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.gage.GageType;

public class GageTypeSelector extends ComboBox<String> {
  /**
   * Appended to every label, so the labels never equal the plain display names alone.
   */
  private static final String suffix = Messages.getText("GageType_DisplayStringSuffix");

  public GageTypeSelector() {
    super();
    setItems(gageTypeLabels());
  }

  public GageType getGageType() {
    String value = getSelectedValue();
    return gageTypeForLabel(value);
  }

  public void setGageType(GageType gageType) {
    selectItem(labelFor(gageType));
  }

  private static List<String> gageTypeLabels() {
    return allGageTypes().stream().map(GageTypeSelector::labelFor).toList();
  }

  private static String labelFor(GageType type) {
    return type.getDisplayName() + suffix;
  }

  private static GageType gageTypeForLabel(String label) {
    // Linear search over the sixteen types; a null label equals no built label and so also gives
    // UNKNOWN.
    return allGageTypes().stream().filter(t -> labelFor(t).equals(label)).findAny().orElse(GageType.UNKNOWN);
  }

  private static List<GageType> allGageTypes() {
    // Sets both which types the box offers and their order; UnitsSelector's table and switch cover
    // these same sixteen types.
    return List.of(GageType.PRECIP_GAGE
      , GageType.FLOW_GAGE
      , GageType.STAGE_GAGE
      , GageType.TEMPERATURE_GAGE
      , GageType.RADIATION
      , GageType.WINDSPEED
      , GageType.AIR_PRESSURE
      , GageType.HUMIDITY
      , GageType.ALTITUDE
      , GageType.CROP_COEFFICIENT
      , GageType.SWE_GAGE
      , GageType.SEDIMENT_LOAD
      , GageType.CONCENTRATION
      , GageType.PERCENT
      , GageType.ET_GAGE
      , GageType.SUNSHINE_HOURS);
  }
}
