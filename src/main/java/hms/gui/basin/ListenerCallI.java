/*
 * Event-thread task that puts captured text into the panel's silt field as its initial text,
 * skipping disposed panels.
 */
package hms.gui.basin;

class ListenerCallI implements Runnable {
    final String value;

    final DpePanel owner;

    ListenerCallI(DpePanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.siltField.setInitialText(value);
    }
}
