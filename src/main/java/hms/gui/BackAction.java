/*
 * Forwards a Back button click to the terrain wizard, reached through the builder's wizard field,
 * which moves one page back.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackAction implements ActionListener {

    BackAction(WizardUiBuilder wizard) {
        this.wizard = wizard;
    }

    final WizardUiBuilder wizard;

    @Override
    public void actionPerformed(ActionEvent e) {
        wizard.wizard.goBack();
    }
}
