/*
 * Queued by setNameText, it writes a name into the panel's own name label on the event thread and
 * does nothing once the panel is disposed.
 */
package hms.gui.basin;

class LabelTextUpdater2 implements Runnable {
    final String text;
    final ExponentialLossPanel lp;

    LabelTextUpdater2(ExponentialLossPanel lp, String text) {
        this.lp = lp;
        this.text = text;
    }

    @Override
    public void run() {
        if (lp.disposed) return;
        lp.nameValueLabel.setText(text);
    }
}
