/*
 * Lists the mesh boundary type names that TwoDConnection supplies and converts both ways between a
 * MeshBoundaryType and its name through toTypeName and fromTypeName.
 */
package hms.gui.choice;

import hec.surface.MeshBoundaryType;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.TwoDConnection;

public class BoundaryTypeSelector extends ComboBox<String> {

  public BoundaryTypeSelector() {
    super();
    String[] vals = TwoDConnection.getTypeNames();
    setModel(new DefaultComboBoxModel<>(vals));
  }

  public void setBoundaryType(MeshBoundaryType type) {
    selectItem(TwoDConnection.toTypeName(type));
  }

  public MeshBoundaryType getBoundaryType() {
    String type = getSelectedValue();
    return TwoDConnection.fromTypeName(type);
  }

  /**
   * Returns the raw selected name, without turning it into a boundary type.
   */
  public String getSelectedTypeName() {
    return getSelectedValue();
  }

}
