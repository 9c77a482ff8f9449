package hms.gui.hypothetical;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.SpatialPattern;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box used to display and select the spatial pattern shape.
 */
public class SpatialPatternCombo extends ComboBox<String> {

  /**
   * Create a spatial pattern drop down.
   */
  private SpatialPatternCombo() {
    // UNKNOWN is left out so it can never be chosen; the panel maps it to a real pattern for
    // display.
    String[] model = Arrays.stream(SpatialPattern.values())
        .filter(e -> !e.equals(SpatialPattern.UNKNOWN))
        .map(SpatialPattern::getDisplayName)
        .toArray(String[]::new);
    setModel(new DefaultComboBoxModel<>(model));
  }

  public static SpatialPatternCombo create() {
    return new SpatialPatternCombo();
  }

  public SpatialPattern getSelectedPattern() {
    String selection = getSelectedValue();
    // This relies on each pattern having a distinct display name, because the combo stores names,
    // not patterns.
    return SpatialPattern.fromDisplayName(selection);
  }
}
