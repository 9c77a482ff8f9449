package hms.model.basin.routing;

/**
 * This object averages channel properties over one subreach
 * of a profile, using the depths at the subreach's end points.
 */
public class SubreachCalculator
{
    /**
     * Stateful between calls. setFlows must run before any getter, and setSubreachIndex must run
     * before the averages.
     */
    private BasinElement channel;
    private double[] flowValues;
    private double[] depthValues;
    private int subreachIndex;

    /**
     * Construct the initially empty object. The channel data may not have
     * been initialized yet, so don't try to load it yet.
     * @param element sharing reach properties
     */
    public SubreachCalculator(BasinElement element)
    {
        channel = element;
        // There are none so far...
        flowValues = null;
        subreachIndex = 0;
    }

    /**
     * Set the flow profile and compute the matching depths.
     * After this change, the index should be assigned with another call.
     * @param absQ absolute flow values in internal units
     */
    public void setFlows(double[] absQ)
    {
        // The flows are copied, so later changes to absQ do not affect the depths computed here.
        flowValues = new double[absQ.length];
        System.arraycopy(absQ, 0, flowValues, 0, absQ.length);

        // Parallel array of depths to further reduce time.
        depthValues = new double[flowValues.length];
        // Depths are computed once per profile, so every getter reuses them instead of calling
        // getDepthFromStorage again.
        for (int i = 0; i < flowValues.length; i++)
        {
            depthValues[i] = channel.getDepthFromStorage(flowValues[i]);
        }
    }

    /**
     * Set the index of the subreach to work on; the subreach spans
     * the profile points index - 1 and index.
     * @param index to one subreach data set
     */
    public void setSubreachIndex(int index)
    {
        // Checked only when assertions are enabled. An index of 0 would make the getters read
        // position -1 and throw ArrayIndexOutOfBoundsException.
        assert((index > 0) && (index < flowValues.length))
            : "subreach index " + index + " outside range";
        subreachIndex = index;
    }

    /* --------------------- Calculated properties ------------------- */
    public double getAverageDepth()
    {
        double averageDepth = 0.;
        averageDepth = 0.5 * (depthValues[subreachIndex - 1] + depthValues[subreachIndex]);
        return averageDepth;
    }

    public double getAverageFlow()
    {
        double averageFlow = 0.;
        averageFlow = 0.5 * (flowValues[subreachIndex - 1] + flowValues[subreachIndex]);
        return averageFlow;
    }

    /**
     * Get the arithmetic average of the dynamic wave speeds at a
     * subreach's end points.
     * @return average celerity
     */
    public double getAverageCelerity()
    {
        double averageCelerity = 0.;
        averageCelerity = 0.5 * (channel.getCelerity(depthValues[subreachIndex - 1])
                        + channel.getCelerity(depthValues[subreachIndex]));
        return averageCelerity;
    }

    /**
     * Get the time required for a water wave to travel a subreach.
     * @return travel time
     */
    public double getTravelTime()
    {
        double travelTime = 0.;
        // A zero average celerity gives an infinite or NaN travel time, not an exception.
        travelTime = this.getSubreachLength() / this.getAverageCelerity();
        return travelTime;
    }

    public double getTimeIncrement()
    {
        return channel.getSecondaryValueCopy().getDoubleValue();
    }

    /**
     * Each call builds a fresh copy under the element's lock, so repeated calls in a loop each
     * take that lock.
     */
    public double getLength()
    {
        return channel.getPrimaryValueCopy().getSiValue().value();
    }

    /**
     * Calculate the subreach length, which is the whole channel length
     * divided by the number of subreaches used in calculation.
     * @return length of one piece
     */
    public double getSubreachLength()
    {
        // For example, length 1000 with 5 profile points gives 4 subreaches of 250. A single-point
        // profile divides by zero and gives Infinity.
        return channel.getPrimaryValueCopy().getSiValue().value() / (depthValues.length - 1);
    }

    /**
     * Get the average of the flow areas at the subreach's end points.
     * @return the average flow area
     */
    public double getAverageFlowArea()
    {
        double averageFlowArea = 0.;
        averageFlowArea = 0.5 * (channel.getFlowArea(depthValues[subreachIndex - 1])
                        + channel.getFlowArea(depthValues[subreachIndex]));
        return averageFlowArea;
    }

    /**
     * Get the average storage width at the subreach's end points
     * times the subreach length.
     * A depth that is not above zero counts as zero width.
     * @return the storage value
     */
    public double getStorage()
    {
        double widthRight = 0.;
        double widthLeft = 0.;
        double storage;

        // Points with depth at or below zero get zero width, so getStorageWidth is never called
        // for a dry point. For example, widths 0 and 10 over a length of 250 give 1250.
        double depthRight = depthValues[subreachIndex - 1];
        if (depthRight > 0.)
            widthRight = channel.getStorageWidth(depthRight);

        double depthLeft = depthValues[subreachIndex];
        if (depthLeft > 0.)
            widthLeft = channel.getStorageWidth(depthLeft);

        storage = 0.5 * (widthRight + widthLeft) * this.getSubreachLength();

        return storage;
    }

    /**
     * The average returned is the arithmetic average of the ratio of
     * flow area to storage width at a subreach's end points.
     * A depth that is not above zero counts as zero.
     * @return hydraulic depth
     */
    public double getAverageHydraulicDepth()
    {
        double hydraulicDepthRight = 0.;
        double hydraulicDepthLeft = 0.;
        double hydraulicDepth = 0.;

        // The zero-depth guard also avoids dividing flow area by the storage width at a dry point.
        double depthRight = depthValues[subreachIndex - 1];
        if (depthRight > 0.)
            hydraulicDepthRight = channel.getFlowArea(depthRight) / channel.getStorageWidth(depthRight);

        double depthLeft = depthValues[subreachIndex];
        if (depthLeft > 0.)
            hydraulicDepthLeft = channel.getFlowArea(depthLeft) / channel.getStorageWidth(depthLeft);

        hydraulicDepth = 0.5 * (hydraulicDepthRight + hydraulicDepthLeft);

        return hydraulicDepth;
    }

    /**
     * Get the average of the top widths at the subreach's end points.
     * @return the average top width
     */
    public double getAverageWaveSpeed()
    {
        // This averages top widths, not celerities.
        double averageCelerity = 0.;
        averageCelerity = 0.5 * (channel.getTopWidth(depthValues[subreachIndex - 1])
                        + channel.getTopWidth(depthValues[subreachIndex]));
        return averageCelerity;
    }

    /**
     * @return the average flow area times the subreach length
     */
    public double getAverageFlowRate()
    {
        return getAverageFlowArea() * this.getSubreachLength();
    }
}
