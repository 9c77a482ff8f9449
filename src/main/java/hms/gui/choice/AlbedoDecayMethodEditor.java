/*
 * Offers every albedo decay method except UNDEFINED as a list of labels in enum order, and turns
 * the selected label back into a method.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.AlbedoDecayMethod;

public class AlbedoDecayMethodEditor extends ComboBox<String> {

  public AlbedoDecayMethodEditor () {
    super();
    String[] vals = Arrays.stream(AlbedoDecayMethod.values())
      .filter(s -> !s.equals(AlbedoDecayMethod.UNDEFINED))
      .map(AlbedoDecayMethod::getLabel)
      .toArray(String[]::new);

    setModel(new DefaultComboBoxModel<>(vals));
  }

  public AlbedoDecayMethod selectedBasin() {
    String selected = getSelectedValue();
    // The selected label goes through fromInternalString to get the method back, so a null
    // selection reaches that lookup unchanged.
    return AlbedoDecayMethod.fromInternalString(selected);
  }
}
