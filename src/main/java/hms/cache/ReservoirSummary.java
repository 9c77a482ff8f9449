/*
 * Public fields that ReservoirResult.buildSummary fills; each is set only when its statistic
 * measure exists, and none are set when the result has no elements.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * The reservoir summary.
 */
public class ReservoirSummary extends TimeSeriesBuffer {
    public HecDouble maxInflow = new HecDouble();
    public HecTime maxInflowTime = new HecTime(1);
    public HecDouble minInflow = new HecDouble();
    public HecTime minInflowTime = new HecTime(1);

    public HecDouble inflowVolume = new HecDouble();
    public HecDouble inflowDepth = new HecDouble();
    /**
     * Under unit system 2 this storage arrives divided by 1E3, like inflowVolume.
     */
    public HecDouble storageMaximum = new HecDouble();
    public HecDouble poolElevationMaximum = new HecDouble();
}
