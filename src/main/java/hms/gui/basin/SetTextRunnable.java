/*
 * Puts a stored string into the panel's name label when run, and does nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

class SetTextRunnable implements Runnable {
    final String text;

    final SubbasinGagePanel panel;

    SetTextRunnable(SubbasinGagePanel f, String s) {
        this.panel = f;
        text = s;
    }

    @Override
    public void run() {
        if (this.panel.disposed) return;
        this.panel.nameLabel.setText(text);
    }
}
