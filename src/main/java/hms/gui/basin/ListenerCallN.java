/*
 * Event-thread task that puts captured text into the panel's boulder field as its initial text,
 * skipping disposed panels.
 */
package hms.gui.basin;

class ListenerCallN implements Runnable {
    final String value;

    final DpePanel owner;

    ListenerCallN(DpePanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.boulderField.setInitialText(value);
    }
}
