/*
 * Public fields that ReachState.buildSummary fills from statistic measures; a field whose measure
 * is missing, or every field when there are no elements, keeps its newly constructed default.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * The Reach summary.
 */
public class ReachResult extends TimeSeriesBuffer {
    public HecDouble maxInflow = new HecDouble();
    public HecTime maxInflowTime = new HecTime(1);
    public HecDouble minInflow = new HecDouble();
    public HecTime minInflowTime = new HecTime(1);

    /**
     * Both volumes arrive divided by 1E3 when the unit system is 2; depths are stored unscaled.
     */
    public HecDouble inflowVolume = new HecDouble();
    public HecDouble inflowDepth = new HecDouble();
    public HecDouble channelLossVolume = new HecDouble();
    public HecDouble channelLossDepth = new HecDouble();

}
