/*
 * Forwards a click on the wizard's Cancel button to closeWindow on the wizard that the builder
 * holds.
 */
package hms.gui;

class CancelListener implements java.awt.event.ActionListener {
    final WizardPanelBuilder builder;

    CancelListener(WizardPanelBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        builder.wizard.closeWindow();
    }
}
