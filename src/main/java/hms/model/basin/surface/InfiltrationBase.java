package hms.model.basin.surface;

import hms.MessageLog;
import hms.util.ParsedLine;
import hms.model.TimeStep;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides a common base for surface infiltration methods.
 */
public abstract class InfiltrationBase {

    /**
     * synchronization object
     */
    protected final ReentrantLock lock;
    /**
     * the owning host
     */
    private final InfiltrationHost host;
    /**
     * listener list
     */
    private final List<RegisteredElement> listeners;

    /**
     * Creates a new infiltration method.
     *
     * @param host the parent
     */
    protected InfiltrationBase(InfiltrationHost host) {
        this.host = host;
        // The lock serves subclasses. The listener list is guarded separately by its own monitor.
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
    }

    /**
     * Calls detach method for each listener and removes them from the list.
     *
     * @see RegisteredElement#detach()
     */
    public void clearListeners() {
        // Detach runs over a copy, so listeners may unregister themselves during detach without
        // disturbing the iteration. The list is emptied afterwards.
        synchronized (listeners) {
            for (RegisteredElement e : copyListeners()) {
                e.detach();
            }
            listeners.clear();
        }
    }

    /**
     * Adds the given element to the listener list.
     *
     * @param e the listener to add
     */
    public void addListener(RegisteredElement e) {
        synchronized (listeners) {
            // Duplicates are kept, and removeListener drops only the first occurrence.
            listeners.add(e);
        }
    }

    /**
     * Removes the given element from the listener list.
     *
     * @param e the listener to remove
     */
    public void removeListener(RegisteredElement e) {
        synchronized (listeners) {
            listeners.remove(e);
        }
    }


    public abstract InfiltrationType getInfiltrationType();

    /**
     * Returns the rate of infiltration.
     */
    public abstract double computeRate(LocalDateTime time, double tair, double capacity);

    /**
     * Gets the owning host.
     */
    protected InfiltrationHost getHost() {
        return host;
    }

    /**
     * Gets the connected surface.
     */
    protected ComponentSource getSurfaceBasin() {
        // Assumes the host is also a ComponentSource. Any other host throws ClassCastException.
        return (ComponentSource) host;
    }

    /**
     * Convenience method to get the listeners.
     *
     * @return a copy of the listener list
     */
    protected List<RegisteredElement> copyListeners() {
        synchronized (listeners) {
            // The copy is taken under the monitor so callers can iterate it without holding the
            // lock.
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Notifies the surface parent.
     */
    protected void updateSurfaceBasin() {
        // Sends a plain change notice through the connected surface.
        getSurfaceBasin().notifyListeners();
    }

    protected void notifyChanged() {
        updateSurfaceBasin();
    }

    protected List<RegisteredElement> getListeners() {
        return copyListeners();
    }

    /**
     * Marks the owning subbasin modified, without a change notice.
     */
    protected void markModified() {
        getSurfaceBasin().getBasin().markDirty();
    }

    /**
     * Reads settings from the parse file elements given.
     */
    protected abstract void readRecords(List<ParsedLine> records);

    /**
     * Records a short summary of the models parameter settings.
     *
     * @param printWriter the output
     */
    protected abstract void printSummary(PrintWriter printWriter);

    protected abstract void applyTime(int step);

    /**
     * Checks the reasonableness of the surface infiltration parameters.
     */
    protected abstract int validate(MessageLog log);

    /**
     * Called before a time step; does nothing by default.
     *
     * @param step
     */
    void prepareStep(TimeStep step) {
        // nothing by default
    }

    /**
     * A hook for subclasses that is empty by default.
     */
    protected void onReset() {
    }

    public InfiltrationType getType() {
        return getInfiltrationType();
    }
}
