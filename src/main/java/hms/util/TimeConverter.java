package hms.util;

import hec.heclib.util.HecTime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Date;
import java.util.Locale;

/**
 * Methods for converting times into various formats.
 *
 */
public class TimeConverter {

    /**
     * DateTimeFormatter instances are immutable, so this one instance is shared by every call to
     * parseDate.
     */
    private static final DateTimeFormatter dateFormatter = createDateFormatter();

    /**
     * Converts a defined HecTime into a ZonedDateTime with a zero UTC offset.
     *
     * @param time
     * @return the converted time, or null if the time is null or not defined
     */
    public static ZonedDateTime toZonedDateTime2(HecTime time) {
        ZonedDateTime zdt = null;
        if (time != null && time.isDefined()) {

            // The offset is fixed at zero, so the fields read as UTC whatever the default time
            // zone is. For example, 0 ms gives 1970-01-01T00:00Z.
            zdt = Instant
                .ofEpochMilli(time.getTimeInMillis())
                .atOffset(ZoneOffset.ofHours(0))
                .toZonedDateTime();

        }
        return zdt;
    }

    public static ZonedDateTime toZonedUtc(LocalDateTime time) {
        // "Z" resolves to UTC. The wall-clock fields are kept unchanged and only a zero offset is
        // attached.
        return time.atZone(ZoneId.of("Z"));
    }

    /**
     * Converts a ZonedDateTime into a HecTime. The HecTime is created with a zero
     * timezone offset, so its values match the instant of the given time in UTC.
     *
     * A null time gives an undefined HecTime.
     *
     * @param time
     * @return
     */
    public static HecTime toHecTime(ZonedDateTime time) {
        if (time == null) return new HecTime();
        HecTime hecTime = new HecTime(Date.from(time.toInstant()), 0);
        return hecTime;
    }

    /**
    *
    * See toHecTime above for a note about HecTime objects and their timezone offset.
    *
    * @param time
    * @return
    */
   public static HecTime toHecTimeUtc(LocalDateTime time) {
       // The local fields are read as UTC. The HecTime gets the same zero offset as toHecTime, so
       // both paths agree for the same wall-clock value.
       HecTime hecTime = new HecTime(Date.from(time.toInstant(ZoneOffset.ofHours(0))), 0);
       return hecTime;
   }

   /** The wall-clock fields read as UTC, as toHecTimeUtc. */
   public static HecTime toHecTime(LocalDateTime time) { return toHecTimeUtc(time); }

   public static HecTime toHecTimeWithInterval(LocalDateTime time, int intervalMinutes) {
           // The interval is fixed by the constructor first; set() then assigns the instant with
           // the same zero offset as toHecTimeUtc.
           HecTime hecTime = new HecTime(intervalMinutes);
           hecTime.set(Date.from(time.toInstant(ZoneOffset.ofHours(0))), 0);
       return hecTime;
   }


   /**
    * @param s String to parse into a date
    * @return LocalDateTime
    */
   public static LocalDateTime parseDate(String s) {
       // Only a date is parsed, and the time is always midnight. "05jan2020" gives
       // 2020-01-05T00:00.
       return LocalDateTime.of(LocalDate.parse(s, dateFormatter), LocalTime.MIDNIGHT);
   }


   /**
    * Maps a block size to its temporal unit; negative and positive values map alike.
    *
    * @param blockSize block size
    * @return
    */
   public static TemporalUnit toTemporalUnit(int  blockSize) {

       ChronoUnit unit = null;

       // Only magnitudes 1 to 5 are accepted; ±3 gives YEARS. Zero and anything beyond ±5 throw
       // IllegalArgumentException.
       switch (blockSize) {
           case -5:
           case 5:
               unit = ChronoUnit.CENTURIES;
               break;
           case -4:
           case 4:
               unit = ChronoUnit.DECADES;
               break;
           case -3:
           case 3:
               unit = ChronoUnit.YEARS;
               break;
           case -2:
           case 2:
               unit = ChronoUnit.MONTHS;
               break;
           case -1:
           case 1:
               unit = ChronoUnit.DAYS;
               break;
           default:
               throw new IllegalArgumentException("blockSize not recognized");
       }

       return unit;

   }
   private static DateTimeFormatter createDateFormatter() {
       // The English locale fixes month abbreviations regardless of the default locale, and
       // case-insensitive parsing accepts "05JAN2020" or "05jan2020". "dd" needs two day digits,
       // so "5Jan2020" fails.
       return new DateTimeFormatterBuilder()
               .parseCaseInsensitive()
               .appendPattern("ddMMMyyyy")
               .toFormatter(Locale.ENGLISH);
   }

   // <editor-fold defaultstate="collapsed" desc="Duration to Minutes + Seconds">
   /**
    *
    * @param elapsedMillis
    * @return two strings for minutes and seconds
    */
   public static String[] toMinutesAndSeconds(long elapsedMillis) {

       // For example, 125,400 ms is 125 s, giving "02" and "05". Minutes are not capped at 59:
       // 3,725,000 ms gives "62" and "05".
       long seconds = elapsedMillis / 1000;
       int minutes = (int) seconds / 60;
       long remainder = seconds - (minutes * 60);

       String minutesStr = String.format("%02d", minutes);
       String secondsStr = String.format("%02d", remainder);

       return new String[]{minutesStr, secondsStr};
   }

   // </editor-fold>


   /** Other names callers use for the conversions above. */
   public static ZonedDateTime toZonedDateTime(HecTime time) {
       return toZonedDateTime2(time);
   }

   public static HecTime convert(ZonedDateTime time) {
       return toHecTime(time);
   }

   public static LocalDateTime toLocalDateTime(ZonedDateTime time) {
       return (time == null) ? null : time.toLocalDateTime();
   }
}
