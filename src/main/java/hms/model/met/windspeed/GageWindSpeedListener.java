/*
 * Watches the data entry of an element's wind speed gage. When the entry is renamed, moves to
 * another file or is reset, it tells the controller it was updated.
 */
package hms.model.met.windspeed;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class GageWindSpeedListener extends DataEntryListener {
    private GageWindSpeedController controller;
    final GageWindSpeedController owner;

    public GageWindSpeedListener(GageWindSpeedController owner, GageWindSpeedController controller, DataEntry entry) {
        super(entry);

        this.owner = owner;
        this.controller = controller;
    }

    /**
     * After the base detach the controller reference is dropped; owner is kept.
     */
    @Override
    public void detach() {
        super.detach();

        controller = null;
    }

    @Override
    public void onNameChanged2(String oldName) {
        controller.notifyUpdated();
    }

    @Override
    public void onFilePathChanged(String oldFileName) {
        controller.notifyUpdated();
    }

    @Override
    public void onReset() {
        controller.notifyUpdated();
    }
}
