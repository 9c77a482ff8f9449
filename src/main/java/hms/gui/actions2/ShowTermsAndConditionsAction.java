/*
 * Handles an action event by building a new terms and conditions dialog owned by the main HMS
 * frame and showing it.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.gui.TermsAndConditionsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowTermsAndConditionsAction implements ActionListener {

    final MainFrame frame;

    ShowTermsAndConditionsAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new TermsAndConditionsDialog(Hms.hmsFrame()).showDialog();
    }

}
