/*
 * When the frame starts closing, this launches a DialogCloseWorker that cleans up the dialog and
 * unregisters it.
 */
package hms.gui.reach;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final CharacteristicsDialog dialog;

    DialogCloseListener(CharacteristicsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        (new DialogCloseWorker(this)).execute();
    }
}
