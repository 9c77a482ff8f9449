/*
 * Hides a graph frame, clears its panel and model, removes frameToHide from the dialog manager and
 * disposes the frame; close queues it on the event thread.
 */
package hms.gui.results;

import hms.Hms;

class FrameDisposer implements Runnable {
    final GraphInternalFrame frameToHide;

    final GraphInternalFrame frame;

    FrameDisposer(GraphInternalFrame frame, GraphInternalFrame frameToHide) {
        this.frame = frame;
        this.frameToHide = frameToHide;
    }

    @Override
    public void run() {

        // A hidden frame is skipped, so a second run does nothing.
        if (frame.isVisible()) {
            frame.setVisible(false);
            frame.graphPanel = null;
            frame.model = null;
            Hms.hmsDialogManager().remove(frameToHide);
            frame.dispose();
        }
    }
}
