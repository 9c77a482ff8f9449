/*
 * Formats and parses the date and time text used across the program, converting between java.time
 * values, compact text such as 5Jan2020, long text such as 5 January 2021, and HecTime. The
 * compact date formatter, the two time formatters and the compact date parser are built lazily in
 * static fields. Each is rebuilt whenever DataUtil.getActiveLocale() returns a different locale,
 * so month names follow the active locale, while the long forms are fixed to US English. The
 * format methods build on one another: formatDateTime joins formatDate and formatTime with a comma
 * and a space. The methods at the end only forward to the named conversions.
 */
package hms.util;

import hec.heclib.util.HecTime;
import hms.model.data.DataUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dates and times are expressed in several formats in HEC-HMS. This convenience class encapsulates
 * the most common conversions. New static String methods may be added here as needed.
 *
 */
public class DateFormatter {
    private static final Logger logger = Logger.getLogger(DateFormatter.class.getName());
    private static final DateTimeFormatter longDateFormat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US);
    private static final DateTimeFormatter shortTimeFormat = DateTimeFormatter.ofPattern("HH:mm").withLocale(Locale.US);
    private static final DateTimeFormatter timeWithSecondsFormat = DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(Locale.US);
    private static final DateTimeFormatter longDateParseFormat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US);
    private static final DateTimeFormatter optionalSecondsTimeFormat = DateTimeFormatter.ofPattern("HH:mm[:ss]", Locale.US);

    /**
     * Formatters shared by every call. Each getter compares the stored formatter's locale with the
     * active locale and replaces the formatter on a mismatch, so a locale switch takes effect on
     * the next call.
     */
    private static DateTimeFormatter cachedDateFormatter;
    private static DateTimeFormatter cachedTimeFormatter;
    private static DateTimeFormatter cachedTimeWithSecondsFormatter;

    /**
     * Lenient, case-insensitive parser for compact dates, cached and refreshed the same way as the
     * formatters above.
     */
    private static DateTimeFormatter cachedParseFormatter;

    private DateFormatter() {
        // Not intended to be instantiated.
    }

    // <editor-fold defaultstate="collapsed" desc="ISO-8601 Format Conversion">

    public static int minutesOfDay(LocalDateTime time) {
        // Counts whole minutes since midnight of the same date. The until call truncates, so
        // 14:30:59 gives 870.
        LocalDateTime startOfDay = time.toLocalDate().atStartOfDay();
        return (int) startOfDay.until(time, ChronoUnit.MINUTES);
    }

    public static ZonedDateTime toUtcZonedDateTime(LocalDateTime time) {
        // Keeps the wall-clock fields and labels them as UTC; no shift between zones takes place.
        return time.atOffset(ZoneOffset.UTC).toZonedDateTime();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Date">
    public static String formatLongDate(LocalDateTime time) {
        return time.format(longDateFormat);
    }

    public static String formatDate(LocalDateTime time) {
        // Drops the time part, so 5 January 2020 at any hour gives 5Jan2020 in a US locale; the
        // month abbreviation comes from the active locale.
        return formatCompactDate(LocalDate.from(time));
    }

    private static String formatCompactDate(LocalDate date) {
        return date.format(
           getCompactDateFormatter());
    }


    private static DateTimeFormatter getCompactDateFormatter() {
      if (cachedDateFormatter == null || !cachedDateFormatter.getLocale().equals(DataUtil.getActiveLocale())) {
         cachedDateFormatter = DateTimeFormatter.ofPattern("dMMMyyyy").withLocale(DataUtil.getActiveLocale());
      }
      return cachedDateFormatter;
   }





    // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc="Time">
    public static String formatShortTime(LocalDateTime time) {
      return formatTime(LocalTime.from(time), false);
    }

    private static String formatTime(LocalTime time, boolean includeSeconds) {
      final DateTimeFormatter formatter;
      if (includeSeconds) {
         formatter = getTimeWithSecondsFormatter();
      } else {
         formatter = getShortTimeFormatter();
      }
      return time.format(formatter);
   }


   private static DateTimeFormatter getShortTimeFormatter() {
      if (cachedTimeFormatter == null || !cachedTimeFormatter.getLocale().equals(DataUtil.getActiveLocale())) {
         cachedTimeFormatter = DateTimeFormatter.ofPattern("HH:mm").withLocale(DataUtil.getActiveLocale());
      }
      return cachedTimeFormatter;
   }

   private static DateTimeFormatter getTimeWithSecondsFormatter() {
      if (cachedTimeWithSecondsFormatter == null || !cachedTimeWithSecondsFormatter.getLocale().equals(DataUtil.getActiveLocale())) {
         cachedTimeWithSecondsFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(DataUtil.getActiveLocale());
      }
      return cachedTimeWithSecondsFormatter;
   }

   public static String formatDateTime(LocalDateTime time) {
        // Gives text such as 5Jan2020, 14:30; the seconds are left out, not rounded.
        return formatDate(time) + ", " + formatTime(time.toLocalTime(), false);
    }

   public static String formatDateTimeWithSeconds(LocalDateTime time) {
        return formatDate(time) + ", " + formatTime(time.toLocalTime(), true);
    }

    public static LocalDateTime parseDateTime(String s) {

      String capitalizedString;
      LocalDateTime dt;

      // Only the first run of letters is recased, so 12JAN2020, 10:30 becomes 12Jan2020, 10:30,
      // which the case-sensitive month pattern below can match.
      capitalizedString = capitalizeWords(s);
      try {
         // The comma and colon are optional, so 12Jan2020 1030 and 12Jan2020, 10:30 both parse,
         // but the single space before the hour is required. This first try uses the JVM default
         // format locale.
         dt = LocalDateTime.parse(capitalizedString,
            DateTimeFormatter.ofPattern("dMMMyyyy[,] HH[:]mm")
               .withResolverStyle(ResolverStyle.SMART)
         );
      } catch (DateTimeParseException ex) {
         // On failure, retries with the active locale's month names. A second failure throws
         // DateTimeParseException to the caller.
         Locale currentLocale = DataUtil.getActiveLocale();
         dt = LocalDateTime.parse(capitalizedString,
            DateTimeFormatter.ofPattern("dMMMyyyy[,] HH[:]mm").withLocale(currentLocale)
               .withResolverStyle(ResolverStyle.SMART)
         );
      }

      return dt;
   }

   /**
    * Skips leading non-letters, uppercases the first letter, lowercases the letters right after
    * it, and stops at the next non-letter, leaving the rest of the string unchanged.
    */
   private static String capitalizeWords(String s) {

      StringBuilder sb = new StringBuilder(s);
      boolean capitalize = true;
      int i = 0;

      while (i < sb.length()) {

         char c = sb.charAt(i);
         if (capitalize) {
            if (Character.isLetter(c)) {
               sb.setCharAt(i, Character.toUpperCase(c));
               capitalize = false;
            }
         } else if (Character.isLetter(c)) {
            sb.setCharAt(i, Character.toLowerCase(c));
         } else {
            break;
         }
         i++;
      }

      return sb.toString();
   }

    public static LocalDate parseDate(String s) {
      LocalDate dt = null;

      try {
         // The input is trimmed first. On a mismatch the error is logged at WARNING and null is
         // returned, so callers must check for null.
         dt = LocalDate.parse(s.trim(), getParseFormatter());
      } catch (DateTimeParseException ex) {
         // string is not in dMMMyyyy format
         logger.log(Level.WARNING, ex, ex::getMessage);
      }

      return dt;
   }

   private static DateTimeFormatter getParseFormatter() {
      if (cachedParseFormatter == null || !cachedParseFormatter.getLocale().equals(DataUtil.getActiveLocale())) {
         cachedParseFormatter = new DateTimeFormatterBuilder()
               .parseLenient()
               .parseCaseInsensitive()
               .appendPattern("dMMMyyyy")
               .toFormatter(DataUtil.getActiveLocale());
      }
      return cachedParseFormatter;
   }

   /**
     * Parses a date text field using the specified date format.
     *
     * @param s
     * @return LocalDate
     */
    public static LocalDate parseLongDate(String s) {
      // Expects a full US English month name, as in 5 March 2021. The input is not trimmed, and a
      // mismatch throws DateTimeParseException.
      return LocalDate.parse(s, longDateParseFormat);
    }

    public static LocalTime parseTime(String s) {
      // Seconds are optional, so 14:30 and 14:30:15 both parse.
      return LocalTime.parse(s, optionalSecondsTimeFormat);
   }

    public static LocalDateTime parseDateAndTime(String s) {
      final LocalDate ld;
      final LocalDateTime dt;

      // Splits on commas, so 5 March 2021, 14:30 gives a date part and a time part. The time part
      // is trimmed, a missing or blank time gives midnight, and any text after a second comma is
      // ignored.
      String[] parts = s.split(",");
      ld = parseLongDate(parts[0]);
      if (parts.length > 1) {
         final String ts = parts[1].trim();
         if (ts.isBlank()) {
            return ld.atStartOfDay();
         } else {
            dt = LocalDateTime.of(ld, parseTime(ts));
         }
      } else {
         dt = ld.atStartOfDay();
      }

      return dt;
   }

   /**
     * Accepts a date and time string and returns a HecTime.
     * The arguments should be fully validated format and values consistent with "ddMMMyyyy" "HH:mm:ss".
     *
     * @param dateStr String in the format of "ddMMMyyyy"
     * @param timeStr String in the format of "HH:mm" or "HH:mm:ss"
     * @return a HecTime initialized to a specific date and time
     */
    public static HecTime parseHecTime(String dateStr, String timeStr) {

        HecTime hecTime = new HecTime(0);

        // The date and the time are each applied only when non-null.
        if (dateStr != null) {
           hecTime.setDate(dateStr);
        }
        if (timeStr != null) {
           hecTime.setTime(timeStr);
        }

        // Only a defined result goes through FileUtil.toLocalTime; otherwise the HecTime is
        // returned as built.
        return hecTime.isDefined() ? FileUtil.toLocalTime(hecTime) : hecTime;
   }


    /** Other names callers use for the conversions above. */
    public static ZonedDateTime toZonedDateTime(LocalDateTime time) {
        // Same result as toUtcZonedDateTime.
        return toUtcZonedDateTime(time);
    }

    public static String format(LocalDateTime time) {
        return formatDateTime(time);
    }

    public static LocalDateTime parse(String s) {
        return parseDateTime(s);
    }

    public static HecTime parse(String dateStr, String timeStr) {
        return parseHecTime(dateStr, timeStr);
    }

    public static int toMinutes(LocalDateTime time) {
        // Same as minutesOfDay: whole minutes since midnight.
        return minutesOfDay(time);
    }
}

// </editor-fold>
