package hms.gui.editor.element.spillway;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.hydraulics.RadialGate;
import hms.model.basin.hydraulics.SluiceGate;
import hms.model.basin.hydraulics.SpillwayGate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base type for all Gate Editors.
 */
public abstract class GateEditorBase implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    private final PropertyChangeSupport listeners;

    /**
     * Constructs a new instance with an internal listener list.
     */
    public GateEditorBase() {
        super();
        this.listeners = new PropertyChangeSupport(this);
    }

    /**
     * Factory method that constructs a Gate Editor.
     * @param gate The Spillway Gate being modified.
     * @return Resulting Gate Editor.
     */
    public static GateEditorBase create(SpillwayGate gate) {
        // A null gate fails both instanceof tests and gets a NullGateEditor, so callers never
        // receive null.
        if (gate instanceof RadialGate) {
            return new RadialGateEditor((RadialGate) gate);
        }
        if (gate instanceof SluiceGate) {
            return new SluiceGateEditor((SluiceGate) gate);
        }
        // Gate types other than radial and sluice also end up here.
        return createNull();
    }

    private static GateEditorBase createNull() {
        return new NullGateEditor();
    }

    /**
     * Registers a listener for property change events.
     * @param listener The affected listener.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    /**
     * Fires a change event that causes an overarching Refresh on the Editor.
     */
    void fireRefresh() {
        // With both old and new values null, PropertyChangeSupport does not suppress the event as
        // unchanged, so every call reaches the listeners.
        listeners.firePropertyChange("Refresh", null, null);
    }
}
