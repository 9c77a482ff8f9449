/*
 * Event-thread task that shows a captured run name in RunPanel2's name label, skipping disposed
 * panels.
 */
package hms.gui.basin;

class SetRunNameTask implements Runnable {
    final String text;

    final RunPanel2 owner;

    SetRunNameTask(RunPanel2 panel, String name) {
        owner = panel;
        text = name;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.runNameLabel.setText(text);
    }
}
