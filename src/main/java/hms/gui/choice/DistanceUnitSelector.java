/*
 * Lists the display strings of the length units and preselects kilometres under the metric unit
 * system and miles otherwise; the selected string is mapped back to a measurement unit.
 */
package hms.gui.choice;

import java.util.Vector;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.model.data.ProjectDataRegistry;
import hms.model.data.units.LengthUnit;

public class DistanceUnitSelector extends JComboBox<String> {

  public DistanceUnitSelector() {
    Vector<String> units = LengthUnit.getDisplayStrings();
    setModel(new DefaultComboBoxModel<String>(units));
    initDefaultUnit();
  }

  private void initDefaultUnit() {
    LengthUnit defaultUnit;
    // unit system 2 is metric
    if (ProjectDataRegistry.getSettings().getUnitSystem() == 2) {
      defaultUnit = LengthUnit.KILOMETERS;
    }
    else {
      defaultUnit = LengthUnit.MILES;
    }
    // A non-editable JComboBox selects the name only if an equal string is in the model; otherwise
    // the model's first display string stays selected.
    setSelectedItem(defaultUnit.getLocalizedName());
  }

  public Unit<Length> selectedUnit() {
    // The display string is turned back into a LengthUnit through fromDisplayString, and that
    // unit's measurement unit is returned.
    return LengthUnit.fromDisplayString(getSelectedItem().toString()).getUnit();
  }
}
