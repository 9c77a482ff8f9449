/*
 * Window listener that, when the user closes the window, asks the application frame to close with
 * result code 0.
 */
package hms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter extends WindowAdapter {
    final ApplicationFrame frame;

    ExitOnCloseAdapter(ApplicationFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.closeWithResult(0);
    }
}
