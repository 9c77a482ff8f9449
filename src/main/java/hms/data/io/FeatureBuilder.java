package hms.data.io;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * Builder to build {@link AttributedFeature}. The builder performs basic validation of the parameters during building
 * and throws an {@link java.lang.IllegalArgumentException} if any required parameters are not provided.
 *
 * @noinspection UnusedReturnValue, unused
 */
public class FeatureBuilder {

    /**
     * Attributes associated with the feature.
     */
    final List<AttributeValue> attributes = new ArrayList<>();

    /**
     * Geometry associated with the feature.
     */
    Geometry geometry;

    /**
     * Adds a list of {@link AttributeValue}s to the {@link AttributedFeature}.
     *
     * @param attributes {@link List} of {@link AttributeValue}s belonging to the {@link AttributedFeature}
     * @return {@link FeatureBuilder} containing the {@link List} of {@link AttributeValue}s
     */
    public FeatureBuilder withAttributes(List<AttributeValue> attributes) {
        // Appends to any attributes added earlier, including those from withAttribute; nothing is
        // deduplicated.
        this.attributes.addAll(attributes);
        return this;
    }

    /**
     * Adds an {@link AttributeValue} to the list of {@link AttributeValue}s to the {@link AttributedFeature}.
     *
     * @param attribute {@link AttributeValue} to add to the {@link List} of other {@link AttributeValue}s belonging
     *                                        to the {@link AttributedFeature}.
     * @return {@link FeatureBuilder} containing the {@link List} of {@link AttributeValue}s
     */
    public FeatureBuilder withAttribute(AttributeValue attribute) {
        // The order of withAttribute and withAttributes calls sets the attribute order, which
        // getFieldKeys preserves.
        attributes.add(attribute);
        return this;
    }

    /**
     * Adds a {@link Geometry} to the {@link AttributedFeature}.
     * @param geometry {@link Geometry} for the {@link AttributedFeature}
     * @return {@link FeatureBuilder} containing the {@link AttributedFeature}'s {@link Geometry}
     */
    public FeatureBuilder geometry(Geometry geometry) { return withGeometry(geometry); }

    public FeatureBuilder setGeometry(Geometry geometry) { return withGeometry(geometry); }

    public FeatureBuilder attributes(List<AttributeValue> attributes) { return withAttributes(attributes); }

    public FeatureBuilder setAttributes(List<AttributeValue> attributes) { return withAttributes(attributes); }

    public FeatureBuilder attribute(AttributeValue attribute) { return withAttribute(attribute); }

    public FeatureBuilder addAttribute(AttributeValue attribute) { return withAttribute(attribute); }

    public FeatureBuilder withGeometry(Geometry geometry) {
        // A later call replaces the earlier geometry.
        this.geometry = geometry;
        return this;
    }

    /**
     * Builds and returns the feature defined by the {@link FeatureBuilder}.
     *
     * @return {@link AttributedFeature} A object representing a feature.
     * @throws IllegalArgumentException if geometry is not provided; conducted before the build step
     */
    public AttributedFeature build() {
        // Geometry is the only required part; a feature with no attributes is valid.
        if (geometry == null) {
            throw new IllegalArgumentException("Geometry(s) must be provided");
        }

        return new AttributedFeature(this);
    }

}
