/*
 * Runnable queued by SummaryTableFrame.reloadContent that builds the frame's content on the event
 * thread. It titles the frame with the trial name, clears the content pane so a reload replaces
 * the old table, adds a new SummaryTable with the given owner, sizes the frame to 650 by 360 and
 * shows it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class SummaryTableInitializer implements Runnable {
   final GraphOwner owner;
   final SummaryTableFrame frame;

   SummaryTableInitializer(SummaryTableFrame frame, GraphOwner owner) {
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
