/*
 * Wraps an array of gages and exposes per-index location, elevation and search radius;
 * interpolators and adjusters all address gages by this index. The array is kept as given, not
 * copied. copyGage gives a new Gage with its own Coordinate, so moving the copy leaves this set
 * unchanged.
 */
package hms.interpolation;

import org.locationtech.jts.geom.Coordinate;

public class GageSet
{
    private final Gage[] gages;

    public GageSet(final Gage[] gages)
    {
        this.gages = gages;
    }

    public int size()
    {
        return gages.length;
    }

    public Coordinate getLocation(final int index)
    {
        return gages[index].getLocation();
    }

    double getX(final int index)
    {
        return gages[index].getLocation().getX();
    }

    double getY(final int index)
    {
        return gages[index].getLocation().getY();
    }

    float getElevation(final int index)
    {
        return gages[index].getElevation();
    }

    double getSearchRadius(final int i)
    {
        return gages[i].getSearchRadius();
    }

    public Gage copyGage(final int index)
    {
        return Gage.builder()
            .setLocation(new Coordinate(gages[index].getLocation()))
            .setElevation(gages[index].getElevation())
            .setSearchRadius(gages[index].getSearchRadius())
            .build();
    }
}
