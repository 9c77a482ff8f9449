package hms.gui.results.animation;

import java.time.ZonedDateTime;

/**
 * The animation's time window: its start, current and end times and the minutes between frames.
 */
public interface TimeWindowSource {
    ZonedDateTime getStart();

    ZonedDateTime getCurrent();

    ZonedDateTime getEnd();

    int getInterval();
}
