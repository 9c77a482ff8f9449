/*
 * Watches a data entry for a SpecifiedOutflowRoute and turns a change of the entry's name or file
 * path, or a reset, into a notifyProjectChanged call on that route. Detach runs the base detach
 * and then clears the owner reference.
 */
package hms.model.basin.reservoir;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class StorageTableListener extends DataEntryListener {
    private SpecifiedOutflowRoute owner;

    public StorageTableListener(SpecifiedOutflowRoute watcher, DataEntry value) {
        super(value);
        owner = watcher;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onNameChanged2(String value) {
        owner.notifyProjectChanged();
    }

    @Override
    public void onFilePathChanged(String value) {
        owner.notifyProjectChanged();
    }

    @Override
    public void onReset() {
        owner.notifyProjectChanged();
    }
}
