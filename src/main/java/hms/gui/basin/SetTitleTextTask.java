package hms.gui.basin;

/** Updates the component title with the name of the referenced element. */
class SetTitleTextTask implements Runnable {
    final MonthlyEtPanel owner;
    final String text;
    SetTitleTextTask(MonthlyEtPanel panel, String text) {
        this.owner = panel;
        this.text = text;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        // Runs from invokeLater; skipped once dispose() has set disposed.
        owner.titleLabel.setText(text);
    }
}
