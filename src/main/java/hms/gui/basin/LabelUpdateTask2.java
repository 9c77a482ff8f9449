/*
 * Runnable that copies a stored label into the panel's name field when run, doing nothing once the
 * panel is disposed.
 */
package hms.gui.basin;

class LabelUpdateTask2 implements Runnable {
    final String label;
    final ComputeStatesPanel panel;

    LabelUpdateTask2(final ComputeStatesPanel panel, final String label) {
        this.panel = panel;
        this.label = label;
    }

    @Override
    public void run() {
        if (panel.disposed) return;
        panel.nameField.setText(label);
    }
}
