/*
 * Event-thread task that sets a HamonEtPanel's name label to the given text, unless the panel has
 * been disposed.
 */
package hms.gui.basin;

class HamonNameUpdater implements Runnable {
  final String text;
  final HamonEtPanel panel;
  HamonNameUpdater(HamonEtPanel panel, String text) {
      this.panel = panel;
      this.text = text;
  }
  @Override
  public void run() {
      if(panel.disposed)return;
      panel.nameLabel.setText(text);
  }
}
