/*
 * Deferred close for a SummaryTableFrame: if the frame is still visible it is hidden, its panel
 * and model are dropped, the second frame argument is unregistered from the dialog manager and the
 * frame is disposed; a hidden frame is left untouched.
 */
package hms.gui.results;

import hms.Hms;

class SummaryTableCloser implements Runnable {
   final SummaryTableFrame registered;
   final SummaryTableFrame frame;

   SummaryTableCloser(SummaryTableFrame frame, SummaryTableFrame registered) {
      this.frame = frame;
      this.registered = registered;
   }

   @Override
   public void run() {
      if (this.frame.isVisible()) {
         this.frame.setVisible(false);
         this.frame.summaryPanel = null;
         this.frame.model = null;
         Hms.hmsDialogManager().unregister(this.registered);
         this.frame.dispose();
      }
   }
}
