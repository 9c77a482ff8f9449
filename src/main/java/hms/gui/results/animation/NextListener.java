/*
 * Reads panel.animator at each event, so whatever animator the toolbar holds at that moment
 * receives play().
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the toolbar's animator playing.
 */
class NextListener implements ActionListener {
    final AnimationToolbar panel;

    NextListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.animator.play();
    }
}
