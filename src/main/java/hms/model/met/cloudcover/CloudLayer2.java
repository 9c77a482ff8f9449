/*
 * Ties one gage entry to a LayeredCloudCover: the base listener is built on that entry, and name,
 * file path and reset events on it each call the owner's notifyUpdated. dispose runs the base
 * cleanup, then drops the owner.
 */
package hms.model.met.cloudcover;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class CloudLayer2
extends DataEntryListener {
    private LayeredCloudCover owner;

    public CloudLayer2(LayeredCloudCover owner, DataEntry gage) {
        super(gage);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.owner = null;
    }

    @Override
    public void onNameChanged2(String name) {
        this.owner.notifyUpdated();
    }

    @Override
    public void onFilePathChanged(String filePath) {
        this.owner.notifyUpdated();
    }

    @Override
    public void onReset() {
        this.owner.notifyUpdated();
    }
}
