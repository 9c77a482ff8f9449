/*
 * Puts the given text into the panel's lagField with resetText when run, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class TerrainTextUpdater implements Runnable {
  final String text;
  final StraddleStaggerPanel panel;

  TerrainTextUpdater(StraddleStaggerPanel panel, String text) {
    this.panel = panel;
    this.text = text;
  }

  @Override
  public void run() {
    if (panel.disposed) {
      return;
    }
    panel.lagField.resetText(text);
  }
}
