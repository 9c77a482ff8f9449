/*
 * Ends any cell edit in the owning panel when paired data is added, removed or renamed, so no edit
 * stays open across a change to the paired-data set.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

class DataSetListener extends PairedDataListener {

    final BaseTablePanel owner;

    DataSetListener(BaseTablePanel owner, PairedDataContainer2 elementStore) {
        super(elementStore);
        this.owner = owner;
    }

    @Override
    public void onPairedDataAdded(PairedData child) {
        owner.stopEditing(true);
    }

    @Override
    public void onPairedDataRemoved(PairedData child) {
        owner.stopEditing(true);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        owner.stopEditing(true);
    }
}
