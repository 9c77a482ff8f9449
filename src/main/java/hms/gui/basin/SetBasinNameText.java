/*
 * Queued by setNameText onto the Swing event thread; sets the panel's valueLabel text unless the
 * panel is marked disposed.
 */
package hms.gui.basin;

class SetBasinNameText implements Runnable {

   final String text;
   final BasinElementPanel owner;

   SetBasinNameText(BasinElementPanel owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      owner.valueLabel.setText(text);
   }
}
