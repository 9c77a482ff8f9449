/*
 * Watches paired or annual pattern data for a reservoir event and turns each edit to the data's
 * contents, description, units, name or unit system into a project-changed notice on that
 * reservoir, without passing the new values on.
 */
package hms.model.basin.reservoir;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

public class ReservoirElementListener extends PairedDataView {

    private ReservoirEvent reservoir;
    
    public ReservoirElementListener(ReservoirEvent reservoir,AnnualPatternData data) {
        super(data);
        this.reservoir = reservoir;
    }
    
    public ReservoirElementListener(ReservoirEvent reservoir, DataObserver data) {
        super(data);
        this.reservoir = reservoir;
    }
    
    /**
     * Clears the reservoir after detaching, so the change callbacks below are only valid while
     * attached, since each dereferences the reservoir.
     */
    @Override
    public void detach() {
        super.detach();
        this.reservoir = null;
    }
    @Override
    public void clearAll() {
        this.reservoir.notifyProjectChanged();
    }

    @Override
    public void setDescription(String description) {
        this.reservoir.notifyProjectChanged();
    }

    @Override
    public void setUnits(String units) {
        this.reservoir.notifyProjectChanged();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        this.reservoir.notifyProjectChanged();
    }
    
    @Override
    public void setUnitSystem(int unitSystemChanged) {
        this.reservoir.notifyProjectChanged();
    }
}
