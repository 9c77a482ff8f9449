package hms.gui.basin.element;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Listens for basin name changes.
 */
class BasinNameListener
    extends BasinListenerAdapter3 {
  /**
   * The owner component.
   */
  final LossRateComponentsBase owner;

  /**
   * Constructs the listener.
   *
   * @param owner  the component
   * @param basin the basin
   */
  BasinNameListener(LossRateComponentsBase owner, BasinModel2 basin) {
    // The base class is given the basin whose name events it receives.
    super(basin);
    this.owner = owner;
  }

  /**
   * Called with a basin name change.
   *
   * @param name the name
   */
  @Override
  public void onNameChanged(String name) {
    // Writes straight into the owner's label, which must already have been created by buildLayout.
    owner.basinNameValue.setLabelText(name);
  }
}
