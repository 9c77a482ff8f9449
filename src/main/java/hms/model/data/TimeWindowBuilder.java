package hms.model.data;

import hec.heclib.util.HecTime;

import hms.grid.FloatGrid;

import java.time.LocalDateTime;

/**
 * Unset fields stay null. Setters return the builder for chaining.
 */
public class TimeWindowBuilder {
    FloatGrid series;
    LocalDateTime startTime;
    LocalDateTime endTime;

    public TimeWindowBuilder setSeries(FloatGrid values) {
        series = values;
        return this;
    }

    /**
     * HecTime overloads convert through getLocalDateTime.
     */
    public TimeWindowBuilder setStartTime(HecTime dateTime) {
        startTime = dateTime.getLocalDateTime();
        return this;
    }

    public TimeWindowBuilder setStartTime(LocalDateTime dateTime) {
        startTime = dateTime;
        return this;
    }

    public TimeWindowBuilder setEndTime(HecTime dateTime) {
        endTime = dateTime.getLocalDateTime();
        return this;
    }

    public TimeWindowBuilder setEndTime(LocalDateTime dateTime) {
        endTime = dateTime;
        return this;
    }

    public TimeWindow build() {
        return new TimeWindow(this);
    }
}
