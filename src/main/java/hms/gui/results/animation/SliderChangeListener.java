/*
 * Moves the animator to the time under the slider thumb while the user is dragging it.
 */
package hms.gui.results.animation;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {
    final AnimationToolbar panel;

    SliderChangeListener(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        if (panel.timeSlider.getValueIsAdjusting()) {
            if (null != panel.animationModel.getStartTime()) {
                // The target time is the start plus the slider value times the step in minutes:
                // value 4 with step 15 gives start plus 60 minutes.
                panel.animator.setCurrentTime(panel.animationModel.getStartTime().plusMinutes(panel.timeSlider.getValue() * panel.animationModel.getTimeStep()));
            }
        }
    }
}
