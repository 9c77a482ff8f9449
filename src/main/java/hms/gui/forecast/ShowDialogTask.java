/*
 * Prepares and shows the zone dialog on the event thread. It sets the title from the configuration
 * name and fixes the size at 600 by 400. It places the dialog relative to its parent, else the
 * main application frame, else the screen centre. It then turns on window events so
 * processWindowEvent sees closing and activation, builds the widgets, and only then makes the
 * dialog visible.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

class ShowDialogTask implements Runnable {
    final ZoneConfigDialog2 dialog;

    ShowDialogTask(ZoneConfigDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run() {
        dialog.setTitle(Messages.getText("ZoneConfigElementsMD_Title") + " [" + dialog.zones.getName() + "]");
        dialog.setSize(600, 400);
        dialog.setResizable(true);

        // try to center dialog appropriately
        if (dialog.getParent() != null) {
            dialog.setLocationRelativeTo(dialog.getParent());
            Point p = dialog.getParent().getLocation();
            // The final position is the parent's top-left corner offset by (185, 60);
            // setLocationRelativeTo above is overridden by this call.
            dialog.setLocation(new Point(p.x + 185, p.y + 60));
        } else if (Hms.hmsFrame() != null) {
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            Point p = Hms.hmsFrame().getLocation();
            dialog.setLocation(new Point(p.x + 185, p.y + 30));
        } else {
            dialog.setLocationRelativeTo(null);
            Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            // Puts the dialog's centre on the screen centre; for example, a centre of (960, 540)
            // and a size of 600x400 give a top-left of (660, 340).
            Point centerHack = new Point(center.x - dialog.getSize().width / 2, center.y - dialog.getSize().height / 2);
            dialog.setLocation(centerHack);
        }

        dialog.enableWindowEvents(AWTEvent.WINDOW_EVENT_MASK);
        // The lists and combo are created here, so no refresh method that touches them can work
        // before this task has run.
        dialog.buildLayout();
        dialog.setVisible(true);
    }
}
