/*
 * Tracks a start, previous and current time for a run: reset sets all three to one time, and
 * advance moves current forward by accumulated seconds, keeping the prior current as previous.
 */
package hms.model.basin.sediment;

import java.time.LocalDateTime;

class SimulationClock
{
    private LocalDateTime start;
    private LocalDateTime previous;
    private LocalDateTime current;
    private double elapsedSeconds;

    private void reset(final LocalDateTime time) {
        this.start = time;
        this.previous = time;
        this.current = time;
        this.elapsedSeconds = 0.0;
    }

    private void advance(final double deltaTime) {
        this.elapsedSeconds += deltaTime;
        this.previous = this.current;
        // Example: 90000 accumulated seconds give 1 day and 3600 seconds past start; the 0.5
        // rounds the leftover to the nearest second.
        final int dayShift = (int)(this.elapsedSeconds / 86400.0);
        final int secondShift = (int)(this.elapsedSeconds - dayShift * 86400 + 0.5);
        this.current = this.start.plusDays(dayShift).plusSeconds(secondShift);
    }

    final LocalDateTime getPrevious() {
        return this.previous;
    }

    final LocalDateTime getCurrent() {
        return this.current;
    }
}
