/*
 * On run, sets a MetStationPanel's name label to the text posted by its setText method, unless the
 * panel has been disposed.
 */
package hms.gui.basin;

class TextSetter9 implements Runnable {

    final String text;
    final MetStationPanel panel;

    TextSetter9(MetStationPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }

        panel.nameLabel.setText(text);
    }
}
