/*
 * Keeps the reservoir panel's temperature gage list current. Each add, remove or rename of a
 * temperature gage calls refreshGageList directly, and other gage types are ignored. detach clears
 * panel, so later events throw inside the try and are dropped.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Refreshes the reservoir panel's temperature gage list when a temperature gage is added, removed
 * or renamed.
 */
class DataWatcher2 extends GageChangeEvent {

    private ReservoirPanel panel;

    DataWatcher2(ReservoirPanel panel, DataSource2 source) {
        super(source);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        try {
            // A null gage type also ends in the catch, because equals is called on the entry's
            // type.
            if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshGageList();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRemoved(DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshGageList();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshGageList();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
