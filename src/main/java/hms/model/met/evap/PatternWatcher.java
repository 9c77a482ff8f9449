package hms.model.met.evap;

import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataView;

/**
 * Watches a percent pattern and marks its owner invalid when the data or its metadata change.
 */
public class PatternWatcher extends PairedDataView {
    
    private PercentPatternEt owner;
    
    public PatternWatcher(PercentPatternEt owner, AnnualPatternData pattern) {
        super(pattern);
        this.owner = owner;
    }
    
    /**
     * Detaches the watcher from the data source and clears the reference to 
     * the owner.
     */
    @Override
    public void detach() {
        super.detach();
        // After detach the owner is cleared, so a later callback would throw a
        // NullPointerException; each caller detaches only once and then drops its reference.
        this.owner = null;
    }

    // Any change to the pattern invalidates the owner.
    
    @Override
    public void clearAll() {
        owner.invalidate();
    }

    @Override
    public void setUnits(String units) {
        owner.invalidate();
    }

    @Override
    public void setDescription(String description) {
        owner.invalidate();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        owner.invalidate();
    }

    @Override
    public void setUnitSystem(int unitSystem) {
        owner.invalidate();
    }
    
}
