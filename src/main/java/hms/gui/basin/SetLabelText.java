/*
 * Writes the given text into the UncertaintyAnalysisPanel's descriptionField when run, unless the
 * panel is already marked disposed.
 */
package hms.gui.basin;

class SetLabelText implements Runnable {

   final String text;
   final UncertaintyAnalysisPanel owner;

   SetLabelText(UncertaintyAnalysisPanel owner, String text) {
      this.owner = owner;
      this.text = text;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      owner.descriptionField.setText(text);
   }
}
