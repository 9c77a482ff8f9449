package hms.gui.results.animation;

import java.time.ZonedDateTime;

/**
 * Exposes the toolbar's time window; start comes from the model's start time, current from the
 * animator.
 */
public class TimeWindowAdapter implements TimeWindowSource {
    final AnimationToolbar panel;

    public TimeWindowAdapter(AnimationToolbar panel) {
        this.panel=panel;
    }

    @Override
    public ZonedDateTime getStart() {
        return panel.animationModel.getStartTime();
    }

    @Override
    public ZonedDateTime getCurrent() {
        return panel.animator.getCurrentTime();
    }

    @Override
    public ZonedDateTime getEnd() {
        return panel.animationModel.getEndTime();
    }

    @Override
    public int getInterval() {
        return panel.animationModel.getTimeStep();
    }
}
