package hms.data.io;

/**
 * {@link AttributeValue} is an immutable object. Designed to interact with the GDAL API, {@link AttributeValue}s
 * hold data and are composed of three pieces, a name, type, and value. The type parameters defines the underlying
 * value's data type to facilitate casting operations.
 *
 * @noinspection unused
 */
public interface AttributeValue {
    /**
     * Gets the name of the {@link AttributeValue}.
     *
     * @return name of the {@link AttributeValue}
     */
    String getName();

    /**
     * Gets the object value of the {@link AttributeValue}.
     *
     * @return object value of the {@link AttributeValue}
     */
    Object getValue();

    /**
     * Gets the key of the {@link AttributeValue}.
     *
     * @return key of the {@link AttributeValue}
     */
    FieldKey getKey();
}
