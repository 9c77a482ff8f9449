/*
 * Base for gate control elements attached to a hydraulic structure; it keeps that structure and a
 * list of observers. The observer list is guarded by locking on the list itself, and every
 * iteration runs over a copy, so observer callbacks may add or remove observers meanwhile.
 * updateAll resets the structure and then updates each observer. Most other hooks are empty
 * defaults for subclasses to override.
 */
package hms.model.basin.hydraulics;

import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.HmsTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class HydraulicElement {
    protected final HydraulicStructure structure;
    private final List<HydraulicObserver> listeners;

    HydraulicElement(HydraulicStructure structure) {
        this.structure = structure;
        this.listeners = new ArrayList<HydraulicObserver>();
    }

    void detachListeners() {
        if (!this.listeners.isEmpty()) {
            synchronized (this.listeners) {
                // Iterates over a copy because each detach calls removeListener on this list;
                // clear then drops any observers that remain.
                for (HydraulicObserver listener : new ArrayList<HydraulicObserver>(this.listeners)) {
                    listener.detach();
                }
                this.listeners.clear();
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    List<HydraulicObserver> getListeners() {
        synchronized (this.listeners) {
            return new ArrayList<HydraulicObserver>(this.listeners);
        }
    }

    void addListener(HydraulicObserver listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    void removeListener(HydraulicObserver listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public GateControlMethod getControlMethod() {
        return GateControlMethod.UNDEFINED;
    }

    public abstract int validate();

    public abstract void setOpening(int value);

    public abstract void copyFrom(HydraulicElement element);

    public abstract void readParameters(List<ParsedLine> lines);

    public abstract void writeReport(PrintWriter writer);

    public abstract void refresh();

    public void onDataChanged(TimeStep timeStep, boolean changed) {
    }

    public void onReset() {
    }

    /**
     * By default returns a new empty list; subclasses that hold time series override it.
     */
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<HmsTimeSeries>();
    }

    public abstract double getValueAt(LocalDateTime time);

    abstract double getDerivativeAt(LocalDateTime time);

    public HydraulicStructure getStructure() {
        return this.structure;
    }

    public boolean isCustomStructure() {
        // True only when the owning structure is a ControlledElement.
        return this.getStructure() instanceof ControlledElement;
    }

    protected Reservoir getBasin() {
        return this.structure.getBasin();
    }

    public void onTextUpdate(String first, String second, String third) {
    }

    public void onTimeWindowChanged(LocalDateTime start, LocalDateTime end, int interval) {
    }

    private List<HydraulicObserver> snapshotListeners() {
        synchronized (this.listeners) {
            return new ArrayList<HydraulicObserver>(this.listeners);
        }
    }

    protected void updateAll() {
        this.structure.reset();
        for (HydraulicObserver listener : this.snapshotListeners()) {
            listener.update();
        }
    }

    /**
     * Only marks the owning reservoir as modified; the listeners in this package call it on each
     * data change.
     */
    protected void notifyBasinChanged() {
        this.getBasin().markModified();
    }
}
