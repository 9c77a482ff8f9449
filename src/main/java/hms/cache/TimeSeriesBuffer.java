/*
 * A plain holder of public, mutable fields with no behaviour: callers fill it with summary
 * statistics of a series (extremes with their times, moments, totals) and with element results
 * (peaks with their times, volume, depth), then read them back.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

public class TimeSeriesBuffer {
    /**
     * count starts at 0 and every HecDouble starts as a fresh, unset object, so a field nobody
     * fills stays unset.
     */
    public int count = 0;
    public HecDouble minimum = new HecDouble();
    public HecTime minimumTime = new HecTime(1);
    public HecDouble maximum = new HecDouble();
    public HecTime maximumTime = new HecTime(1);
    public HecDouble mean = new HecDouble();
    public HecDouble sum = new HecDouble();
    public HecDouble sumSquares = new HecDouble();
    public HecDouble stdDev = new HecDouble();
    public HecDouble skew = new HecDouble();
    public HecDouble kurtosis = new HecDouble();
    public HecDouble total = new HecDouble();
    /** The element summary that the results windows and the summary export read. */
    public HecDouble area = new HecDouble();
    public HecDouble peakOutflow = new HecDouble();
    public HecTime peakTime = new HecTime(1);
    public HecDouble peakStage = new HecDouble();
    public HecDouble outflowVolume = new HecDouble();
    public HecDouble outflowDepth = new HecDouble();
    public HecDouble peakInflow = new HecDouble();
    public HecTime peakInflowTime = new HecTime(1);
    public HecDouble peakDiversion = new HecDouble();
    public HecTime peakDiversionTime = new HecTime(1);
    /** Unit system of the values: 1 English, 2 SI. */
    public int unitSystem;
}
