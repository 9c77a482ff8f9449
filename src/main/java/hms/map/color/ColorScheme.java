package hms.map.color;

/**
 * Implemented by colour schemes that can be switched on or off.
 */
public interface ColorScheme {

    /**
     * Returns whether this ColorScheme is enabled
     * @return whether or not this ColorScheme is enabled
     */
    boolean isEnabled();
}
