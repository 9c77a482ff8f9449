/*
 * Puts the given text into the panel's initialOutflowField with resetText when run, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class SedimentTextUpdater implements Runnable {
  final String text;
  final StraddleStaggerPanel panel;

  SedimentTextUpdater(StraddleStaggerPanel panel, String text) {
    this.panel = panel;
    this.text = text;
  }

  @Override
  public void run() {
    if (panel.disposed) {
      return;
    }
    panel.initialOutflowField.resetText(text);
  }
}
