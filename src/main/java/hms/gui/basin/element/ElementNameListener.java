package hms.gui.basin.element;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

/**
 * Keeps the owner's element name label in step with renames of the subbasin.
 */
class ElementNameListener
    extends BasinListenerAdapter2 {
  /**
   * The owner component.
   */
  final LossRateComponentsBase owner;

  /**
   * Constructs the listener.
   *
   * @param owner  the component
   * @param basinInfo the basin element
   */
  ElementNameListener(LossRateComponentsBase owner, Subbasin basinInfo) {
    super(basinInfo);
    this.owner = owner;
  }

  /**
   * Called with a name change.
   *
   * @param oldName the old name
   * @param newName the new name
   */
  @Override
  public void onPropertyChanged(String oldName, String newName) {
    // Only the new name is used; the old one is ignored.
    owner.nameValue.setLabelText(newName);
  }
}
