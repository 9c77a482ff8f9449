// Stand-in for hec.heclib.util.HecTime (outside library, not served): a date and time of day held in seconds, parsed from and formatted to "01Jan2000, 24:00" style text (midnight shown as 24:00 of the day before), with minute arithmetic and an integer value in the unit of its granularity (0/10 seconds, 1/11 minutes, 2 hours, 3 days).
package hec.heclib.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HecTime implements Comparable<HecTime> {

    /** Day 0 of the minute, hour and day values: 31 December 1899. */
    private static final LocalDate BASE = LocalDate.of(1899, 12, 31);
    /** Second values count from 1 January 1970 so that they fit an int. */
    private static final long SECOND_BASE = ChronoUnit.DAYS.between(BASE, LocalDate.of(1970, 1, 1)) * 86400L;
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] MONTH_NAMES = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    private static final Pattern ISO = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})(.*)$");
    private static final Pattern DAY_MONTH_YEAR = Pattern.compile("^(\\d{1,2})[\\s\\-/]*([A-Za-z]{3,9})\\.?[\\s\\-/,]*(\\d{4}|\\d{2})(?!\\d)(.*)$");
    private static final Pattern MONTH_DAY_YEAR = Pattern.compile("^([A-Za-z]{3,9})\\.?\\s*(\\d{1,2}),?\\s*(\\d{4})(.*)$");
    private static final Pattern NUMERIC = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4}|\\d{2})(.*)$");
    private static final Pattern TIME = Pattern.compile("^(\\d{1,2}):?(\\d{2})(?::?(\\d{2}))?(?:\\.\\d*)?$");

    private boolean dateSet;
    private boolean timeSet;
    /** Whole days from BASE of the date part. */
    private long day;
    /** Seconds of the time part, 0 to 86400. */
    private long tod;
    private int granularity = 1;
    private boolean beginningOfDay;

    public HecTime() {
    }

    public HecTime(int granularity) {
        this.granularity = granularity;
    }

    public HecTime(HecTime other) {
        if (other != null) {
            granularity = other.granularity;
            beginningOfDay = other.beginningOfDay;
            set(other);
        }
    }

    public HecTime(String dateAndTime) {
        set(dateAndTime);
    }

    public HecTime(String date, String time) {
        set(date, time);
    }

    public HecTime(String date, String time, int granularity) {
        this.granularity = granularity;
        set(date, time);
    }

    public HecTime(Date date, int offsetMinutes) {
        set(date, offsetMinutes);
    }

    // ---- definition ----

    public boolean isDefined() {
        return dateSet && timeSet;
    }

    public boolean isDateDefined() {
        return dateSet;
    }

    public void setUndefined() {
        dateSet = false;
        timeSet = false;
        day = 0;
        tod = 0;
    }

    public int timeGranularity() {
        return granularity;
    }

    public int getTimeGranularity() {
        return granularity;
    }

    public void setTimeGranularity(int granularity) {
        this.granularity = granularity;
    }

    public void showTimeAsBeginningOfDay(boolean beginning) {
        beginningOfDay = beginning;
        if (isDefined()) {
            setSeconds(seconds());
        }
    }

    // ---- the instant in seconds from BASE ----

    private long seconds() {
        return day * 86400L + tod;
    }

    private void setSeconds(long s) {
        long d = Math.floorDiv(s, 86400L);
        long t = s - d * 86400L;
        if (t == 0 && !beginningOfDay) {
            d -= 1;
            t = 86400L;
        }
        day = d;
        tod = t;
        dateSet = true;
        timeSet = true;
    }

    private long unitSeconds() {
        switch (granularity % 10) {
            case 0:
                return 1L;
            case 2:
                return 3600L;
            case 3:
                return 86400L;
            default:
                return 60L;
        }
    }

    private long unitBase() {
        return granularity % 10 == 0 ? SECOND_BASE : 0L;
    }

    /** The time as an integer count of granularity units (minutes by default). */
    public int value() {
        if (!isDefined()) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.floorDiv(seconds() - unitBase(), unitSeconds());
    }

    public int getMinutes() {
        if (!isDefined()) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.floorDiv(seconds(), 60L);
    }

    // ---- setting ----

    public int set(HecTime other) {
        if (other == null || !other.dateSet && !other.timeSet) {
            setUndefined();
            return -1;
        }
        dateSet = other.dateSet;
        timeSet = other.timeSet;
        day = other.day;
        tod = other.tod;
        if (isDefined() && beginningOfDay != other.beginningOfDay) {
            setSeconds(seconds());
        }
        return 0;
    }

    public int set(int value) {
        setSeconds(unitBase() + (long) value * unitSeconds());
        return 0;
    }

    public void set(Date date, int offsetMinutes) {
        if (date == null) {
            setUndefined();
            return;
        }
        setSeconds(Math.floorDiv(date.getTime(), 1000L) + (long) offsetMinutes * 60L + SECOND_BASE);
    }

    public int set(String date, String time) {
        int status = setDate(date);
        int status2 = setTime(time);
        return status == 0 && status2 == 0 ? 0 : -1;
    }

    /** Sets from text holding a date, and optionally a time after it; returns 0, or -1 if it cannot be read. */
    public int set(String text) {
        if (text == null || text.trim().isEmpty()) {
            setUndefined();
            return -1;
        }
        String rest = parseDate(text.trim());
        if (rest == null) {
            setUndefined();
            return -1;
        }
        rest = rest.replaceFirst("^[\\s,;T:]+", "").trim();
        if (rest.isEmpty()) {
            if (!timeSet) {
                // a date given alone keeps its day, at 00:00, so that a time of day set next falls on it
                tod = 0;
                timeSet = true;
                return 0;
            }
            setSeconds(seconds());
            return 0;
        }
        return setTime(rest);
    }

    /** Sets the date part, keeping the time of day; returns 0, or -1 if the text is not a date. */
    public int setDate(String text) {
        if (text == null || parseDate(text.trim()) == null) {
            dateSet = false;
            return -1;
        }
        if (timeSet) {
            setSeconds(seconds());
        }
        return 0;
    }

    /** Sets the time of day ("12:00", "1200", "24:00", "12:00:30"), keeping the date; returns 0 or -1. */
    public int setTime(String text) {
        if (text == null) {
            timeSet = false;
            return -1;
        }
        Matcher m = TIME.matcher(text.trim());
        if (!m.matches()) {
            timeSet = false;
            return -1;
        }
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        int s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        long t = h * 3600L + min * 60L + s;
        if (min > 59 || s > 59 || t > 86400L) {
            timeSet = false;
            return -1;
        }
        tod = t;
        timeSet = true;
        if (dateSet) {
            setSeconds(seconds());
        }
        return 0;
    }

    /** Reads a leading date into day and dateSet; returns the text after it, or null. */
    private String parseDate(String text) {
        int y;
        int mo;
        int d;
        String rest;
        Matcher m;
        if ((m = ISO.matcher(text)).matches()) {
            y = Integer.parseInt(m.group(1));
            mo = Integer.parseInt(m.group(2));
            d = Integer.parseInt(m.group(3));
            rest = m.group(4);
        } else if ((m = DAY_MONTH_YEAR.matcher(text)).matches()) {
            d = Integer.parseInt(m.group(1));
            mo = monthNumber(m.group(2));
            y = fullYear(m.group(3));
            rest = m.group(4);
        } else if ((m = MONTH_DAY_YEAR.matcher(text)).matches()) {
            mo = monthNumber(m.group(1));
            d = Integer.parseInt(m.group(2));
            y = Integer.parseInt(m.group(3));
            rest = m.group(4);
        } else if ((m = NUMERIC.matcher(text)).matches()) {
            mo = Integer.parseInt(m.group(1));
            d = Integer.parseInt(m.group(2));
            y = fullYear(m.group(3));
            rest = m.group(4);
        } else {
            return null;
        }
        if (mo < 1 || mo > 12 || d < 1 || d > LocalDate.of(y, mo, 1).lengthOfMonth()) {
            return null;
        }
        day = ChronoUnit.DAYS.between(BASE, LocalDate.of(y, mo, d));
        dateSet = true;
        return rest;
    }

    private static int fullYear(String text) {
        int y = Integer.parseInt(text);
        if (text.length() == 2) {
            y += y < 50 ? 2000 : 1900;
        }
        return y;
    }

    private static int monthNumber(String name) {
        String up = name.toUpperCase();
        for (int i = 0; i < 12; i++) {
            if (MONTH_NAMES[i].startsWith(up) && up.length() >= 3 || up.equals("SEPT") && i == 8) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Sets the time to now in UTC (times are kept as UTC wall-clock time unless a caller shifts them). */
    public void setCurrent() {
        setTimeInMillis(System.currentTimeMillis());
    }

    /** Sets the time from milliseconds since 1970, read as UTC. */
    public void setTimeInMillis(long millis) {
        setSeconds(Math.floorDiv(millis, 1000L) + SECOND_BASE);
    }

    /** Milliseconds since 1970 of this time read as UTC; 0 when undefined. */
    public long getTimeInMillis() {
        if (!isDefined()) {
            return 0L;
        }
        return (seconds() - SECOND_BASE) * 1000L;
    }

    /** The date and time; an unset time reads as the start of 1970, as its milliseconds are 0. */
    public LocalDateTime getLocalDateTime() {
        if (!isDefined()) {
            return LocalDateTime.of(1970, 1, 1, 0, 0);
        }
        long s = seconds();
        long d = Math.floorDiv(s, 86400L);
        return BASE.plusDays(d).atStartOfDay().plusSeconds(s - d * 86400L);
    }

    /** The time as a java Date, taking this time to be offsetMinutes ahead of UTC. */
    public Date getJavaDate(int offsetMinutes) {
        return new Date((seconds() - SECOND_BASE - offsetMinutes * 60L) * 1000L);
    }

    // ---- arithmetic ----

    public void addMinutes(int minutes) {
        if (isDefined()) {
            setSeconds(seconds() + minutes * 60L);
        }
    }

    public void subtractMinutes(int minutes) {
        addMinutes(-minutes);
    }

    public void addDays(int days) {
        if (isDefined()) {
            setSeconds(seconds() + days * 86400L);
        } else if (dateSet) {
            day += days;
        }
    }

    public void subtractDays(int days) {
        addDays(-days);
    }

    /** Adds a count of granularity units. */
    public void add(int units) {
        if (isDefined()) {
            setSeconds(seconds() + units * unitSeconds());
        }
    }

    public void subtract(int units) {
        add(-units);
    }

    /** Subtracts another time's value, leaving the difference in granularity units as this value. */
    public void subtract(HecTime other) {
        if (isDefined() && other != null && other.isDefined()) {
            set(value() - other.value() + (int) (unitBase() / unitSeconds()));
        }
    }

    /** Drops the part of the time finer than the granularity. */
    public void cleanTime() {
        if (isDefined()) {
            long u = unitSeconds();
            setSeconds(Math.floorDiv(seconds(), u) * u);
        }
    }

    public static int computeNumberIntervals(int start, int end, int interval) {
        if (interval == 0) {
            return 0;
        }
        return (end - start) / interval;
    }

    /** Number of whole intervals (minutes) from this time to end. */
    public int computeNumberIntervals(HecTime end, int intervalMinutes) {
        if (intervalMinutes == 0 || end == null) {
            return 0;
        }
        return (int) ((end.seconds() - seconds()) / (intervalMinutes * 60L));
    }

    public static boolean isLeap(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    // ---- comparison ----

    private int cmp(HecTime other) {
        return Long.compare(seconds(), other.seconds());
    }

    public boolean equalTo(HecTime other) {
        return other != null && isDefined() == other.isDefined() && (!isDefined() || cmp(other) == 0);
    }

    public boolean notEqualTo(HecTime other) {
        return !equalTo(other);
    }

    public boolean greaterThan(HecTime other) {
        return cmp(other) > 0;
    }

    public boolean greaterThanEqualTo(HecTime other) {
        return cmp(other) >= 0;
    }

    public boolean lessThan(HecTime other) {
        return cmp(other) < 0;
    }

    public boolean lessThanEqualTo(HecTime other) {
        return cmp(other) <= 0;
    }

    public int compareTimes(HecTime other) {
        return Integer.signum(cmp(other));
    }

    /** Ordered by time, so times key sorted maps (the annual pattern editor's rows). */
    @Override
    public int compareTo(HecTime other) {
        return cmp(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HecTime && equalTo((HecTime) o);
    }

    @Override
    public int hashCode() {
        return isDefined() ? Long.hashCode(seconds()) : 0;
    }

    // ---- parts ----

    private LocalDate shownDate() {
        return BASE.plusDays(day);
    }

    public int year() {
        return shownDate().getYear();
    }

    public int month() {
        return shownDate().getMonthValue();
    }

    public int day() {
        return shownDate().getDayOfMonth();
    }

    public int dayOfYear() {
        return shownDate().getDayOfYear();
    }

    /** Day number of the (shown) date, 1 being 1 January 1900. */
    public int julian() {
        return (int) day;
    }

    public int minutesSinceMidnight() {
        return (int) (tod / 60L);
    }

    public int secondsSinceMidnight() {
        return (int) tod;
    }

    // ---- text ----

    /** Date as "01Jan2000". */
    public String date() {
        if (!dateSet) {
            return "";
        }
        LocalDate d = shownDate();
        return String.format("%02d%s%04d", d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear());
    }

    public String date(int style) {
        if (!dateSet) {
            return "";
        }
        LocalDate d = shownDate();
        String mon = MONTHS[d.getMonthValue() - 1];
        switch (style) {
            case 1:
                return String.format("%s %d, %04d", mon, d.getDayOfMonth(), d.getYear());
            case 2:
                return String.format("%d/%d/%04d", d.getMonthValue(), d.getDayOfMonth(), d.getYear());
            case 104:
                return String.format("%02d%s%04d", d.getDayOfMonth(), mon.toUpperCase(), d.getYear());
            default:
                return date();
        }
    }

    /** Time of day as "12:00" (with ":30" seconds when not whole minutes); midnight is "24:00". */
    public String time() {
        if (!timeSet) {
            return "";
        }
        String hm = String.format("%02d:%02d", tod / 3600L, tod % 3600L / 60L);
        return tod % 60L == 0 ? hm : hm + String.format(":%02d", tod % 60L);
    }

    /** Time of day as "12:00", or "12:00:00" with seconds. */
    public String getTime(boolean withSeconds) {
        if (!timeSet) {
            return "";
        }
        String hm = String.format("%02d:%02d", tod / 3600L, tod % 3600L / 60L);
        return withSeconds ? hm + String.format(":%02d", tod % 60L) : hm;
    }

    public String hourMinutes() {
        return String.format("%02d%02d", tod / 3600L, tod % 3600L / 60L);
    }

    public String dateAndTime() {
        return date() + ", " + time();
    }

    public String dateAndTime(int style) {
        return date(style) + ", " + time();
    }

    public String getXMLDateTime(int style) {
        LocalDateTime t = getLocalDateTime();
        return !isDefined() ? "" : t.toString().length() == 16 ? t + ":00" : t.toString();
    }

    public String toString(int style) {
        return dateAndTime(style);
    }

    @Override
    public String toString() {
        return isDefined() ? dateAndTime() : "";
    }
}
