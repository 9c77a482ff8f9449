/*
 * Watches a gage data entry for a SedimentMethod2: a change of the entry's name or file path, or a
 * reset, calls the owner's flushRun. Detach runs the base detach and then drops the owner.
 */
package hms.model.basin.reservoir;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class ReservoirPercentListener extends DataEntryListener {
    private SedimentMethod2 owner;

    public ReservoirPercentListener(SedimentMethod2 watcher, DataEntry d) {
        super(d);
        owner = watcher;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onNameChanged2(String value) {
        owner.flushRun();
    }

    @Override
    public void onFilePathChanged(String value) {
        owner.flushRun();
    }

    @Override
    public void onReset() {
        owner.flushRun();
    }
}
