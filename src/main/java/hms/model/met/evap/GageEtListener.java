/*
 * Data entry listener tying one ET gage entry to a SpecifiedEt: a rename, file path change or
 * reset of the entry makes the owner refresh, which rebinds to the gage under its name and
 * notifies the owner's listeners.
 */
package hms.model.met.evap;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Listens for changes to an ET gage.
 * 
 */
class GageEtListener extends DataEntryListener {

    private SpecifiedEt owner;

    public GageEtListener(SpecifiedEt specifiedEt, DataEntry entry) {
        super(entry);
        owner = specifiedEt;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onNameChanged2(String name) {
        owner.refresh();
    }

    @Override
    public void onFilePathChanged(String filepath) {
        owner.refresh();
    }

    @Override
    public void onReset() {
        owner.refresh();
    }

}
