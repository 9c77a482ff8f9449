/*
 * Forwards a Next button click to the terrain wizard, reached through the builder's wizard field,
 * which validates and advances.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextAction implements ActionListener {

    NextAction(WizardUiBuilder wizard) {
        this.wizard = wizard;
    }

    final WizardUiBuilder wizard;

    @Override
    public void actionPerformed(ActionEvent e) {
        wizard.wizard.goNext();
    }
}
