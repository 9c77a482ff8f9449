package hms.data.io;

/**
 * The key type is always Double.class, which DatasetWriter maps to a real field and casts back
 * with (Double).
 */
public class DoubleAttribute implements AttributeValue {

    private final String name;
    /**
     * Stored as a primitive, so the value is never null; getValue boxes it on each call.
     */
    private final double value;

    /**
     * Defines private constructor. Construction of the {@link DoubleAttribute} should be performed with the static
     * factory.
     *
     * @param name of the {@link DoubleAttribute}
     * @param value of the {@link DoubleAttribute}
     */
    private DoubleAttribute(String name, double value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Static factory construct to build a {@link DoubleAttribute}.
     *
     * @return {@link DoubleAttribute} built from parameters
     */
    public static DoubleAttribute of(String name, double value) { return new DoubleAttribute(name, value); }

    /**
     * Gets the name.
     *
     * @return name of the {@link AttributeValue}
     */
    public String getName() { return name; }

    /**
     * Gets the double value.
     *
     * @return {@link Double} built from value
     */
    public Double getDoubleValue() { return value; }

    /**
     * Gets the unique key encoding name and type for the {@link AttributeValue}.
     * @return {@link FieldKey} encapsulating the {@link AttributeValue}'s name and type
     */
    public FieldKey getKey() { return FieldKey.of(name, Double.class); }

    /**
     * Gets the internal primitive casted as an Object type.
     *
     * @return {@link Object} built from internal primitive value
     */
    @Override
    public Object getValue() { return getDoubleValue(); }

}
