package hms.model.met.gridded;

/**
 * Receives events from a WeightedGagesMethod.
 * <p>
 * Does nothing. Subclasses should override these methods.</p>
 */
public class WeightedGagesListener
extends PrecipMethodHandler {
    /**
     * Constructs a WeightedGagesMethod listener by registering with the method.
     *
     * @param method method to register with.
     */
    public WeightedGagesListener(WeightedGagesMethod method)
    {
        // The base class registers this listener with the method. The fire methods there cast each
        // listener to this type, and listeners of other types are logged and skipped.
        super(method);
    }

    /**
     * Notification that the use indexing property changed in the method.
     * <p>
     * Does nothing.</p>
     *
     * @param indexing new use indexing value.
     */
    public void onUseIndexingChanged(boolean indexing) {
    }

    /**
     * Notification that the allow depth override property changed in the method.
     * <p>
     * Does nothing.</p>
     *
     * @param depth new allow depth override value.
     */
    public void onAllowDepthOverrideChanged(boolean depth)
    {
    }
}
