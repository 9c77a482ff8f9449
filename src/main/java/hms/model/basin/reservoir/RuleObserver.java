/*
 * Listener whose three hooks RuleBasedRelease calls when a rule is added, removed or updated; each
 * does nothing here.
 */
package hms.model.basin.reservoir;

public class RuleObserver extends ReleaseObserver {

    public RuleObserver(RuleBasedRelease release) {
        super(release);
    }

    public void onAdded(StorageZone rule) {
    }

    public void onRemoved(StorageZone rule) {
    }

    public void onUpdated(StorageZone rule) {
    }
}
