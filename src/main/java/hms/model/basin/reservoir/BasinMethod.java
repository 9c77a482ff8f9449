/*
 * Base for a reservoir's per-basin methods: it holds the owning reservoir and a list of
 * MethodObserver listeners, with locking on the list itself. Observers join through addListener
 * and leave through removeListener. Release detaches every observer and then drops the reservoir
 * reference, so it is the last call on a method. Subclasses supply index, loss and parsing
 * behaviour, while the quality and rule setters default to returning 0.
 */
package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasinMethod {

    private Reservoir basin;
    protected List<MethodObserver> listeners;

    public BasinMethod(Reservoir basin) {
        this.basin = basin;
        listeners = new ArrayList<MethodObserver>();
    }

    /**
     * The copy starts with an empty listener list; observers of the source method stay with the
     * source.
     */
    public BasinMethod(BasinMethod other, Reservoir basin) {
        this.basin = basin;
        listeners = new ArrayList<MethodObserver>();
    }

    public void release() {
        if(listeners != null && listeners.size() > 0) {
            synchronized (listeners) { 
                // Detaching removes each observer from listeners, so iteration runs over a
                // snapshot rather than the list being changed; the lock is reentrant, so
                // removeListener can take it again from this thread.
                ArrayList<MethodObserver> tmp = new ArrayList<MethodObserver>(listeners);
                Iterator<MethodObserver> iter = tmp.iterator();
                while (iter.hasNext()) { 
                    MethodObserver obv = iter.next();
                    obv.detach();
                }
                listeners.clear();
            }
        }
        basin = null;
    }

    public void addListener(MethodObserver listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(MethodObserver listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public abstract int getIndex();
    public abstract void setIndex(int index);
    public abstract double computeLoss(double in, double out);
    public abstract void copyFrom(BasinMethod other);
    public abstract void readCommands(List<ParsedLine> lines);
    public LossType getLossType() { return LossType.UNDEFINED_LOSS; }
    public void onDataChanged(DataSource2 src) { }

    public int setQualityCommand(String name, String command, GageType type) {
        return 0;
    }

    public int setQualityValue(String name, GageType type) {
        return 0;
    }

    public int setRuleCommand(String name, String command, PairedDataType type) {
        return 0;
    }

    public int setRuleValue(String name, PairedDataType type) {
        return 0;
    }

    Reservoir getBasin() { 
        return basin; 
    }

    /**
     * Must run before release, because release sets the reservoir to null and this call
     * dereferences it.
     */
    protected void registerWithBasin() { 
        this.getBasin().notifyElementChanged(this);
    }
}
