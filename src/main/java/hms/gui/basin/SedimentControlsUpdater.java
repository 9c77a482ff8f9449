/*
 * Deferred form of ElementReachPanel.updateSedimentControls(true), run on the Swing event thread:
 * it trims the panel back to its fixed components, re-adds the sediment label, box and button if
 * the basin has sediment enabled, then refreshes layout and painting.
 */
package hms.gui.basin;

class SedimentControlsUpdater implements Runnable {

    final ElementReachPanel panel;

    SedimentControlsUpdater(ElementReachPanel elementReachPanel) {
        this.panel = elementReachPanel;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Skips all work once the panel is disposed.
        if (this.panel.disposed) {
            return;
        }
        // The first six rows (18 components) are fixed; the sediment row is added only when the basin enables it
        if (this.panel.getComponentCount() > 18) {
            int componentCount = this.panel.getComponentCount();
            while (true) {
                int i = componentCount;
                if (i <= 18) {
                    break;
                }
                this.panel.remove(18);
                componentCount = i - 1;
            }
        }
        if (this.panel.basin.isSedimentEnabled()) {
            this.panel.add(this.panel.sedimentLabel);
            this.panel.add(this.panel.sedimentMethodBox);
            this.panel.add(this.panel.sedimentButton);
        }
        this.panel.invalidate();
        this.panel.repaint();
    }
}
