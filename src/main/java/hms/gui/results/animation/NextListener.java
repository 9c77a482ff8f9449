package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Advances the toolbar's animator by one step for each action event.
 */
class NextListener implements ActionListener {
    final AnimationToolbar panel;

    NextListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.animator.stepForward();
    }
}
