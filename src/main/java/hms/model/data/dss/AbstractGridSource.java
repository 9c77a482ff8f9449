/*
 * Holds the state shared by the grid validators and runs validation one section at a time. Callers
 * choose sections with withParts and a time window with withWindow, then call validate, which
 * hands each section to the subclass's validateMetadata or validateData and merges the results.
 * cancel sets a shared atomic flag that subclasses may poll, and registered listeners receive the
 * events that subclasses fire.
 */
package hms.model.data.dss;

import hms.CheckResult;
import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbstractGridSource implements DataStore {

    final CropGrid descriptor;
    /**
     * Sections to validate: validate visits them in this set's iteration order, and an empty set
     * runs no checks.
     */
    final Set<DataSection> parts;
    /**
     * Starts as TimeWindow.unbounded(), so validateData receives that window until withWindow is
     * called.
     */
    TimeWindow window;
    /**
     * Atomic so that a cancel issued from another thread is seen by a validation loop that polls
     * the flag.
     */
    final AtomicBoolean cancelled;
    final PropertyChangeSupport listeners;

    AbstractGridSource(CropGrid elem) {
        this.descriptor = elem;
        this.parts = new LinkedHashSet<>();
        this.window = TimeWindow.unbounded();
        this.cancelled = new AtomicBoolean();
        this.listeners = new PropertyChangeSupport(this);
    }

    @Override
    public String sourceName() {
        return this.descriptor.getName();
    }

    @Override
    public DataStore withParts(DataSection... parts) {
        // Replaces the earlier sections rather than adding to them.
        this.parts.clear();
        // Set.of throws on a duplicate or null section, and by then the earlier sections are
        // already cleared.
        this.parts.addAll(Set.of(parts));
        return this;
    }

    @Override
    public DataStore withWindow(TimeWindow window) {
        this.window = window;
        return this;
    }

    @Override
    public CheckResult validate() {
        final List<CheckResult> results = new ArrayList<>();
        for (var part : this.parts) {
            // The switch covers both DataSection constants, so a new constant needs a new case
            // here.
            final var result = switch (part) {
                case METADATA -> validateMetadata();
                case DATA -> validateData(this.window);
            };
            results.add(result);
        }
        return CheckResult.merge(results.toArray(CheckResult[]::new));
    }

    abstract CheckResult validateMetadata();

    abstract CheckResult validateData(TimeWindow timeWindow);

    @Override
    public void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.listeners.addPropertyChangeListener(listener);
    }
}
