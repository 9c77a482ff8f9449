/*
 * Sends an internal frame's closing event to SummaryTableFrame.closeFrame, which hides,
 * unregisters and disposes the frame.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class SummaryTableFrameListener extends InternalFrameAdapter {
   final SummaryTableFrame frame;

   SummaryTableFrameListener(SummaryTableFrame frame) {
      this.frame = frame;
   }

   @Override
   public void internalFrameClosing(InternalFrameEvent event) {
      this.frame.closeFrame();
   }
}
