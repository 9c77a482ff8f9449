/*
 * Runnable that puts a stored title into the panel's description field when run, unless the panel
 * has been disposed.
 */
package hms.gui.basin;

class TitleUpdateTask implements Runnable {
    final String title;
    final ComputeStatesPanel panel;

    TitleUpdateTask(final ComputeStatesPanel panel, final String title) {
        this.panel = panel;
        this.title = title;
    }

    @Override
    public void run() {
        if (panel.disposed) return;
        panel.descriptionField.setText(title);
    }
}
