/*
 * Action listener that asks the toolbar to suspend playback through suspendPlayback whenever the
 * action fires.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {
    final AnimationToolbar panel;

    RefreshListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.suspendPlayback();
    }
}
