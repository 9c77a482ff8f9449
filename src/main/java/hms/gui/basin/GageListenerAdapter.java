/*
 * Listens to a gage data source and asks the sediment panel for a deferred refresh whenever a
 * temperature gage is added, removed or renamed. Once detached the owner is null, so later
 * callbacks throw NullPointerException, which is caught and dropped.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * This is only concerned with temperature gages, ignore any other data type.
 */
class GageListenerAdapter extends GageChangeEvent {

    private BasinSedimentPanel owner;

    public GageListenerAdapter(BasinSedimentPanel owner, DataSource2 observable) {
        super(observable);
        this.owner = owner;
    }

    @Override
    public void detach() {
        // The owner is cleared after the base detach; any event still arriving afterward fails on
        // the null owner and is swallowed below.
        super.detach();
        owner = null;
    }

    @Override
    public void onAdded(DataEntry c) {
        try {
            // A null entry or a null gage type throws NullPointerException here and is swallowed
            // like a null owner, so such events are ignored.
            if (c.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                owner.refreshLater();
            }
        } catch (NullPointerException e) {
            // no big deal
        }

    }

    @Override
    public void onRemoved(DataEntry c) {
        try {
            if (c.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                owner.refreshLater();
            }
        } catch (NullPointerException e) {
            // no big deal
        }

    }

    /**
     * The name argument is not used; only the entry's gage type decides whether to refresh.
     */
    @Override
    public void onRenamed(String s, DataEntry c) {

        try {
            if (c.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                owner.refreshLater();
            }
        } catch (NullPointerException e) {
            // no big deal
        }

    }
}
