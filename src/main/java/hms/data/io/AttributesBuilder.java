package hms.data.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder to build {@link AttributeTable}. The builder performs basic validation of the parameters during building
 * and throws an {@link java.lang.IllegalArgumentException} if any required parameters are not provided.
 *
 * @noinspection UnusedReturnValue, unused
 */
public class AttributesBuilder {

    /**
     * Attributes associated with the table.
     */
    final List<AttributeValue> attributes = new ArrayList<>();

    /**
     * Adds a list of {@link AttributeValue}s to the {@link AttributeTable}.
     *
     * @param attributes {@link List} of {@link AttributeValue}s belonging to the {@link AttributeTable}
     * @return {@link AttributesBuilder} containing the {@link List} of {@link AttributeValue}s
     */

    public AttributesBuilder withAttributes(List<AttributeValue> attributes) {
        // Appends, so repeated calls accumulate attributes in call order; duplicates are kept.
        this.attributes.addAll(attributes);
        return this;
    }

    /**
     * Builds and returns the {@link AttributeTable} defined by the {@link AttributesBuilder}.
     *
     * @return {@link AttributeTable}
     * @throws IllegalArgumentException if {@link AttributeValue}s are not provided; conducted before the build step
     */
    public AttributesBuilder setAttributes(List<AttributeValue> attributes) { return withAttributes(attributes); }

    public AttributeTable build() {
        // An empty table is rejected, so every AttributeTable holds at least one attribute.
        if (this.attributes.isEmpty()) {
            throw new IllegalArgumentException("Attribute(s) must be provided");
        }
        return new AttributeTable(this);
    }

}
