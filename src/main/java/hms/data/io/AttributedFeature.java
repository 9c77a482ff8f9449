package hms.data.io;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/**
 * A feature type representing geographic features located on a surface of the Earth. The
 * {@link AttributedFeature} contains attributes and an associated geometry.
 *
 * Note, {@link org.gdal.ogr.Feature} is often referred to as a Feature in the GDAL realm. Within this class,
 * Feature means {@link AttributedFeature}.
 *
 * @see AttributeTable
 * @noinspection UnusedReturnValue
 */
public class AttributedFeature implements Attributable {

    /**
     * Attributes associated with the feature.
     */
    private final List<AttributeValue> attributes;

    /**
     * Geometry associated with the feature.
     */
    private final Geometry geometry;

    /**
     * Construction method for the package private builder. Construction of the {@link AttributedFeature} should be
     * performed with the static builder.
     *
     * @param builder {@link FeatureBuilder} used to create the {@link AttributedFeature}
     */
    AttributedFeature(FeatureBuilder builder) {
        // Attributes and geometry come straight from the builder; geometry is never null because
        // build rejects it.
        this.attributes = builder.attributes;
        this.geometry = builder.geometry;
    }

    /**
     * Static builder factory to create the {@link AttributedFeature}.
     *
     * @return {@link FeatureBuilder}
     */
    public static FeatureBuilder builder() { return new FeatureBuilder(); }

    /**
     * Gets the {@link AttributedFeature} as a {@link AttributedFeature}.
     *
     * @return this {@link AttributedFeature}
     */
    public AttributedFeature asFeature() { return this; }

    public AttributedFeature toFeature() { return this; }

    public AttributedFeature copy() { return this; }

    /**
     * Gets a list of {@link AttributeValue}s.
     * @return {@link List} of {@link AttributeValue}s contained in the {@link Attributable}
     */
    @Override
    public List<AttributeValue> getAttributes() { return attributes; }

    /**
     * Gets the attribute with the given attribute name.
     * @param name name of the attribute to get value
     * @return {@link AttributeValue} matching name; null if no match is found
     */
    @Override
    public AttributeValue getAttribute(String name) {
        // With duplicate names any one match may be returned; an unknown or null name yields null,
        // so getAttributeValue then throws NullPointerException.
        return attributes.stream()
                .filter(attribute -> attribute.getName().equals(name))
                .findAny()
                .orElse(null);
    }

    /**
     * Gets the object value of the attribute for the given attribute name.
     * @param name name of the attribute to get value
     * @return object value of a named attribute
     */
    public Object getAttributeValue(String name) { return getAttribute(name).getValue(); }

    /**
     * Gets the {@link Geometry} associated with the {@link AttributedFeature}.
     * @return {@link Geometry} associated with the feature
     */
    public Geometry getGeometry() { return geometry; }

    /**
     * Gets the unique {@link FieldKey} associated with the  {@link AttributedFeature}s {@link AttributeValue}s.
     * as a set of {@link FieldKey}s. A {@link FieldKey} includes the name and type of {@link AttributeValue} value.
     *
     * @return {@link Set<FieldKey>} containing the unique {@link FieldKey}s from the {@link AttributedFeature}
     */
    public Set<FieldKey> getFieldKeys() {
        // Attributes with the same name and type collapse to one key; key order follows the
        // attribute list.
        Set<FieldKey> fieldKeys = new LinkedHashSet<>();
        this.attributes.forEach(attribute -> fieldKeys.add(attribute.getKey()));
        return fieldKeys;
    }
}
