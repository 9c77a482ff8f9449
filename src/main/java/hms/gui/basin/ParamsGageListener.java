/*
 * Watches a gage data source. Additions, removals and renames of temperature gages ask the panel
 * to schedule a refresh, and other gage types are ignored. detach stops the watching and clears
 * panel, after which events end in the swallowed NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Refreshes the linear reservoir sediment panel when a temperature gage is added, removed or
 * renamed, so its temperature gage choices stay current.
 */
class ParamsGageListener extends GageChangeEvent {

    final ElementParamsPanel owner;
    private ElementParamsPanel panel;

    ParamsGageListener(ElementParamsPanel owner, ElementParamsPanel panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRemoved(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        // The old name is not used; only the entry's gage type matters.
        refresh(entry);
    }

    private void refresh(DataEntry entry) {
        try {
            // The constant comes first, so a null gage type counts as not a temperature gage
            // instead of throwing.
            if (GageType.TEMPERATURE_GAGE.equals(entry.getGageType())) {
                panel.scheduleRefresh();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
