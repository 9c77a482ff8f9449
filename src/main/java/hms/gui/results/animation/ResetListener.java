/*
 * Action listener that calls reset() on the animator the toolbar holds at the moment of each
 * event.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener {
    final AnimationToolbar panel;

    ResetListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.animator.reset();
    }
}
