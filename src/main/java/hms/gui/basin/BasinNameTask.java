package hms.gui.basin;

/**
 * Shows the basin name in the event dispatch thread.
 */
class BasinNameTask implements Runnable {

  final String text;
  final BasinPanelBase owner;

  BasinNameTask(BasinPanelBase owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run() {
    // Queued tasks may run after dispose, so they check the flag before touching the label.
    if (owner.disposed) {
      return;
    }
    owner.nameLabel.setText(text);
  }

}
