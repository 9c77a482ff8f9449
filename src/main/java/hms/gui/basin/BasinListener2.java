package hms.gui.basin;

import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Diversion;

/**
 * Passes diversion rename events to its diverter editor panel until detached.
 */
class BasinListener2 extends ComponentEventAdapter {

  private BasinEditorPanel panel;
  final BasinEditorPanel owner;

  public BasinListener2(BasinEditorPanel owner, BasinEditorPanel panel, Diversion element) {
    super(element);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void detach() {
    super.detach();
    // Later events then hit the null panel and are dropped.
    panel = null;
  }

  @Override
  public void onPropertyChanged(String oldName, String newName) {
    try {
      panel.setNameLabel(newName);
    }
    catch (NullPointerException npe) {
    }
  }
}
