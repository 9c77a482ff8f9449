/*
 * Runnable that builds a SummaryTableFrame2's content. It titles the frame with the trial name,
 * clears the content pane so a rebuild replaces the old table, adds a new SummaryTable for the
 * frame's model, sizes the frame to 650 by 360 and shows it, writing the frame's package-visible
 * fields directly.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class SummaryFrameUpdater implements Runnable {
   final GraphOwner owner;
   final SummaryTableFrame2 frame;

   SummaryFrameUpdater(SummaryTableFrame2 frame, GraphOwner owner) {
      this.frame = frame;
      this.owner = owner;
   }

   @Override
   public void run() {
      String pattern = Messages.getString("ObjFunSum_Title");
      Object[] arguments = new Object[1];
      arguments[0] = this.frame.model.getName();
      this.frame.setTitle(MessageFormat.format(pattern, arguments));
      Container contentPane = this.frame.getContentPane();
      contentPane.removeAll();
      this.frame.summaryPanel = new SummaryTable(this.owner, this.frame.model);
      contentPane.add(this.frame.summaryPanel);
      this.frame.setSize(650, 360);
      this.frame.setVisible(true);
      this.frame.getContentPane().setVisible(true);
   }
}
