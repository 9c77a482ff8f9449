/*
 * Forwards a click on the wizard's Back button to goBack on the wizard that the builder holds.
 */
package hms.gui;

class BackListener implements java.awt.event.ActionListener {
    final WizardPanelBuilder builder;

    BackListener(WizardPanelBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        builder.wizard.goBack();
    }
}
