/*
 * Event-thread task that sets a HargreavesRadiationPanel's name label to the given text; it is
 * skipped when the panel is disposed.
 */
package hms.gui.basin;

class RadiationNameUpdater implements Runnable {
    final String text;
    final HargreavesRadiationPanel panel;
    RadiationNameUpdater(HargreavesRadiationPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }
    @Override
    public void run() {
        if(panel.disposed)return;
        panel.nameLabel.setText(text);
    }
}
