/*
 * Runnable that, when run, writes the stored label into the panel's save date field and the stored
 * title into its save time field.
 */
package hms.gui.basin;

class PairUpdateTask implements Runnable {
    final String label;
    final String title;
    final ComputeStatesPanel panel;

    PairUpdateTask(final ComputeStatesPanel panel, final String label, final String title) {
        this.panel = panel;
        this.label = label;
        this.title = title;
    }

    @Override
    public void run() {
        panel.saveDateField.setText(label);
        panel.saveTimeField.setText(title);
    }
}
