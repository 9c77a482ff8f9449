/*
 * Queued by setNameLater to run on the Swing event thread, it sets the panel's name label unless
 * the panel is already disposed.
 */
package hms.gui.basin;

class BasinNameUpdater2 implements Runnable {
    final String text;
    final BasinPanel3 bp;

    BasinNameUpdater2(BasinPanel3 bp, String text) {
        this.bp = bp;
        this.text = text;
    }

    @Override
    public void run() {
        if (bp.disposed) return;
        bp.nameValueLabel.setText(text);
    }
}
