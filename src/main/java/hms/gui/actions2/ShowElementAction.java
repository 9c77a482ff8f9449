/*
 * Handles an action event by having the main frame show the currently selected element.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowElementAction implements ActionListener {

    final MainFrame frame;

    ShowElementAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        frame.showSelectedElement();
    }

}
