package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the toolbar's animator back by one step for each action event.
 */
class PreviousListener implements ActionListener {
    final AnimationToolbar panel;

    PreviousListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.animator.stepBack();
    }
}
