package hms.gui.basin;

/**
 * Shows the basin name in the event dispatch thread.
 */
class ElementNameTask implements Runnable {

  final String text;
  final BasinDataPanelBase owner;

  ElementNameTask(BasinDataPanelBase owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run() {
    // The task may run after dispose, so it returns early instead of updating the label.
    if (owner.disposed) {
      return;
    }
    owner.nameValue.setText(text);
  }

}
