/*
 * Event-thread task that shows captured text in a RunPanel's name label, skipping disposed panels.
 */
package hms.gui.basin;

class SetTextTask implements Runnable {
    final String value;

    final RunPanel owner;

    SetTextTask(RunPanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.nameLabel.setText(value);
    }
}
