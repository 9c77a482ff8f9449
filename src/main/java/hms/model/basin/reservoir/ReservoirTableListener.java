/*
 * Watches a data entry for a reservoir event and reports a rename, a file path change or a reset
 * as a project change on that reservoir.
 */
package hms.model.basin.reservoir;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class ReservoirTableListener extends DataEntryListener {

    private ReservoirEvent reservoir;
    
    public ReservoirTableListener(ReservoirEvent reservoir,DataEntry entry) {
        super(entry);
        this.reservoir = reservoir;
    }
    
    /**
     * After detach the reservoir is null, so the callbacks must not fire again.
     */
    @Override
    public void detach() {
        super.detach();
        this.reservoir = null;
    }
    
    @Override
    public void onNameChanged2(String name) {
        this.reservoir.notifyProjectChanged();
    }
 
    @Override
    public void onFilePathChanged(String filePath) {
        this.reservoir.notifyProjectChanged();
    }
    
    @Override
    public void onReset() {
        this.reservoir.notifyProjectChanged();
    }
}
