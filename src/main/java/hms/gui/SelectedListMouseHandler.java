/*
 * On a double click, sends the entries chosen in the wizard's selected list back to its available
 * values; single clicks only select.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectedListMouseHandler extends MouseAdapter {
    final ParameterValueSampleCreator wizard;

    SelectedListMouseHandler(ParameterValueSampleCreator wizard) {
        this.wizard = wizard;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            wizard.removeSelectedValues();
        }
    }
}
