/*
 * Base observer for DataSource2 changes: DataSource2 calls these hooks on observers of this type
 * after adds, removals, renames and time-window updates, and each hook does nothing unless a
 * subclass overrides it.
 */
package hms.model.data.gage;

import hec.heclib.util.HecTime;

import hms.model.ComputeLink;
import hms.model.data.variant.TimeWindow;

public class GageChangeEvent extends ComputeLink {

    public GageChangeEvent(DataSource2 dss) {
        super(dss);
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void onAdded(DataEntry entry) {

    }

    public void onRemoved(DataEntry entry) {

    }

    public void onRenamed(String oldName, DataEntry newData) {

    }

    public void onWindowChanged(DataEntry entry, TimeWindow oldWindow, TimeWindow newWindow) {

    }

    public void onTimeRangeChanged(DataEntry entry, HecTime startTime, HecTime endTime) {

    }

    public void onTimeRangeUpdated(DataEntry entry, HecTime startTime, HecTime endTime) {

    }
}
