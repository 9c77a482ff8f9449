/*
 * Handles an action event by opening the compute actions' type dialog for the SWAT sediment
 * method.
 */
package hms.gui.actions2;

import hms.model.basin.sediment.SedimentMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectSwatMethodAction implements ActionListener {
    final MainFrame frame;

    SelectSwatMethodAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        ComputeActions.openTypeDialog(SedimentMethod.SWAT);
    }
}
