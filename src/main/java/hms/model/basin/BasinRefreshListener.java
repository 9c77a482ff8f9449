/*
 * Watches one DataEntry and marks a BasinElement2 stale when the entry fires a name change, a file
 * path change or a reset. detach clears the element reference, so later events do nothing.
 */
package hms.model.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

import java.util.Optional;

class BasinRefreshListener extends DataEntryListener {

    private BasinElement2 zoneConfiguration;

    public BasinRefreshListener(final BasinElement2 zoneConfiguration, final DataEntry dataEntry) {

        super(dataEntry);
        this.zoneConfiguration = zoneConfiguration;
    }

    @Override
    public void detach() {
        super.detach();
        this.zoneConfiguration = null;
    }

    @Override
    public void onNameChanged2(final String name) {
        // Optional guards against the null reference left by detach.
        Optional.ofNullable(this.zoneConfiguration).ifPresent(BasinElement2::markStale);
    }

    @Override
    public void onFilePathChanged(final String name) {
        Optional.ofNullable(this.zoneConfiguration).ifPresent(BasinElement2::markStale);
    }

    @Override
    public void onReset() {
        Optional.ofNullable(this.zoneConfiguration).ifPresent(BasinElement2::markStale);
    }

}
