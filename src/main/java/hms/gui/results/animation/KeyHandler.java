package hms.gui.results.animation;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Steps the toolbar's animation back or forward with the left and right arrow keys.
 */
class KeyHandler extends KeyAdapter {
    final AnimationToolbar panel;

    KeyHandler(AnimationToolbar panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Both steps do nothing while the animation is playing.
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            panel.suspendPlayback();
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            panel.resumePlayback();
        }
    }
}
