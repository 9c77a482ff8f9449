/*
 * Action listener that asks the toolbar to resume playback through resumePlayback whenever the
 * action fires.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomListener implements ActionListener {
    final AnimationToolbar panel;

    ZoomListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.resumePlayback();
    }
}
