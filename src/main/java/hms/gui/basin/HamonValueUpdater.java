/*
 * Event-thread task that resets a HamonEtPanel's coefficient field to the given text; it is
 * skipped if the panel has been disposed.
 */
package hms.gui.basin;

class HamonValueUpdater implements Runnable {
  final String text;
  final HamonEtPanel panel;
  HamonValueUpdater(HamonEtPanel panel, String text) {
      this.panel = panel;
      this.text = text;
  }
  @Override
  public void run() {
      if(panel.disposed)return;
      panel.valueField.resetText(text);
  }
}
