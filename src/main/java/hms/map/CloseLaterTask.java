package hms.map;

/**
 * Closes the map layers form on the event thread: its listeners are released before the window
 * goes away.
 */
class CloseLaterTask implements Runnable {
    final BasinDataPanel owner;

    CloseLaterTask(BasinDataPanel o) { owner = o; }

    @Override public void run() {
        owner.release();
        owner.setVisible(false);
        owner.dispose();
    }
}
