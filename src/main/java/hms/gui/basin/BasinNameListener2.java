/*
 * Relays basin model name changes to the panel's showNameLater, which sets the label on the Swing
 * thread; after detach the panel is null and the NullPointerException is swallowed.
 */
package hms.gui.basin;

class BasinNameListener2 extends hms.model.basin.BasinListenerAdapter3 {

  private BasinPanelBase panel;
  final BasinPanelBase owner;

  public BasinNameListener2(BasinPanelBase owner, BasinPanelBase panel, hms.model.basin.BasinModel2 model) {
    super(model);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void detach() {
    super.detach();
    this.panel = null;
  }

  @Override
  public void onNameChanged(String name) {
    try {
      this.panel.showNameLater(name);
    }
    catch (NullPointerException npe) {
    }
  }

}
