/*
 * Shows the longitude label and value fields of a MetStationPanel that match its mode, reading the
 * mode when run, and does nothing for a disposed panel.
 */
package hms.gui.basin;

class FieldsVisibilityUpdater implements Runnable {

    final MetStationPanel panel;

    FieldsVisibilityUpdater(MetStationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }

        // Mode 0 (degrees, minutes, seconds) shows all six components, and mode 1 (decimal
        // degrees) shows only the degree pair. Any other mode leaves visibility as it is.
        if (panel.mode == 0) {
            panel.lonDegField.setVisible(true);
            panel.lonDegValue.setVisible(true);
            panel.lonMinField.setVisible(true);
            panel.lonMinValue.setVisible(true);
            panel.lonSecField.setVisible(true);
            panel.lonSecValue.setVisible(true);
        } else if (panel.mode == 1) {
            panel.lonDegField.setVisible(true);
            panel.lonDegValue.setVisible(true);
            panel.lonMinField.setVisible(false);
            panel.lonMinValue.setVisible(false);
            panel.lonSecField.setVisible(false);
            panel.lonSecValue.setVisible(false);
        }
    }
}
