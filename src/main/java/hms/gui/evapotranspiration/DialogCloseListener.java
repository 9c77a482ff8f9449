/*
 * When the dialog's frame receives a window-closing event, this starts the release of the dialog's
 * resources on a background worker.
 */
package hms.gui.evapotranspiration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
final EtDialog dialog;

DialogCloseListener(EtDialog etDialog) {
    super();
    dialog = etDialog;
}

@Override
public void windowClosing(WindowEvent e) {
    super.windowClosing(e);
    new DialogCloseWorker(this).execute();
}
}
