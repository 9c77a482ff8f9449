package hms.map.ogr;

import hms.geo.GeometryConverter;

import org.gdal.ogr.Feature;
import org.locationtech.jts.geom.Geometry;

/**
 * One feature of an {@link OgrDataSource} layer, handed out as the opaque shape object.
 */
public class FeatureShape {

    private final OgrDataSource source;
    private final long layerIndex;
    private final Feature feature;

    FeatureShape(OgrDataSource source, long layerIndex, Feature feature) {
        this.source = source;
        this.layerIndex = layerIndex;
        this.feature = feature;
    }

    Feature getFeature() {
        return feature;
    }

    /**
     * The feature's geometry as a JTS geometry.
     */
    public Geometry getGeometry() {
        return GeometryConverter.fromGdal(feature.GetGeometryRef());
    }
}
