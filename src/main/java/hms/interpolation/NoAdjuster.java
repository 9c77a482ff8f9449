/*
 * Passes values through unchanged, always returning new arrays so the caller's array is never the
 * one handed back. Nothing depends on gage locations, so rebuild does nothing.
 */
package hms.interpolation;

class NoAdjuster extends Adjuster
{
    NoAdjuster(final AdjusterBuilder builder)
    {
        super(builder);
    }

    @Override
    float[] adjustGages(final float[] inputGageData)
    {
        final float[] newGageData = new float[inputGageData.length];
        System.arraycopy(inputGageData, 0, newGageData, 0, newGageData.length);
        return newGageData;
    }

    @Override
    float[] adjustPoints(final float[] inputPointData)
    {
        final float[] newPointData = new float[inputPointData.length];
        System.arraycopy(inputPointData, 0, newPointData, 0, newPointData.length);
        return newPointData;
    }

    @Override
    void rebuild() {}
}
