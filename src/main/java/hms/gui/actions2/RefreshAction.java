/*
 * Handles an action event by calling the main frame's refresh, regardless of which component fired
 * it.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {

    final MainFrame frame;

    RefreshAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        frame.refresh();
    }

}
