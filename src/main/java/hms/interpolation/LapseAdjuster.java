/*
 * Looks up the gridded value at each interpolation point once, then applies the factor on both
 * sides of interpolation. With factor 0.5, a gage reading 20 at elevation 10 becomes 15, and an
 * interpolated 15 at a point whose grid value is 4 becomes 17.
 */
package hms.interpolation;

import hms.util.FileUtil;

/**
 * Performs lapse rate adjustment on gridded temperature points
 * <p>
 * Gage values are reduced by their elevation times the lapse rate before interpolation, and the
 * interpolated values are raised by the gridded elevation at each point times the lapse rate afterwards.
 */
class LapseAdjuster extends Adjuster
{
    /**
     * Computed in the field initializer, after super(builder) has set grid, data and points; the
     * points never change, so this is not recomputed.
     */
    private final float[] pointData = computePointData();

    LapseAdjuster(final AdjusterBuilder builder)
    {
        super(builder);
    }

    private float[] computePointData()
    {
        final float[] result = new float[getPoints().size()];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = data[grid.indexOf(getPoints().getX(i), getPoints().getY(i))];
        }

        return result;
    }

    @Override
    float[] adjustGages(final float[] inputGageData)
    {
        final float[] newGageData = new float[inputGageData.length];

        if (inputGageData.length != getGages().size())
        {
            throw new IllegalArgumentException("Cannot apply lapse rate adjustment for gages."
                + "Data for " + inputGageData.length + " gages was passed in,but " + getGages().size() + " are defined");
        }

        for (int i = 0; i < inputGageData.length; i++)
        {
            newGageData[i] = adjustGage(inputGageData[i], i);
        }

        return newGageData;
    }

    @Override
    float[] adjustPoints(final float[] inputPointData)
    {
        final float[] newPointData = new float[inputPointData.length];

        if (inputPointData.length != getPoints().size())
        {
            throw new IllegalArgumentException("Cannot apply lapse rate adjustment for gages."
                + "Data for " + inputPointData.length + " gages was passed in,but " + getPoints().size() + " are defined");
        }

        for (int i = 0; i < inputPointData.length; i++)
        {
            newPointData[i] = adjustPoint(inputPointData[i], i);
        }

        return newPointData;
    }

    /**
     * Gage elevations are read through getGages() on every adjustGages call, so a new gage set
     * needs no cached state refreshed.
     */
    @Override
    void rebuild() {}

    private float adjustPoint(final float pointData, final int index)
    {
        // Here this.pointData is the cached grid value, while the parameter is the interpolated
        // value; an undefined grid value gives NaN.
        if (FileUtil.isDefinedValue(this.pointData[index]))
        {
            return pointData + (this.pointData[index] * factor);
        }
        else
        {
            return Float.NaN;
        }
    }

    private float adjustGage(final float gageData, final int index)
    {
        return gageData - (getGages().getElevation(index) * factor);
    }
}
