/*
 * Watches one sunshine-hours gage entry. On a name, file-path or reset event it makes the owning
 * method drop its cached gage lookup, so the next read finds the gage again.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Refreshes the owning method when its sunshine gage changes.
 */
class SunshineGageListener extends DataEntryListener {

    private SunshineShortwaveMethod model;

    public SunshineGageListener (final DataEntry series,final SunshineShortwaveMethod model) {
        super(series);
        this.model = model;
    }

    @Override
    public void detach () {
        // The owner reference is cleared so a detached listener no longer holds the method.
        model = null;
        super.detach();
    }

    @Override
    public void onNameChanged2 (final String name) {
        model.refreshSeries();
    }

    @Override
    public void onFilePathChanged (final String name) {model.refreshSeries();}

    @Override
    public void onReset () {model.refreshSeries();}
}
