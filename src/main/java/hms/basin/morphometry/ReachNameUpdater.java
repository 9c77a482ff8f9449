package hms.basin.morphometry;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Renames a cached reach when the basin reports a named event.
 */
class ReachNameUpdater extends BasinListenerAdapter3 {
    final ReachStore store;

    ReachNameUpdater(ReachStore store, BasinModel2 basin){
        super(basin);
        this.store = store;
    }

    @Override
    public void onNamedEvent(String oldName, String newName) {
        // Only one reach with the old name is renamed, chosen in no fixed order.
        store.reaches.values().stream()
                .filter(reach -> reach.getName().equals(oldName))
                .findAny()
                .ifPresent(r -> r.setName(newName));
    }
}
