/*
 * Passes the new name from each named event on the basin model to the target panel's
 * setElementName; the old name is ignored.
 */
package hms.gui.basin;

public class ElementNameChangeListener extends hms.model.basin.BasinListenerAdapter {

  protected BasinDataPanelBase target;
  final BasinDataPanelBase owner;

  public ElementNameChangeListener(BasinDataPanelBase owner, BasinDataPanelBase target,
                                   hms.model.basin.BasinModel element) {
    super(element);
    this.owner = owner;
    this.target = target;
  }

  /**
   * Nulls the target, so events after dispose throw a NullPointerException that the catch
   * swallows.
   */
  @Override
  public void dispose() {
    super.dispose();
    this.target = null;
  }

  @Override
  public void onNamedEvent(String oldName, String newName) {
    try {
      this.target.setElementName(newName);
    }
    catch (NullPointerException npe) {
    }
  }

}
