/*
 * Forwards a gage data entry rename to the owning ReservoirParamsEditor, setting its percent gage
 * to the new name.
 */
package hms.gui.basin.table;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class SurfaceDataListener extends DataEntryListener
{
    final ReservoirParamsEditor owner;

    SurfaceDataListener(ReservoirParamsEditor owner, DataEntry entry) {
        super(entry);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String newName) {
        owner.setPercentGage(newName);
    }
}
