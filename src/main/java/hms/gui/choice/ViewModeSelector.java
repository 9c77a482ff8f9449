/*
 * Lists each filter type's toString value in enum order as a plain string choice; nothing maps a
 * selected string back to a filter type.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.gui.FilterType;

public class ViewModeSelector extends JComboBox<String>
{
  public ViewModeSelector() {
    String[] vals = Arrays.stream(FilterType.values())
        .map(FilterType::toString)
        .toArray(String[]::new);
    setModel(new DefaultComboBoxModel<>(vals));
  }
}
