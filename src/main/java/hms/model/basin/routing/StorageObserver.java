package hms.model.basin.routing;

/**
 * Registers itself with a basin element until it is unregistered.
 */
public class StorageObserver {

    private BasinElement storage;

    public StorageObserver(BasinElement storage) {
        super();
        this.storage = storage;
        this.storage.addListener(this);
    }

    /**
     * A second call does nothing, because the element is cleared after deregistering.
     */
    public void unregister() {
        if (this.storage != null) {
            this.storage.removeListener(this);
            this.storage = null;
        }
    }
}
