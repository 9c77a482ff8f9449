/*
 * Renames a cached subbasin in a ReachStore2 when the basin reports a rename.
 */
package hms.basin.morphometry;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class ReachNameListener extends BasinListenerAdapter3 {
    final ReachStore2 store;

    ReachNameListener(ReachStore2 store, BasinModel2 basin) {
        super(basin);
        this.store = store;
    }

    @Override
    public void onNamedEvent(String oldName, String newName) {
        // At most one match is renamed, and the store's map keeps the old name as its key.
        store.reaches.values()
                .stream()
                .filter(reach -> reach.getName().equals(oldName))
                .findAny()
                .ifPresent(reach -> reach.setName(newName));
    }
}
