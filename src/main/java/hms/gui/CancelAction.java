/*
 * Closes the wizard window when Cancel is clicked, reaching it through the builder's wizard field.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends Cancel clicks to the wizard's closeWindow.
 */
class CancelAction implements ActionListener {

    CancelAction(WizardUiBuilder wizard) {
        this.wizard = wizard;
    }

    final WizardUiBuilder wizard;

    @Override
    public void actionPerformed(ActionEvent e) {
        wizard.wizard.closeWindow();
    }
}
