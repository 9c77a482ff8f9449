/*
 * Listener that queues a RunComputeTask on the event thread; that task shows the global summary
 * only for a RUN compute.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class GlobalSummaryAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent event) {
    // Wrap inquiry in a task..
    SwingUtilities.invokeLater(new RunComputeTask(this));
  }
}
