package hms.model.data.variant;

import hec.heclib.util.HecTime;

import hms.util.TimeConverter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Objects;

/**
 * A gage's window of time, from a start to an end time (both in UTC). A window without times is
 * unbounded. Windows do not change; withEnd gives an altered copy.
 */
public final class TimeWindow {

    private static final DateTimeFormatter NAME_FORMAT = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("ddMMMyyyy, HH:mm").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter[] PARSE_FORMATS = {
            NAME_FORMAT,
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("d MMMM yyyy, HH:mm").toFormatter(Locale.ENGLISH),
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyyyy HHmm").toFormatter(Locale.ENGLISH),
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyyyy, HHmm").toFormatter(Locale.ENGLISH)};
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH);
    private static final String SEPARATOR = " - ";

    private final ZonedDateTime start;
    private final ZonedDateTime end;

    private TimeWindow(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    public static TimeWindow of(ZonedDateTime start, ZonedDateTime end) {
        return new TimeWindow(start, end);
    }

    public static TimeWindow of(HecTime start, HecTime end) {
        return new TimeWindow(TimeConverter.toZonedDateTime2(start), TimeConverter.toZonedDateTime2(end));
    }

    public static TimeWindow of(LocalDateTime start, LocalDateTime end) {
        return new TimeWindow(start.atZone(ZoneOffset.UTC), end.atZone(ZoneOffset.UTC));
    }

    /**
     * A window from the texts of its start and end times, as the gage file holds them.
     */
    public static TimeWindow of(String start, String end) {
        return new TimeWindow(parseTime(start), parseTime(end));
    }

    public static TimeWindow create(HecTime start, HecTime end) {
        return of(start, end);
    }

    public static TimeWindow create(LocalDateTime start, LocalDateTime end) {
        return of(start, end);
    }

    public static TimeWindow unbounded() {
        return new TimeWindow(null, null);
    }

    public static boolean isBounded(TimeWindow window) {
        return window != null && window.start != null && window.end != null;
    }

    /**
     * A bounded window whose end is not before its start.
     */
    public static boolean isValid(TimeWindow window) {
        return isBounded(window) && !window.end.isBefore(window.start);
    }

    /**
     * The name of a window, as formatName writes it, read back; null when it is not one.
     */
    public static TimeWindow parse(String name) {
        int at = name.indexOf(SEPARATOR);
        if (at < 0) {
            return null;
        }
        ZonedDateTime from = parseTime(name.substring(0, at));
        ZonedDateTime to = parseTime(name.substring(at + SEPARATOR.length()));
        return from == null || to == null ? null : new TimeWindow(from, to);
    }

    /**
     * The name that shows a window: its start and end times.
     */
    public static String formatName(ZonedDateTime start, ZonedDateTime end) {
        return NAME_FORMAT.format(start) + SEPARATOR + NAME_FORMAT.format(end);
    }

    private static ZonedDateTime parseTime(String text) {
        for (DateTimeFormatter format : PARSE_FORMATS) {
            try {
                return LocalDateTime.parse(text.trim(), format).atZone(ZoneOffset.UTC);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public TimeWindow withEnd(ZonedDateTime newEnd) {
        return new TimeWindow(start, newEnd);
    }

    public ZonedDateTime getStart() { return start; }

    public ZonedDateTime getEnd() { return end; }

    public HecTime getStartTime() { return TimeConverter.toHecTime(start); }

    public HecTime getEndTime() { return TimeConverter.toHecTime(end); }

    public HecTime getStartWindow() { return TimeConverter.toHecTime(start); }

    public HecTime getEndWindow() { return TimeConverter.toHecTime(end); }

    public String getStartDate() { return DATE_FORMAT.format(start); }

    public String getEndDate() { return DATE_FORMAT.format(end); }

    /**
     * The whole intervals from the start to the end of the window.
     */
    public int valueCount(int interval) {
        return (int) (Duration.between(start, end).toMinutes() / interval);
    }

    public int getCount(int interval) { return valueCount(interval); }

    public int countSteps(int interval) { return valueCount(interval); }

    /**
     * The values a series at the interval holds over the window, both ends included.
     */
    public int countValues(int interval) { return valueCount(interval) + 1; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeWindow)) {
            return false;
        }
        TimeWindow other = (TimeWindow) o;
        return Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return isBounded(this) ? formatName(start, end) : "";
    }
}
