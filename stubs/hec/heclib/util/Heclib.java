// Stand-in for hec.heclib.util.Heclib (outside library, not served): the E part of a time-series interval given in minutes.
package hec.heclib.util;

import hec.heclib.dss.HecTimeSeriesBase;

public class Heclib {

    /** E part for an interval in minutes; status[0] gets 0, or -1 for a non-positive interval. */
    public static String getEPartFromInterval(int minutes, int[] status) {
        if (status != null && status.length > 0) {
            status[0] = minutes > 0 ? 0 : -1;
        }
        return HecTimeSeriesBase.getEPartFromInterval(minutes);
    }
}
