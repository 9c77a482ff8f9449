/*
 * Runnable posted by SummaryTableFrame4.close that, only while the dialog is visible, hides it,
 * drops its panel and analysis, unregisters the owner and disposes the window.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.DialogClient;

class CloseWindowTask implements Runnable {
  final SummaryTableFrame4 owner;
  final SummaryTableFrame4 dialog;

  CloseWindowTask(final SummaryTableFrame4 dialog, final SummaryTableFrame4 owner) {
    this.dialog = dialog;
    this.owner  = owner;
  }

  @Override
  public void run() {
    if (dialog.isVisible()) {
      dialog.setVisible(false);
      dialog.panel = null;
      dialog.graph = null;
      Hms.hmsDialogManager().unregister((DialogClient) owner);
      dialog.dispose();
    }
  }
}
