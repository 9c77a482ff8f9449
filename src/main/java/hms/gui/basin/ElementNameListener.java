package hms.gui.basin;

class ElementNameListener extends hms.model.basin.BasinListenerAdapter3 {

  private BasinDataPanelBase panel;
  final BasinDataPanelBase owner;

  /**
   * Creates the listener for the given model.
   */
  public ElementNameListener(BasinDataPanelBase owner, BasinDataPanelBase panel,
                             hms.model.basin.BasinModel2 model) {
    super(model);
    this.owner = owner;
    this.panel = panel;
  }

  /**
   * Make way for garbage collection.
   */
  @Override
  public void detach() {
    super.detach();
    // Later name events then throw on the null panel and are swallowed.
    this.panel = null;
  }

  /**
   * Hook to recognize changes in the model.
   */
  @Override
  public void onNameChanged(String name) {
    try {
      // Goes through setNameLater so the update happens on the event dispatch thread.
      this.panel.setNameLater(name);
    }
    catch (NullPointerException npe) {
    }
  }

}
