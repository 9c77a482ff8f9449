/*
 * Wraps one ModClarkTransform as an editable table row: the basin name and Clark method display
 * name are copied at construction, edits change only the copy and fire property changes, and
 * dispose() writes the method back to the transform. A ClarkMethodBinding keeps the name following
 * the basin until refresh() detaches it, and getId() looks the basin up by that current name.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ModClarkElementBase implements Disposable2, ElementView, AttributeSetter {
    private static final Logger LOGGER = Logger.getLogger(ModClarkElementBase.class.getName());
    final ModClarkTransform basin;
    private String clarkMethod;
    String name;
    final PropertyChangeSupport propertyChangeSupport;
    private final BasinEditorBase binding;

    public ModClarkElementBase(ModClarkTransform modClarkTransform) {
        basin = modClarkTransform;
        name = basin.getBasin().getName();
        clarkMethod = basin.getClarkMethod().getDisplayName();
        propertyChangeSupport = new PropertyChangeSupport(this);
        // Created after name and propertyChangeSupport are set, since the binding's callback
        // writes the one and fires through the other.
        binding = new ClarkMethodBinding(this, basin.getBasin());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }

    String getClarkMethod() {
        return clarkMethod;
    }

    void setClarkMethod(String clarkMethod) {
        String oldVal = this.clarkMethod;
        this.clarkMethod = clarkMethod;
        // PropertyChangeSupport skips the event when old and new values are equal and non-null.
        propertyChangeSupport.firePropertyChange("clarkMethod", oldVal, this.clarkMethod);
    }

    boolean isClarkMethodModified() {
        return !clarkMethod.equals(basin.getClarkMethod().getDisplayName());
    }

    @Override
    public void dispose() {
        // The stored text must be a display name that ClarkMethodType.fromDisplayName recognises.
        basin.setClarkMethodType(ClarkMethodType.fromDisplayName(clarkMethod));
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener p) {
        propertyChangeSupport.removePropertyChangeListener(p);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener p) {
        propertyChangeSupport.addPropertyChangeListener(p);
    }

    @Override
    public void refresh() {
        binding.detach();
    }

    @Override
    public void setAttribute(String key, String value) {

    }
}
