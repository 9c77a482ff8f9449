/*
 * Event-thread task that hides a visible dialog, clears its graphPanel reference, removes manager
 * from the application's dialog manager and disposes the dialog.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.HelpAware;

class CloseDialogTask implements Runnable
{

  final GraphDialog manager;
  final GraphDialog dialog;

  CloseDialogTask(GraphDialog dialog, GraphDialog manager)
  {
    this.dialog = dialog;
    this.manager = manager;
  }

  @Override
  public void run()
  {
    // Running again on a hidden dialog does nothing.
    if (dialog.isVisible())
    {
      dialog.setVisible(false);
      dialog.graphPanel = null;
      Hms.hmsDialogManager().removeDialog((HelpAware) manager);
      dialog.dispose();
    }
  }
}
