// Stand-in for mil.army.usace.hec.vortex.geo.Reprojector (outside library, not served): moves JTS geometries from one coordinate system to another through GDAL's OSR (needs GDAL's native library at run time).
package mil.army.usace.hec.vortex.geo;

import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osrConstants;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

public class Reprojector {
    private final String from;
    private final String to;

    private Reprojector(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A copy of geometry in the target system; the same coordinates when both systems are the same text. */
    public Geometry reproject(Geometry geometry) {
        Geometry copy = geometry.copy();
        if (from == null || to == null || from.equals(to)) {
            return copy;
        }
        SpatialReference source = new SpatialReference();
        source.SetFromUserInput(from);
        source.SetAxisMappingStrategy(osrConstants.OAMS_TRADITIONAL_GIS_ORDER);
        SpatialReference target = new SpatialReference();
        target.SetFromUserInput(to);
        target.SetAxisMappingStrategy(osrConstants.OAMS_TRADITIONAL_GIS_ORDER);
        CoordinateTransformation transform = CoordinateTransformation.CreateCoordinateTransformation(source, target);
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                double[] p = transform.TransformPoint(seq.getX(i), seq.getY(i));
                seq.setOrdinate(i, 0, p[0]);
                seq.setOrdinate(i, 1, p[1]);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        copy.geometryChanged();
        return copy;
    }

    /** Collects the source and target coordinate systems (WKT, EPSG:n or other GDAL-readable text). */
    public static class Builder {
        private String from;
        private String to;

        public Builder from(String crs) {
            from = crs;
            return this;
        }

        public Builder to(String crs) {
            to = crs;
            return this;
        }

        public Reprojector build() {
            return new Reprojector(from, to);
        }
    }
}
