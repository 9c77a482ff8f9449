/*
 * Maps data interval lengths in minutes to their localized display names and back, using the
 * Control_ message keys through Messages.getText. intervalToName and nameToInterval cover the same
 * 21 lengths, from 1 minute up to a week (10080), a 30-day month (43200) and a 365-day year
 * (525600). listIntervalNames builds on intervalToName to list the named multiples of a base
 * interval. The methods at the end only forward to these two conversions.
 */
package hms.util;

import hms.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that converts between data interval names recorded in computation settings and data
 * interval durations in administrative settings.
 *
 */
public class IntervalParser {

    /**
     * Returns the localized name of an interval given in minutes, or "Unknown" if the
     * interval is not recognized.
     *
     * @param minutes
     * @return
     */
    public static String intervalToName(int minutes) {
        // Each name is looked up through Messages.getText on every call rather than cached.
        String name;
        switch (minutes) {
            // Only the minute counts listed here have names; values such as 7 or 90 fall through
            // to the default.
            case 1:
                name = Messages.getText("Control_1min");
                break;
            case 2:
                name = Messages.getText("Control_2min");
                break;
            case 3:
                name = Messages.getText("Control_3min");
                break;
            case 4:
                name = Messages.getText("Control_4min");
                break;
            case 5:
                name = Messages.getText("Control_5min");
                break;
            case 6:
                name = Messages.getText("Control_6min");
                break;
            case 10:
                name = Messages.getText("Control_10min");
                break;
            case 15:
                name = Messages.getText("Control_15min");
                break;
            case 20:
                name = Messages.getText("Control_20min");
                break;
            case 30:
                name = Messages.getText("Control_30min");
                break;
            // From here the keys switch to hours: 60 is 1hr and 1440 is 24hr.
            case 60:
                name = Messages.getText("Control_1hr");
                break;
            case 120:
                name = Messages.getText("Control_2hr");
                break;
            case 180:
                name = Messages.getText("Control_3hr");
                break;
            case 240:
                name = Messages.getText("Control_4hr");
                break;
            case 360:
                name = Messages.getText("Control_6hr");
                break;
            case 480:
                name = Messages.getText("Control_8hr");
                break;
            case 720:
                name = Messages.getText("Control_12hr");
                break;
            case 1440:
                name = Messages.getText("Control_24hr");
                break;
            // 10080 is 7 days. The month is a fixed 30 days and the year a fixed 365 days, not
            // calendar lengths.
            case 10080:
                name = Messages.getText("Control_week");
                break;
            case 43200:
                name = Messages.getText("Control_month");
                break;
            case 525600:
                name = Messages.getText("Control_year");
                break;
            default:
                // Literal English text, not localized. listIntervalNames tests for this exact
                // string to skip lengths that have no name.
                name = "Unknown";
        }

        return name;
    }

    /**
     * Return -9999 if not a valid interval.
     * Uses strings defined in locale for interval values for duration minutes.
     *
     * @param name
     * @return
     */
    public static int nameToInterval(String name) {

        // Sentinel returned for null or for any text that matches no name.
        int intervalMinutes = -9999;

        if (name != null) {
            // Matching is exact and case-sensitive against the current bundle text; compareTo
            // returns 0 only for equal strings.
            if (name.compareTo(Messages.getText("Control_1min")) == 0) {
                intervalMinutes = 1;
            } else if (name.compareTo(Messages.getText("Control_2min")) == 0) {
                intervalMinutes = 2;
            } else if (name.compareTo(Messages.getText("Control_3min")) == 0) {
                intervalMinutes = 3;
            } else if (name.compareTo(Messages.getText("Control_4min")) == 0) {
                intervalMinutes = 4;
            } else if (name.compareTo(Messages.getText("Control_5min")) == 0) {
                intervalMinutes = 5;
            } else if (name.compareTo(Messages.getText("Control_6min")) == 0) {
                intervalMinutes = 6;
            } else if (name.compareTo(Messages.getText("Control_10min")) == 0) {
                intervalMinutes = 10;
            } else if (name.compareTo(Messages.getText("Control_15min")) == 0) {
                intervalMinutes = 15;
            } else if (name.compareTo(Messages.getText("Control_20min")) == 0) {
                intervalMinutes = 20;
            } else if (name.compareTo(Messages.getText("Control_30min")) == 0) {
                intervalMinutes = 30;
            } else if (name.compareTo(Messages.getText("Control_1hr")) == 0) {
                intervalMinutes = 60;
            } else if (name.compareTo(Messages.getText("Control_2hr")) == 0) {
                intervalMinutes = 120;
            } else if (name.compareTo(Messages.getText("Control_3hr")) == 0) {
                intervalMinutes = 180;
            } else if (name.compareTo(Messages.getText("Control_4hr")) == 0) {
                intervalMinutes = 240;
            } else if (name.compareTo(Messages.getText("Control_6hr")) == 0) {
                intervalMinutes = 360;
            } else if (name.compareTo(Messages.getText("Control_8hr")) == 0) {
                intervalMinutes = 480;
            } else if (name.compareTo(Messages.getText("Control_12hr")) == 0) {
                intervalMinutes = 720;
            } else if (name.compareTo(Messages.getText("Control_24hr")) == 0) {
                intervalMinutes = 1440;
            } else if (name.compareTo(Messages.getText("Control_week")) == 0) {
                intervalMinutes = 10080;
            } else if (name.compareTo(Messages.getText("Control_month")) == 0) {
                intervalMinutes = 43200;
            } else if (name.compareTo(Messages.getText("Control_year")) == 0) {
                intervalMinutes = 525600;
            }
        }

        return intervalMinutes;
    }


    /**
     * Provide a list of valid interval names for multiples of a base interval, ignoring all
     * values greater than a fixed span of a year.
     *
     * @param baseInterval
     * @return
     */
    public static List<String> listIntervalNames(int baseInterval){
        // Walks the multiples of baseInterval. With 15 it tries 15, 30, 45, 60 and so on; 45 has
        // no name and is skipped. The list then holds the names for 15, 30, 60, 120, 180, 240,
        // 360, 480, 720 and 1440 minutes plus week, month and year, in ascending order.
        int mult = 1;
        int intvl = baseInterval * mult;

        String name = intervalToName(intvl);

        List<String> list = new ArrayList<>();
        // note that intervalToName returns "Unknown" for intervals that do not match permitted
        // values (1,2,3,4,5,6,10,15,20,30,60,120,180,240,360,480,720,1440,10080,43200,525600)

        // the condition to exit this loop is the range maximum, which here is 1 year

        while (intvl <= 525600) {
            if (!"Unknown".equals(name)){
                list.add(name);
            }
            mult++;
            // The product is recomputed from the counter on each pass. Once it exceeds 525600 the
            // loop ends, so a base of 60 stops after 8760 passes.
            intvl = baseInterval * mult;

            name = intervalToName(intvl);
        }


        // A base of 7 yields only the week name, since 10080 is 7 × 1440 and no other named length
        // is a multiple of 7. A base with no named multiple gives an empty list.
        return list;
    }




    /** Other names callers use for intervalToName and nameToInterval. */
    public static String format(int minutes) {
        // Same result as intervalToName.
        return intervalToName(minutes);
    }

    public static String intervalToString(int minutes) {
        return intervalToName(minutes);
    }

    public static int parse(String name) {
        // Same as nameToInterval, giving -9999 when nothing matches.
        return nameToInterval(name);
    }

    public static int toMinutes(String name) {
        return nameToInterval(name);
    }
}
