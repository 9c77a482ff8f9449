/*
 * Runnable that sets a dialog title on the event thread, as BasinDialog.updateTitle posts it.
 */
package hms.gui.basin2;

class TitleUpdater implements Runnable {
  final String title;
  final BasinDialog dialog;

  TitleUpdater(BasinDialog dialog, String title){
    this.dialog = dialog;
    this.title = title;
  }

  public void run(){
    dialog.setTitle( title );
  }
}
