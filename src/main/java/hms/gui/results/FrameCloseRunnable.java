/*
 * Runnable that hides a visible sample frame, drops its panel, simulation, element and statistic
 * references, removes the owner from the dialog manager and disposes the frame; an already hidden
 * frame is left as is.
 */
package hms.gui.results;

import hms.Hms;

class FrameCloseRunnable implements Runnable {

    final UncertStatSampleFrame owner;
    final UncertStatSampleFrame frame;

    FrameCloseRunnable(UncertStatSampleFrame frame, UncertStatSampleFrame owner) {
        this.frame = frame;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (frame.isVisible()) {
            frame.setVisible(false);

            frame.samplePanel = null;

            frame.simulation = null;
            frame.element = null;
            frame.statistic = null;

            Hms.hmsDialogManager().removeDialog(owner);
            frame.dispose();
        }
    }
}
