/*
 * Keeps data entries keyed by EntryKey.of; delete forwards to dispose, which detaches listeners
 * and then calls the base delete, so there is no recursion.
 */
package hms.cache2;

import hms.model.data.gage.DataEntry;

public final class DataRegistry extends KeyedRegistry<DataEntry, EntryKey> {

    public void dispose(DataEntry data) {
        data.detachListeners();
        super.delete(data);
    }

    @Override
    protected EntryKey keyOf(DataEntry data) {
        return EntryKey.of(data);
    }

    @Override
    public void delete(DataEntry entity) {
        dispose(entity);
    }
}
