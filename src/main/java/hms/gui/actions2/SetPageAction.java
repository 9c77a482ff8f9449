/*
 * Handles an action event by switching the main frame to page 7 through showPage.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetPageAction implements ActionListener {

    final MainFrame frame;

    SetPageAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        frame.showPage(7);
    }

}
