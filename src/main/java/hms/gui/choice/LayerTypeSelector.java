/*
 * Lists the display string of each north arrow type in enum order; nothing maps a selected string
 * back to a type.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.map.layer.NorthArrowType;

public class LayerTypeSelector extends JComboBox<String>
{
  public LayerTypeSelector() {
    String[] vals = Arrays.stream(NorthArrowType.values())
      .map(NorthArrowType::getDisplayString)
      .toArray(String[]::new);
    setModel(new DefaultComboBoxModel<>(vals));
  }
}
