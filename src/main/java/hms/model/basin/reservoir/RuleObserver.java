package hms.model.basin.reservoir;

/**
 * Hooks with no action; subclasses override the ones they need.
 */
public class RuleObserver extends ReleaseObserver {

    public RuleObserver(RuleBasedRelease release) {
        super(release);
    }

    public void onAdded(ReservoirRule rule) {
    }

    public void onRemoved(ReservoirRule rule) {
    }

    public void onUpdated(ReservoirRule rule) {
    }
}
