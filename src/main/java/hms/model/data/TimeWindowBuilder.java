/*
 * Collects a series and start and end times for a TimeWindow. HecTime arguments are converted to
 * LocalDateTime when they are set. Every setter and alias returns the builder, so calls can chain.
 * build passes the builder to TimeWindow's constructor, which copies its three fields.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.grid.FloatGrid;

import java.time.LocalDateTime;

public class TimeWindowBuilder {
    /**
     * These fields are package-private so TimeWindow's constructor can read them directly; any
     * field left unset stays null.
     */
    FloatGrid series;
    LocalDateTime startTime;
    LocalDateTime endTime;

    public TimeWindowBuilder setSeries(FloatGrid values) {
        series = values;
        return this;
    }

    /**
     * The HecTime is converted at call time, so later changes to it do not reach the builder.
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

    // Other forms the callers use for the setters above.

    public TimeWindowBuilder grid(FloatGrid values) { return setSeries(values); }

    public TimeWindowBuilder setGrid(FloatGrid values) { return setSeries(values); }

    public TimeWindowBuilder withSeries(FloatGrid values) { return setSeries(values); }

    public TimeWindowBuilder startTime(HecTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder startTime(LocalDateTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder start(HecTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder start(LocalDateTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder withStartTime(HecTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder withStartTime(LocalDateTime dateTime) { return setStartTime(dateTime); }

    public TimeWindowBuilder endTime(HecTime dateTime) { return setEndTime(dateTime); }

    public TimeWindowBuilder endTime(LocalDateTime dateTime) { return setEndTime(dateTime); }

    public TimeWindowBuilder end(HecTime dateTime) { return setEndTime(dateTime); }

    public TimeWindowBuilder end(LocalDateTime dateTime) { return setEndTime(dateTime); }

    public TimeWindowBuilder withEndTime(HecTime dateTime) { return setEndTime(dateTime); }

    public TimeWindowBuilder withEndTime(LocalDateTime dateTime) { return setEndTime(dateTime); }

    /**
     * Each call makes a new window from the builder's current values, so one builder can produce
     * several windows.
     */
    public TimeWindow build() {
        return new TimeWindow(this);
    }
}
