/*
 * Applies one enabled state to both the compute button and the specification combo box;
 * setComputeEnabled(false) posts it with invokeLater.
 */
package hms.gui;

class ComputeButtonEnabler implements Runnable {
    final ComputeSpecificationPanel panel;
    final boolean enabled;

    ComputeButtonEnabler(ComputeSpecificationPanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        panel.computeButton.setEnabled(enabled);
        panel.specificationCombo.setEnabled(enabled);
    }
}
