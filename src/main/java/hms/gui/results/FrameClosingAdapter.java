/*
 * Sends a graph frame's closing request to dismiss, since the frame is set to do nothing on close
 * by itself.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameClosingAdapter extends InternalFrameAdapter {

    final GraphInternalFrame frame;

    FrameClosingAdapter(GraphInternalFrame frame) {
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent evt) {
        frame.dismiss();
    }
}
