package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.ClarkMethodType;

public class ModClarkMethodEditor extends ComboBox<String> {

  public ModClarkMethodEditor () {
    super();
    // MARICOPA_COUNTY is left out of the choices. getSelectedMethod maps the selected display name back
    // through fromDisplayName.
    String[] vals = Arrays.stream(ClarkMethodType.values())
      .filter(s -> !s.equals(ClarkMethodType.MARICOPA_COUNTY))
      .map(ClarkMethodType::getDisplayName)
      .toArray(String[]::new);

    setModel(new DefaultComboBoxModel<>(vals));
  }

  public ClarkMethodType getSelectedMethod() {
    String selected = getSelectedValue();
    return ClarkMethodType.fromDisplayName(selected);
  }
}
