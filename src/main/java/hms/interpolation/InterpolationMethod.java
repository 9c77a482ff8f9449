package hms.interpolation;

import hms.Messages;

/**
 * All possible values for spatial interpolation
 * <p>
 * To get a list of all possible methods use values()
 * The toString method provides a UI friendly string value for each method
 * @see Interpolator
 */
public enum InterpolationMethod
{
    /**
     * toString gives the localized label. UNSPECIFIED is rejected by InterpolatorBuilder, so
     * callers must choose one.
     */
    INVERSE_DISTANCE(Messages.getText("InverseDistanceInterpolation")),
    INVERSE_DISTANCE_SQUARED(Messages.getText("InverseDistanceSquaredInterpolation")),
    NEAREST_NEIGHBOR(Messages.getText("NearestNeighborInterpolation")),
    BILINEAR(Messages.getText("BilinearInterpolation")),
    UNSPECIFIED(Messages.getText("UnspecifiedInterpolation"));

    private final String label;

    InterpolationMethod(final String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
