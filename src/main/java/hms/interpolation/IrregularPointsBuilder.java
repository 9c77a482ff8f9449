/*
 * Builds IrregularPoints from a coordinate list, which must be set; the list is passed on without
 * copying, so the points follow later changes to it.
 */
package hms.interpolation;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;

public class IrregularPointsBuilder
{
    private List<Coordinate> coordinates;

    public IrregularPointsBuilder setCoordinates(final List<Coordinate> coordinates)
    {
        this.coordinates = coordinates;
        return this;
    }

    public IrregularPoints build()
    {
        if (coordinates == null)
        {
            throw new IllegalStateException("IrregularlySpacedInterpolationPoints must be provided");
        }
        return new IrregularPoints(coordinates);
    }
}
