/*
 * Registers itself with ProjectDataRegistry when built, and unregister removes it again. Every
 * handler here is empty, for subclasses to override. The alias methods forward to the base
 * handlers, so overriding onNamedDataChanged alone catches both basin-name and run-name events.
 */
package hms.model.data;

import hms.geo.MathUtil;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.ElementGroup;
import hms.model.met.MetProxy;
import hms.model.project.ComputeSpecification;

import java.util.Set;

public class DataChangeListener {
    public DataChangeListener() {
        // The object is added to the registry before any subclass constructor body runs.
        ProjectDataRegistry.addListener(this);
    }

    public void unregister() {
        ProjectDataRegistry.removeListener(this);
    }

    public void onComputeSpecification(final ComputeSpecification spec, final Class<?> reason) {
    }

    public void onBasinEvent(final MathUtil e, final Class<?> reason) {
    }

    public void onBasinElementChanged(final BasinModel3 bm3, final Class<?> reason) {
    }

    public void onMetChanged(final MetProxy proxy) {
    }

    public void onNamedDataChanged(final String name, final Class<?> type) {
    }

    public void onNamedDataAdded(final String name, final Class<?> type) {
    }

    public void onBasinElementsChanged(final Set<Basin> elements, final Class<?> reason) {
    }

    public void onBasinSelection(final ElementGroup s, final Class<?> reason) {
    }

    // The registry's names for the events above; each hands on to its event.

    public void onComputeSpecChanged(final ComputeSpecification spec, final Class<?> reason) {
        onComputeSpecification(spec, reason);
    }

    public void onSelectionChanged(final MathUtil e, final Class<?> reason) {
        onBasinEvent(e, reason);
    }

    public void onBasinChanged(final BasinModel3 bm3, final Class<?> reason) {
        onBasinElementChanged(bm3, reason);
    }

    /**
     * The reason class is passed on as the type argument of onNamedDataChanged.
     */
    public void onBasinNameChanged(final String name, final Class<?> reason) {
        onNamedDataChanged(name, reason);
    }

    public void onRunNameChanged(final String name, final Class<?> reason) {
        onNamedDataChanged(name, reason);
    }

    public void onSelectedItemsChanged(final Set<Basin> elements, final Class<?> reason) {
        onBasinElementsChanged(elements, reason);
    }
}
