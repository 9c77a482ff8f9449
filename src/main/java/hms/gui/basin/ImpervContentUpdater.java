/*
 * Event-thread task that writes a prepared string into the panel's impervious field, doing nothing
 * once the panel is disposed.
 */
package hms.gui.basin;

class ImpervContentUpdater implements Runnable {

    final String text;
    final BasinElementPanel2 panel;

    ImpervContentUpdater(BasinElementPanel2 panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.panel.disposed) {
            return;
        }
        this.panel.lamImpervValue.setValue(this.text);
    }
}
