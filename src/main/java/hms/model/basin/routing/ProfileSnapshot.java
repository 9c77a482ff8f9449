package hms.model.basin.routing;

/**
 * A profile of values with its time.
 */
class ProfileSnapshot
{
    private final double time;
    private final double[] values;

    /**
     * Construct the snapshot from a copy of the given values.
     * @param time of the recorded values
     * @param source is the array of values
     */
    ProfileSnapshot(double time, double[] source)
    {
        // The values are copied here, but getValues returns this internal array without another
        // copy.
        this.time = time;
        values = new double[source.length];
        System.arraycopy(source, 0, values, 0, source.length);
    }

    double getTime()
    {
        return time;
    }

    double[] getValues()
    {
        return values;
    }
}
