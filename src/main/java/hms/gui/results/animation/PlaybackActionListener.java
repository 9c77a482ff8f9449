/*
 * Moves the toolbar's animator to its last frame when the attached button fires.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Moves the animation to its last frame. */
class PlaybackActionListener implements ActionListener {
    final AnimationToolbar owner;
    PlaybackActionListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.animator.jumpToEnd();
    }
}
