/*
 * Deferred form of ElementReachPanel.updateEnabled for the method boxes: run on the Swing event
 * thread, it enables or disables the route, loss and sediment boxes together, using the write
 * permission captured when it was queued.
 */
package hms.gui.basin;

class EnabledStateUpdater2 implements Runnable {

    final boolean enabled;

    final ElementReachPanel panel;

    EnabledStateUpdater2(ElementReachPanel elementReachPanel, boolean z) {
        this.panel = elementReachPanel;
        this.enabled = z;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.enabled) {
            this.panel.routeMethodBox.setEnabled(true);
            this.panel.lossMethodBox.setEnabled(true);
            this.panel.sedimentMethodBox.setEnabled(true);
            return;
        }
        this.panel.routeMethodBox.setEnabled(false);
        this.panel.lossMethodBox.setEnabled(false);
        this.panel.sedimentMethodBox.setEnabled(false);
    }
}
