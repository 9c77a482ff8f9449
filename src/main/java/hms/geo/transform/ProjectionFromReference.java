package hms.geo.transform;

import org.gdal.osr.SpatialReference;

/**
 * The map projection of a spatial reference: forward takes geographic coordinates of the reference's
 * own datum to its projected ones, inverse takes them back.
 */
public class ProjectionFromReference extends CoordinateTransform {

    public ProjectionFromReference(SpatialReference reference) {
        this(reference.ExportToWkt(), reference.IsGeographic() != 0 ? reference.ExportToWkt() : reference.CloneGeogCS().ExportToWkt());
    }

    private ProjectionFromReference(String projected, String geographic) {
        super(geographic, projected);
    }
}
