/*
 * Event-thread task that resets a MetPanel2's skyField to the given text, unless that panel has
 * been disposed.
 */
package hms.gui.basin;

class ModelTextTask implements Runnable {
  final String text;
  final MetPanel2 owner;
  ModelTextTask(MetPanel2 owner, String text) {
      this.owner = owner;
      this.text = text;
  }
  @Override
  public void run() {
      if(owner.disposed)return;
      owner.skyField.resetText(text);
  }
}
