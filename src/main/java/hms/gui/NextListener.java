/*
 * Forwards a click on the Next or Finish button to goNext, which advances the step or runs the
 * import.
 */
package hms.gui;

class NextListener implements java.awt.event.ActionListener {
    final WizardPanelBuilder builder;

    NextListener(WizardPanelBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        builder.wizard.goNext();
    }
}
