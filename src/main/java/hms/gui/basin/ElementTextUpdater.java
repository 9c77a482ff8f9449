/*
 * Event-thread task that sets the panel's element name label to the given text, skipped once the
 * panel is disposed.
 */
package hms.gui.basin;

class ElementTextUpdater implements Runnable {

    final String text;
    final BasinElementPanel2 panel;

    ElementTextUpdater(BasinElementPanel2 panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.panel.disposed) {
            return;
        }
        this.panel.nameLabel.setText(this.text);
    }
}
