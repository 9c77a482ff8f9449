/*
 * A base observer of one ZoneConfiguration. The constructor registers it with the configuration,
 * detach unregisters it, and every callback is an empty hook for subclasses.
 */
package hms.model.basin;

public class ZoneConfigObserver {

    protected ZoneConfiguration zoneConfiguration;

    public ZoneConfigObserver(final ZoneConfiguration zoneConfiguration) {

        // The configuration must be non-null, because the constructor calls addObserver on it.
        this.zoneConfiguration = zoneConfiguration;
        this.zoneConfiguration.addObserver(this);
    }

    public void detach() {

        // Clearing the reference makes a second detach a no-op.
        if (this.zoneConfiguration != null) {
            this.zoneConfiguration.removeObserver(this);
            this.zoneConfiguration = null;
        }
    }

    public void onDescriptionChanged(final String description) {
    }

    public void onNameChanged(final String oldName, final String newName) {
    }

    public void onElementAdded(final BasinZone element) {
    }

    public void onElementRemoved(final BasinZone element) {
    }

    public void onElementRenamed(final String oldName, final String newName) {
    }

    public void onElementReset(final BasinZone element) {
    }
}
