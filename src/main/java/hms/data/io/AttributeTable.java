package hms.data.io;

import java.util.List;

/**
 * A set of attributes without an associated geometry.
 *
 * @noinspection UnusedReturnValue
 */
public class AttributeTable implements Attributable {

    /**
     * Attributes held by the table.
     */
    private final List<AttributeValue> attributes;

    /**
     * Construction method for the package private builder. Construction of the {@link AttributeTable} should be
     * performed with the static builder.
     *
     * @param builder {@link AttributesBuilder} used to create the {@link AttributeTable}
     */
    AttributeTable(AttributesBuilder builder) {
        // The builder's list is taken over directly; build has already rejected an empty list.
        this.attributes = builder.attributes;
    }

    /**
     * Static builder factory to create the {@link AttributeTable}.
     *
     * @return {@link AttributesBuilder}
     */
    public static AttributesBuilder builder() { return new AttributesBuilder(); }

    /**
     * Gets a list of {@link AttributeValue}s.
     * @return {@link List} of {@link AttributeValue}s contained in the {@link Attributable}
     */
    @Override
    public List<AttributeValue> getAttributes() {
        return attributes;
    }

    /**
     * Gets the attribute with the given attribute name.
     *
     * @param name name of the attribute to get value
     * @return {@link AttributeValue} matching name; null if no match is found
     */
    @Override
    public AttributeValue getAttribute(String name) {
        // With duplicate names any one matching attribute may be returned; a null or unknown name
        // matches nothing and gives null.
        return attributes.stream()
                .filter(attribute -> attribute.getName().equals(name))
                .findAny()
                .orElse(null);
    }

}
