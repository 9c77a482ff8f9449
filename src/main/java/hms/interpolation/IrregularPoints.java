/*
 * Serves interpolation points from a caller-supplied coordinate list, kept as given, so each index
 * maps directly to list order. The envelope is rebuilt on every getEnvelope call by expanding an
 * empty JTS Envelope over all coordinates; an empty list gives a null envelope.
 */
package hms.interpolation;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * A set of irregularly spaced values
 *
 */
public class IrregularPoints implements InterpolationPoints
{
    private final List<Coordinate> coordinates;

    IrregularPoints(final List<Coordinate> coordinates)
    {
        this.coordinates = coordinates;
    }

    @Override
    public int size()
    {
        return coordinates.size();
    }

    @Override
    public double getX(final int index)
    {
        return coordinates.get(index).getX();
    }

    @Override
    public double getY(final int index)
    {
        return coordinates.get(index).getY();
    }

    @Override
    public Envelope getEnvelope()
    {
        final Envelope envelope = new Envelope();
        for (final Coordinate c : coordinates)
        {
            envelope.expandToInclude(c);
        }
        return envelope;
    }
}
