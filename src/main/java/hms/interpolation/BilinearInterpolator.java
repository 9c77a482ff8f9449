/*
 * Interpolates gage values linearly within triangles formed from the gage locations. The
 * triangulation is built from gage positions alone and each interpolation point's containing
 * triangle is looked up once, so interpolate only passes the current values to the triangulation
 * and samples it. Points outside every triangle receive NaN, and covers uses the same lookup to
 * test whether a gage set surrounds every point.
 */
package hms.interpolation;

import java.util.ArrayList;
import java.util.List;

import app.geometry.intersect.TinPoint;
import app.geometry.intersect.Triangulation;

/**
 * Interpolate with simple bilinear interpolation
 *
 */
public class BilinearInterpolator extends Interpolator
{
    private short[] gageIndices;
    private Triangulation spatialIndex;

    BilinearInterpolator(final InterpolatorBuilder builder)
    {
        super(builder);
        initialize();
    }

    private void initialize()
    {
        // Indices are kept in a short array and the gage count is capped at Short.MAX_VALUE;
        // larger sets fail here before any triangulation is built.
        if (getGages().size() > Short.MAX_VALUE)
        {
            throw new IllegalStateException("Cannot support more than " + Short.MAX_VALUE + " gages");
        }
        // The spatial index must exist before computeIndices, which searches it for each point.
        spatialIndex = buildSpatialIndex();
        gageIndices = computeIndices();
    }

    @Override
    float[] interpolate(final float[] gageData)
    {
        // Values are handed to the triangulation first; the cached triangle indices depend only on
        // locations and stay valid across calls.
        spatialIndex.setGages(gageData);
        final float[] interpolationPointData = new float[getPoints().size()];

        for (int i = 0; i < interpolationPointData.length; i++)
        {
            final short index = gageIndices[i];
            // A negative index, or one at or past the end of the triangle list, means the point
            // lies in no triangle, so its value is NaN.
            if (index < 0 || index >= spatialIndex.getTriangles().size())
            {
                interpolationPointData[i] = Float.NaN;
            }
            else
            {
                interpolationPointData[i] = spatialIndex.interpolateGage(index,
                                                                         getPoints().getX(i), getPoints().getY(i));
            }
        }

        return interpolationPointData;
    }

    @Override
    void rebuild()
    {
        initialize();
    }

    private short[] computeIndices()
    {
        final short[] indices = new short[getPoints().size()];

        for (int i = 0; i < indices.length; i++)
        {
            indices[i] = (short)spatialIndex.findTriangle(getPoints().getX(i), getPoints().getY(i));
        }

        return indices;
    }

    private Triangulation buildSpatialIndex()
    {
        final List<TinPoint> points = new ArrayList<>();
        for (int i = 0; i < getGages().size(); i++)
        {
            points.add(new TinPoint(getGages().getX(i), getGages().getY(i)));
        }
        return new Triangulation(points);
    }

    /**
     * Determines if every interpolation point falls inside a triangle of the triangulated gages.
     *
     * @param interpolationPoints the unique points to compute values for
     * @param gageSet the points to use as the basis for computing values
     * @return true if every point is covered
     */
    public static boolean covers(final InterpolationPoints interpolationPoints, final GageSet gageSet)
    {
        // Constructs the interpolator directly from a builder with no method set, bypassing
        // InterpolatorBuilder.build(); only its triangle indices are used.
        final BilinearInterpolator interpolator = new BilinearInterpolator(Interpolator.builder().setPoints(interpolationPoints).setGages(gageSet));
        return interpolator.indicesValid();
    }

    private boolean indicesValid()
    {
        for (final short index : gageIndices)
        {
            if (index < 0 || index >= spatialIndex.getTriangles().size())
            {
                return false;
            }
        }
        return true;
    }
}
