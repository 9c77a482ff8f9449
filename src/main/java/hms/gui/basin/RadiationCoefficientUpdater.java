/*
 * Event-thread task that writes coefficient text into a HargreavesRadiationPanel's coefficient
 * field. It returns early if the panel has been disposed.
 */
package hms.gui.basin;

class RadiationCoefficientUpdater implements Runnable {
    final String text;
    final HargreavesRadiationPanel panel;
    RadiationCoefficientUpdater(HargreavesRadiationPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }
    @Override
    public void run() {
        if(panel.disposed)return;
        panel.coefficientValue.resetText(text);
    }
}
