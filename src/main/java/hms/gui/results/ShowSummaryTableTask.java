/*
 * Runnable posted by SummaryTableFrame4.showTable that titles the frame with its analysis name,
 * replaces the content with a new DepthAreaSummaryPanel and shows it at 520 by 360.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

class ShowSummaryTableTask implements Runnable {
  final GraphOwner           listener;
  final SummaryTableFrame4 dialog;

  ShowSummaryTableTask(final SummaryTableFrame4 dialog, final GraphOwner listener) {
    this.dialog   = dialog;
    this.listener = listener;
  }

  @Override
  public void run() {
    final String message = Messages.getText("DepthAreaSum_Title");
    dialog.setTitle(MessageFormat.format(message, dialog.graph.getName()));

    final Container contentPane = dialog.getContentPane();
    // Clearing first means each run leaves exactly one panel, replacing any panel an earlier run
    // added.
    contentPane.removeAll();

    dialog.panel = new DepthAreaSummaryPanel(listener, dialog.graph);
    contentPane.add(dialog.panel);
    dialog.setSize(520, 360);
    dialog.setVisible(true);
    dialog.getContentPane().setVisible(true);
  }
}
