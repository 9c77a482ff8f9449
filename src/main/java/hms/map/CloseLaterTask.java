package hms.map;

import hms.Hms;

/**
 * Closes the map layers form on the event thread: its listeners are released before the window
 * goes away, and the dialog manager drops it, so the next request opens a new form.
 */
class CloseLaterTask implements Runnable {
    final BasinDataPanel owner;

    CloseLaterTask(BasinDataPanel o) { owner = o; }

    @Override public void run() {
        owner.release();
        owner.setVisible(false);
        owner.dispose();
        Hms.hmsDialogManager().clearMapWindow();
    }
}
