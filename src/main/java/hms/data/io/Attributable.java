package hms.data.io;

import java.util.List;

/**
 * @noinspection unused
 */
public interface Attributable {
    /**
     * Gets a list of {@link AttributeValue}s.
     * @return {@link List} of {@link AttributeValue}s contained in the {@link Attributable}
     */
    List<AttributeValue> getAttributes();

    /**
     * Gets the {@link AttributeValue} with the given name.
     * @return {@link AttributeValue} that matches the specified name
     */
    AttributeValue getAttribute(String name);
}
