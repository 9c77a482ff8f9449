/*
 * Hands every action event to the window's refresh(), ignoring the event's contents.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshButtonListener implements ActionListener {
    final MainFrame window;

    RefreshButtonListener(MainFrame window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.refresh();
    }
}
