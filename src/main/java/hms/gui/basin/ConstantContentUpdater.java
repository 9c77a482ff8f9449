/*
 * Event-thread task that writes a prepared string into the panel's constant loss field, doing
 * nothing once the panel is disposed.
 */
package hms.gui.basin;

class ConstantContentUpdater implements Runnable {

    final String text;
    final BasinElementPanel2 panel;

    ConstantContentUpdater(BasinElementPanel2 panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.panel.disposed) {
            return;
        }
        this.panel.licConstValue.setValue(this.text);
    }
}
