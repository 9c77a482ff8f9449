/*
 * Holds one gage's location, search radius, elevation and value, copied from a GageBuilder.
 * Equality and hashing cover all four fields, with floats compared by Float.compare so that two
 * gages without elevation data can still be equal.
 */
package hms.interpolation;

import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;

/**
 * A point used for interpolation
 * <p>
 * A NaN elevation signifies no elevation data
 *
 */
public class Gage
{
    private final Coordinate location;
    private final float searchRadius;
    private final float elevation;
    private final float value;

    Gage(final GageBuilder builder)
    {
        location = builder.location;
        searchRadius = builder.searchRadius;
        value = builder.value;
        elevation = builder.elevation;
    }

    public static GageBuilder builder()
    {
        return new GageBuilder();
    }

    Coordinate getLocation()
    {
        return location;
    }

    float getSearchRadius()
    {
        return searchRadius;
    }

    float getElevation()
    {
        return elevation;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final Gage gage = (Gage)o;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==;
        // the location check comes last and needs a non-null location, which GageBuilder requires.
        return Float.compare(gage.searchRadius, searchRadius) == 0
            && Float.compare(gage.elevation, elevation) == 0
            && Float.compare(gage.value, value) == 0
            && location.equals(gage.location);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields used by equals so equal gages share a hash.
        return Objects.hash(location, searchRadius, elevation, value);
    }
}
