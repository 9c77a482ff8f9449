/*
 * Sets the UncertaintyAnalysisPanel's metCombo value to the given text when run, skipping the
 * update once the panel is marked disposed.
 */
package hms.gui.basin;

class SetSecondFieldValue implements Runnable {

   final String text;
   final UncertaintyAnalysisPanel owner;

   SetSecondFieldValue(UncertaintyAnalysisPanel owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      owner.metCombo.setValue(text);
   }
}
