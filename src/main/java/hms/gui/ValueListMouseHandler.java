/*
 * On a double click, moves the entries chosen in the wizard's available list into its selected
 * list; single clicks only select.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ValueListMouseHandler extends MouseAdapter {
    final ParameterValueSampleCreator wizard;

    ValueListMouseHandler(ParameterValueSampleCreator wizard) {
        this.wizard = wizard;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            wizard.addSelectedValues();
        }
    }
}
