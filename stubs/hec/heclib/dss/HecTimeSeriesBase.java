// Stand-in for hec.heclib.dss.HecTimeSeriesBase (outside library, not served): conversion between time-series intervals in minutes and DSS E parts ("1HOUR", "15MIN", "1DAY" ...).
package hec.heclib.dss;

public class HecTimeSeriesBase {

    public static String getEPartFromInterval(int minutes) {
        return minutes <= 0 ? "IR-YEAR" : Intervals.ePart(minutes);
    }

    /** Interval in minutes of an E part; 0 for irregular, -1 when unknown. */
    public static int getIntervalFromEPart(String ePart) {
        return Intervals.minutes(ePart);
    }
}
