/*
 * Calls stop() on whichever animator the toolbar holds when the action fires; it keeps only the
 * toolbar reference.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stops the toolbar's animator playing.
 */
class PreviousListener implements ActionListener {
    final AnimationToolbar panel;

    PreviousListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.animator.stop();
    }
}
