/*
 * Reloads the emu's gradation whenever the given paired-data container reports an entry added,
 * removed or renamed. The entry passed in is never read, so every kind of change leads to the same
 * full EmuModel.loadGradation call.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

class DataListener2 extends PairedDataListener {
    private final EmuModel controller;

    DataListener2(EmuModel controller, PairedDataContainer2 source) {
        super(source);
        this.controller = controller;
    }

    @Override
    public void onPairedDataAdded(PairedData added) {
        controller.loadGradation();
    }

    @Override
    public void onPairedDataRemoved(PairedData removed) {
        controller.loadGradation();

    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData renamed) {
        controller.loadGradation();
    }
}
