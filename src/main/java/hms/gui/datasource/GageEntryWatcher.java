package hms.gui.datasource;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Follows the linked gage: a rename renames the data source entry, a new directory becomes its path.
 */
class GageEntryWatcher extends DataEntryListener {

    final GageDataSource owner;

    GageEntryWatcher(GageDataSource owner, DataEntry gage) {
        super(gage);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setName(name);
    }

    @Override
    public void onNameChanged2(String directory) {
        owner.setPath(directory);
    }
}
