/*
 * Table row for a subbasin's Snyder transform, holding one editable value: the method's display
 * name, copied from the model at construction. setSnyderMethod fires a "snyderMethod" change, and
 * isSnyderMethodModified compares with the model's current display name. dispose converts the
 * display name back with SnyderMethod.fromDisplayName and writes it to the model. A
 * SnyderNameListener keeps the name current until refresh detaches it.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SnyderMethodRecord implements Disposable2, ElementView, AttributeSetter {
    final SnyderTransform model;
    /**
     * name is overwritten by SnyderNameListener; snyderMethod holds a display name rather than the
     * enum, so it must be a name that fromDisplayName accepts when dispose runs.
     */
    String name, snyderMethod;
    final PropertyChangeSupport changeSupport;
    final BasinEditorBase nameListener;

    public SnyderMethodRecord(SnyderTransform element) {
        this.model = element;
        name = model.getElement().getName();
        snyderMethod = model.getMethod().getDisplayName();
        changeSupport = new PropertyChangeSupport(this);
        nameListener = new SnyderNameListener(this, this.model.getElement());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }

    public SnyderTransform getModel() {
        return model;
    }

    String getSnyderMethod() {
        return snyderMethod;
    }

    void setSnyderMethod(String s) {
        String oldValue = snyderMethod;
        this.snyderMethod = s;
        changeSupport.firePropertyChange("snyderMethod", oldValue, this.snyderMethod);
    }

    boolean isSnyderMethodModified() {
        return !snyderMethod.equals(model.getMethod().getDisplayName());
    }

    @Override
    public void dispose() {
        model.setMethod(SnyderMethod.fromDisplayName(snyderMethod));
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // After this the record's name no longer follows element renames.
        nameListener.detach();
    }

    @Override
    public void setAttribute(String attr, String value) {
    }
}
