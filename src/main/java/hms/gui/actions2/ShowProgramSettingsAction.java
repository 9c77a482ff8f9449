/*
 * Handles an action event by creating a program settings window owned by the main HMS frame and
 * calling its openLater.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowProgramSettingsAction implements ActionListener {

    final MainFrame frame;

    ShowProgramSettingsAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new hms.gui.HmsProgramSettings(Hms.hmsFrame()).openLater();
    }

}
