package hms.map.ogr;

import org.gdal.ogr.Feature;

/**
 * One feature of an {@link OgrDataSource} layer, handed out as the opaque shape object.
 */
class FeatureShape {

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
}
