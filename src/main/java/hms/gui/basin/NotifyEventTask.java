/*
 * Event-thread task that puts captured text into a RunPanel's description field as its initial
 * text, skipping disposed panels.
 */
package hms.gui.basin;

class NotifyEventTask implements Runnable {
    final String value;

    final RunPanel owner;

    NotifyEventTask(RunPanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.descriptionField.setInitialText(value);
    }
}
