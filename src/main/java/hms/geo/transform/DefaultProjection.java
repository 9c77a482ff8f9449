package hms.geo.transform;

/**
 * The projection used when a basin names no coordinate system: map coordinates are taken as they are.
 */
public class DefaultProjection extends CoordinateTransform {

    public DefaultProjection() {
        super(null, null);
    }
}
