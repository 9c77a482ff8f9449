/*
 * Supplies defaults and checks for Gage construction: the search radius starts at Float.MAX_VALUE,
 * effectively no distance limit, and elevation and value start as NaN, meaning no data. Only the
 * location is required.
 */
package hms.interpolation;

import org.locationtech.jts.geom.Coordinate;

public class GageBuilder
{
    Coordinate location;
    float searchRadius = Float.MAX_VALUE;
    float elevation = Float.NaN;
    float value = Float.NaN;

    public GageBuilder setLocation(final Coordinate location)
    {
        this.location = location;
        return this;
    }

    public GageBuilder setSearchRadius(final float searchRadius)
    {
        this.searchRadius = searchRadius;
        return this;
    }

    public GageBuilder setElevation(final float elevation)
    {
        this.elevation = elevation;
        return this;
    }

    public Gage build()
    {
        if (location == null)
        {
            throw new IllegalStateException("Coordinate must be provided");
        }
        return new Gage(this);
    }
}
