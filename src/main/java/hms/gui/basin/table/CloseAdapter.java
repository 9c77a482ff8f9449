/*
 * Window listener for the editor frame: closing the window starts a CloseDialogWorker, which
 * refreshes the frame and then releases it.
 */
package hms.gui.basin.table;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseAdapter extends WindowAdapter {

    final ElementEditorFrame owner;

    CloseAdapter(ElementEditorFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        CloseDialogWorker dialogWorker = new CloseDialogWorker(this);
        dialogWorker.execute();
    }
}
