package hms.gui.basin;

/**
 * Shows the met model's new name in the specified average panel, on the event thread.
 */
class UpdateNameRunnable implements Runnable {
    final SubbasinGagePanel panel;
    final String name;

    UpdateNameRunnable(SubbasinGagePanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.nameLabel.setText(name);
    }
}
