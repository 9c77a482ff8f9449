/*
 * Base observer of a reservoir event: it registers with the reservoir when built and offers no-op
 * callbacks for updates, toggles, variable, table, rule and name changes and for run start, end,
 * reset and finish, for subclasses to override.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.model.data.PairedDataType;

import java.util.logging.Logger;

public class ReservoirListener {

    private static final Logger logger = Logger.getLogger(ReservoirListener.class.getName());
    
    private ReservoirEvent reservoir;
    
    public ReservoirListener(ReservoirEvent reservoir) {
        this.reservoir = reservoir;
        this.reservoir.addListener(this);
    }
    
    /**
     * Safe to call more than once; the null check skips the removal after the first call, and
     * getReservoir then returns null.
     */
    public void detach() {
        if( this.reservoir != null ) {
            this.reservoir.removeListener(this);
        }
        this.reservoir = null;
    }
    
    public void onUpdate() { }
    
    public void onToggle(boolean newVal) {}
    
    public void onVariableChanged(ReservoirVariable var, HecDouble value) {}
    
    /** The reservoir's notice of a new initial value, taken as the change of its variable. */
    public void onInitialValueChanged(ReservoirVariable var, HecDouble value) {
        onVariableChanged(var, value);
    }
    
    public void onTableChanged(TableType type) {}
    
    public void onRuleChanged(PairedDataType type) {}
    
    public void onStart() {}
    
    public void onEnd() {}
    
    public void onReset() {}
    
    public void onFinish() {}
    
    public void onNameChanged(String newName) {}
    
    public void onFlagChanged(boolean newVal) {}
    
    public ReservoirEvent getReservoir() {
        return this.reservoir;
    }
}
