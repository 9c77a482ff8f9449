/*
 * Puts the given text into the panel's spanField with resetText when run, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class UnregulatedTextUpdater implements Runnable {
  final String text;
  final StraddleStaggerPanel panel;

  UnregulatedTextUpdater(StraddleStaggerPanel panel, String text) {
    this.panel = panel;
    this.text = text;
  }

  @Override
  public void run() {
    if (panel.disposed) {
      return;
    }
    panel.spanField.resetText(text);
  }
}
