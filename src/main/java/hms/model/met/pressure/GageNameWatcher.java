/*
 * Watches one gage data entry for its pressure method: a name change, a file-path change or a
 * reset each calls the owner's invalidate, and detach drops the owner reference after the base
 * detach.
 */
package hms.model.met.pressure;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class GageNameWatcher extends DataEntryListener {
    private GagePressureMethod owner;

    public GageNameWatcher(GagePressureMethod owner, DataEntry entry) {
        super(entry);
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        this.owner = null;
    }

    @Override
    public void onNameChanged2(String name) {
        this.owner.invalidate();
    }

    @Override
    public void onFilePathChanged(String path) {
        this.owner.invalidate();
    }

    @Override
    public void onReset() {
        this.owner.invalidate();
    }
}
