/*
 * Window listener for the frequency depth dialog: when the window is closing, it starts a
 * CloseWorker that closes the dialog.
 */
package hms.gui.basin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter
{
    final FreqDepthsDialog owner;

    CloseListener(FreqDepthsDialog freqDepthsDialog)
    {
        this.owner = freqDepthsDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        new CloseWorker(this).execute();
    }
}
