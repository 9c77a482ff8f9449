/*
 * Routes the internal-frame closing event to releaseFrame, which does the hiding and disposal,
 * because the sample frame's default close operation does nothing.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameClosingListener2 extends InternalFrameAdapter {

    final UncertStatSampleFrame frame;

    FrameClosingListener2(UncertStatSampleFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        frame.releaseFrame();
    }
}
