package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.SimulationVariant;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The project cache associated with a project.
 */
public abstract class ProjectCache {
    /**
     * The wrapped project.
     */
    protected Project project;
    /**
     * Whether we're disposed or not.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Synchronize mutable element collections.
     */
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * The listeners on this project cache.
     */
    private List<ProjectListenerBase> listeners;
    /**
     * The element forwarder listeners, where the project cache becomes a listener.
     */
    protected List<ComputeListener> computeListeners;


    /**
     * Public constructor.
     *
     * @param project the project to wrapped
     */
    public ProjectCache(Project project) {
        this.project = project;

        // listeners must exist before any ProjectListenerBase is built, because its constructor
        // calls addListener.
        this.listeners = new ArrayList<>();
        this.computeListeners = new ArrayList<>();
    }

    /**
     * Dispose the managed resource.
     */
    public void dispose() {
        // Mark ourselves disposed.
        this.disposed.set(true);

        // Release the project.
        this.project = null;

        // Unregister the cache listeners.
        if ((this.listeners != null) && (this.listeners.size() > 0)) {
            // Iterates the copy from getListeners because unregister calls removeListener on this
            // same list; iterating it directly would throw ConcurrentModificationException.
            this.lock.lock();
            try {
                for (ProjectListenerBase listener: this.getListeners())
                    listener.unregister();
                this.listeners.clear();
                // After dispose, listeners is null, so addListener, removeListener and
                // notifications must not be called on a disposed cache.
                this.listeners = null;
            } finally {
                this.lock.unlock();
            }
        } // end of if

        // Detach all from the element listeners.
        if ((this.computeListeners != null) && (this.computeListeners.size() > 0)) {
            // Detaches from a copy so the loop does not depend on changes to computeListeners.
            List<ComputeListener> elementListeners = new ArrayList<>(this.computeListeners);
            for (ComputeListener listener : elementListeners)
                listener.detach();

            this.computeListeners.clear();
            this.computeListeners = null;
        } // end of if
    } // end of 'dispose'

    /** Closing a cache disposes of it. */
    public void close() {
        dispose();
    }

    /**
     * @return true, if this project cache has been disposed.
     */
    protected boolean isDisposed() {
        return this.disposed.get();
    } // end of 'isDisposed'


    /**
     * Listen to a project element.
     *
     * @param store the element to listen to.
     */
    protected void watchElement(ComputeBase store) {

        // This cache is passed as both owner and forwarding target.
        ForwardingElementListener listener = new ForwardingElementListener(this, store, this);
        this.computeListeners.add(listener);
    } // end of 'watchElement'

    /**
     * Remove a listener from a project element.
     *
     * @param elementType  the element type style.
     * @param elementName the element name.
     */
    protected void removeWatcher(ComputeType elementType, String elementName) {
        // Defensive copy...
        List<ComputeListener> copyList = new ArrayList<>(this.computeListeners);

        // Only the first listener matching both the compute type and a collator-equal name is
        // removed; duplicates stay attached.
        for (ComputeListener listener : copyList) {

            // Look for the first match, remove it, and return.
            if (listener.getComputeSpec().equals(elementType)) {
                // Names are compared with the shared collator, so matching follows its rules
                // rather than String.equals.
                if (DataUtil.getCollator().equals(listener.getComputeName(), elementName)) {
                    this.computeListeners.remove(listener);
                    listener.detach();
                    listener = null;
                    break;
                } // end of if
            } // end of if
        } // end of for
    } // end of 'removeWatcher'


    /**
     * Re-order a list of basin elements by name.
     *
     * @param elements The basin elements to be re-ordered by name.
     * @param names the wanted order of the basin elements.
     * @return A list of basin elements ordered by name.
     */
    protected List<BasinElement2> orderByNames(Collection<BasinElement2> elements, List<String> names) {
        // Holds our ordered result.
        List<BasinElement2> ordered = new ArrayList<>(elements.size());

        // Populate a set that we can modify.
        List<BasinElement2> unassignedElements = new ArrayList<>(elements);

        // Consider collation sorting.
        Collator c = DataUtil.createCollator();

        // The result follows the order of names; unnamed elements are dropped and unmatched names
        // skipped. For example elements {A, B, C} with names [C, A] give [C, A].
        for (String s : names) {
            for (BasinElement2 e : unassignedElements) {
                if (c.equals(s, e.getName())) {
                    ordered.add(e);
                    // Removing and then breaking at once keeps the modified list from being
                    // iterated further.
                    unassignedElements.remove(e);
                    break;
                } // end of if
            } // end of inner for-loop
        } // end of outer for-loop

        return ordered;
    } // end of 'orderByNames'

    public void notifyListeners(ComputeBase store, boolean isCurrent) {
        // The lock is reentrant, so a listener callback on the same thread may trigger another
        // notification without deadlock.
        this.lock.lock();

        try {
            for (ProjectListenerBase listener : this.getListeners())
                listener.onElementNotify(store, isCurrent);
        } finally {
            this.lock.unlock();
        }
    } // end of 'notifyListeners'

    /**
     * A time window time change.
     *
     * @param element the element
     * @param timeWindow the time window.
     */
    protected void onElementTime(ComputeBase element, HecTime timeWindow) {
        // An element counts as current only if it has a last execution and is up to date; the same
        // rule is used for updates and time changes.
        if (element.hasLastExecution() && element.isUpToDate())
            this.notifyListeners(element, true);
        else {
            this.notifyListeners(element, false);
        } // end of if-else
    } // end of 'onElementTime'

    /**
     * @param element the store
     */
    protected void onElementUpdate(ComputeBase element) {
        if (element.hasLastExecution() && element.isUpToDate())
            this.notifyListeners(element, true);
        else {
            this.notifyListeners(element, false);
        } // end of if-else
    } // end of 'onElementUpdate'

    /**
     * An element status event.
     *
     * @param element the element.
     * @param variant simulation variant
     * @param time simulation time
     */
    protected void onElementEvent(ComputeBase element, SimulationVariant variant, HecTime time) {
        // The variant is ignored; status events are handled as a time change.
        this.onElementTimeChange(element, time);
    } // end of 'onElementEvent'

    /**
     * A last execution time change.
     *
     * @param element the element.
     * @param time the last execution time.
     */
    protected void onElementTimeChange(ComputeBase element, HecTime time) {
        if (element.hasLastExecution() && element.isUpToDate())
            this.notifyListeners(element, true);
        else {
            this.notifyListeners(element, false);
        } // end of if-else
    } // end of 'onElementTimeChange'

    protected void notifyListeners(ComputeBase element, String oldName, String newName, boolean isCurrent) {
        this.lock.lock();

        try {
            for (ProjectListenerBase listener : this.getListeners())
                listener.onElementChange(element, oldName, newName, isCurrent);
        } finally {
            this.lock.unlock();
        }
    } // end of 'notifyListeners'

    protected void notifyElementUpdate(ComputeBase element) {
        this.lock.lock();

        try {
            for (ProjectListenerBase listener : this.getListeners())
                listener.onElementUpdate(element);
        } finally {
            this.lock.unlock();
        }
    } // end of 'notifyElementUpdate'


    /**
     * Add a listener to this cache.
     *
     * @param listener the listener to add.
     */
    public void addListener(ProjectListenerBase listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    } // end of 'addListener'

    /**
     * Remove a listener from this cache.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(ProjectListenerBase listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    } // end of 'removeListener'

    /**
     * @return a duplicate list of the active listeners.
     */
    protected List<ProjectListenerBase> getListeners() {
        List<ProjectListenerBase> copy;
        // Callers iterate this copy, so a listener can remove itself during notification.
        synchronized (this.listeners) {
            copy = new ArrayList<>(this.listeners);
        } // end of outer synchronized block
        return copy;
    } // end of 'getListeners'

    /**
     * @return the wrapped project.
     */
    protected Project getProject() {
        return this.project;
    } // end of 'getProject'

} // end of 'ProjectCache'
