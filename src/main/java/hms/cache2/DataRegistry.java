package hms.cache2;

import hms.model.data.gage.DataEntry;

public final class DataRegistry extends KeyedRegistry<DataEntry, DataEntryKey> {

    /**
     * Listeners are detached before removal so the entry stops receiving events even if a caller
     * keeps a reference to it.
     */
    public void dispose(DataEntry data) {
        data.detachListeners();
        super.delete(data);
    }

    @Override
    protected DataEntryKey keyOf(DataEntry data) {
        return DataEntryKey.of(data);
    }

    @Override
    public void delete(DataEntry entity) {
        dispose(entity);
    }
}
