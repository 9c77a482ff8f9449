/*
 * Sets the enabled state of the three longitude value fields of a MetStationPanel together and
 * leaves their labels unchanged. It skips the work once the panel is disposed.
 */
package hms.gui.basin;

class FieldsEnabler2 implements Runnable {

    final boolean enabled;
    final MetStationPanel panel;

    FieldsEnabler2(MetStationPanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }

        if (enabled) {
            panel.lonDegValue.setEnabled(true);
            panel.lonMinValue.setEnabled(true);
            panel.lonSecValue.setEnabled(true);
        } else {
            panel.lonDegValue.setEnabled(false);
            panel.lonMinValue.setEnabled(false);
            panel.lonSecValue.setEnabled(false);
        }
    }
}
