/*
 * Assigns each interpolation point the value of the closest gage by straight-line distance. The
 * nearest gage index for every point is found once, at construction and on rebuild, so interpolate
 * only copies values by index.
 */
package hms.interpolation;

/**
 * Interpolate with a simple nearest neighbor algorithm
 * <p>
 * Probably the simplest interpolation method, as it just finds the nearest gage data point to each
 * point being interpolated
 *
 */
class NearestNeighborInterpolator extends Interpolator
{
    private short[] nearestIndices;

    NearestNeighborInterpolator(final InterpolatorBuilder builder)
    {
        super(builder);
        initialize();
    }

    private void initialize()
    {
        // Indices are stored as shorts, so more than Short.MAX_VALUE gages cannot be addressed and
        // are rejected.
        if (getGages().size() > Short.MAX_VALUE)
        {
            throw new IllegalStateException("Cannot support more than " + Short.MAX_VALUE + " gages");
        }
        nearestIndices = findNearestIndices();
    }

    @Override
    void rebuild()
    {
        initialize();
    }

    private short[] findNearestIndices()
    {
        final short[] nearestIndices = new short[getPoints().size()];
        for (int i = 0; i < nearestIndices.length; i++)
        {
            nearestIndices[i] = nearestGage(getPoints().getX(i), getPoints().getY(i));
        }
        return nearestIndices;
    }

    private short nearestGage(final double x, final double y)
    {
        // Gage 0 seeds the minimum, so this needs at least one gage; squared distances are
        // compared because they order the same as distances without a square root.
        short minIndex = 0;
        double tempX = getGages().getX(0) - x;
        double tempY = getGages().getY(0) - y;
        double min = tempX * tempX + tempY * tempY;
        double tempDist;

        for (short i = 0; i < getGages().size(); i++)
        {
            tempX = getGages().getX(i) - x;
            tempY = getGages().getY(i) - y;
            tempDist = tempX * tempX + tempY * tempY;
            // Strict comparison keeps the lowest index on ties: gages at (0, 1) and (0, -1) are
            // equally far from (0, 0), and gage 0 wins.
            if (tempDist < min)
            {
                min = tempDist;
                minIndex = i;
            }
        }

        return minIndex;
    }

    @Override
    float[] interpolate(final float[] gageData)
    {
        final float[] interpolationPointData = new float[getPoints().size()];
        for (int i = 0; i < interpolationPointData.length; i++)
        {
            final short index = nearestIndices[i];
            // An index beyond the supplied values, as when gageData is shorter than the gage set,
            // yields NaN rather than an exception.
            if (index < 0 || index >= gageData.length)
            {
                interpolationPointData[i] = Float.NaN;
            }
            else
            {
                interpolationPointData[i] = gageData[index];
            }
        }
        return interpolationPointData;
    }
}
