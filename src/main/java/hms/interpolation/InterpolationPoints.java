package hms.interpolation;

import org.locationtech.jts.geom.Envelope;

/**
 * Simple interface defining a list of evenly or unevenly spaced locations to interpolate into
 *
 */
public interface InterpolationPoints
{
    /**
     * Valid indices run from 0 to size - 1, and getX/getY use the same index.
     */
    int size();
    double getX(int index);
    double getY(int index);
    Envelope getEnvelope();
}
