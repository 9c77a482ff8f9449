/*
 * Sets the UncertaintyAnalysisPanel's basinCombo value to the given text when run, unless the
 * panel is already marked disposed.
 */
package hms.gui.basin;

class SetFirstFieldValue implements Runnable {

   final String text;
   final UncertaintyAnalysisPanel owner;

   SetFirstFieldValue(UncertaintyAnalysisPanel owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      owner.basinCombo.setValue(text);
   }
}
