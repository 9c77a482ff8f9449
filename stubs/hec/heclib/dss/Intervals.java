// Stand-in helper for hec.heclib.dss (outside library, not served): the time-series E-part names with their intervals in minutes, the record block each interval is stored in, and stepping by calendar months and years.
package hec.heclib.dss;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public final class Intervals {

    static final String[] NAMES = {"1MIN", "2MIN", "3MIN", "4MIN", "5MIN", "6MIN", "10MIN", "12MIN", "15MIN", "20MIN",
            "30MIN", "1HOUR", "2HOUR", "3HOUR", "4HOUR", "6HOUR", "8HOUR", "12HOUR", "1DAY", "1WEEK", "TRI-MONTH",
            "SEMI-MONTH", "1MON", "1YEAR"};
    static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720, 1440, 10080,
            14400, 21600, 43200, 525600};
    public static final int MONTH = 43200;
    public static final int YEAR = 525600;
    private static final LocalDate BASE = LocalDate.of(1899, 12, 31);
    private static final String[] MON = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private Intervals() {
    }

    private static String norm(String ePart) {
        String e = ePart == null ? "" : ePart.trim().toUpperCase(Locale.ROOT);
        e = e.replace("MINUTES", "MIN").replace("MINUTE", "MIN").replace("HOURS", "HOUR").replace("DAYS", "DAY")
                .replace("WEEKS", "WEEK").replace("MONTHS", "MON").replace("MONTH", "MON").replace("YEARS", "YEAR");
        return e;
    }

    /** Interval in minutes of an E part; 0 for irregular ("IR-..."), -1 when unknown. */
    public static int minutes(String ePart) {
        String e = norm(ePart);
        if (e.startsWith("IR-") || e.startsWith("~")) {
            return 0;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(e)) {
                return MINUTES[i];
            }
        }
        return -1;
    }

    /** E part for an interval in minutes (the nearest listed name at or above it). */
    public static String ePart(int minutes) {
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] >= minutes) {
                return NAMES[i];
            }
        }
        return "1YEAR";
    }

    /** Block length of the records of an E part: 1 day, 2 month, 3 year, 4 decade, 5 century. */
    public static int blockCode(String ePart) {
        String e = norm(ePart);
        if (e.startsWith("IR-")) {
            switch (e.substring(3)) {
                case "DAY":
                    return 1;
                case "MON":
                    return 2;
                case "DECADE":
                    return 4;
                case "CENTURY":
                    return 5;
                default:
                    return 3;
            }
        }
        int m = minutes(e);
        if (m <= 0) {
            return 3;
        }
        if (m <= 15) {
            return 1;
        }
        if (m <= 720) {
            return 2;
        }
        if (m <= 1440) {
            return 3;
        }
        if (m <= MONTH) {
            return 4;
        }
        return 5;
    }

    public static LocalDateTime toDateTime(long minutes) {
        return BASE.atStartOfDay().plusMinutes(minutes);
    }

    public static long toMinutes(LocalDateTime t) {
        return ChronoUnit.MINUTES.between(BASE.atStartOfDay(), t);
    }

    /** The time one interval after t (minutes from the HecTime base), by calendar for months and years. */
    public static long next(long t, int interval) {
        if (interval == MONTH) {
            return toMinutes(toDateTime(t).plusMonths(1));
        }
        if (interval == YEAR) {
            return toMinutes(toDateTime(t).plusYears(1));
        }
        return t + interval;
    }

    /** The first time on the interval grid at or after t. */
    public static long align(long t, int interval) {
        if (interval <= 0) {
            return t;
        }
        if (interval == MONTH || interval == YEAR) {
            LocalDateTime d = toDateTime(t);
            LocalDateTime a = interval == MONTH ? d.toLocalDate().withDayOfMonth(1).atStartOfDay()
                    : d.toLocalDate().withDayOfYear(1).atStartOfDay();
            if (a.isBefore(d)) {
                a = interval == MONTH ? a.plusMonths(1) : a.plusYears(1);
            }
            return toMinutes(a);
        }
        return Math.floorDiv(t + interval - 1, interval) * interval;
    }

    /** D part ("01JAN2000") of the block holding time t (a time at midnight belongs to the day before). */
    public static String blockStart(long t, int blockCode) {
        LocalDate d = toDateTime(t - 1).toLocalDate();
        switch (blockCode) {
            case 1:
                break;
            case 2:
                d = d.withDayOfMonth(1);
                break;
            case 4:
                d = LocalDate.of(d.getYear() - Math.floorMod(d.getYear(), 10), 1, 1);
                break;
            case 5:
                d = LocalDate.of(d.getYear() - Math.floorMod(d.getYear(), 100), 1, 1);
                break;
            default:
                d = d.withDayOfYear(1);
                break;
        }
        return String.format("%02d%s%04d", d.getDayOfMonth(), MON[d.getMonthValue() - 1], d.getYear());
    }
}
