/*
 * Keeps one subbasin's surface-storage settings as editable strings for a table row. The
 * constructor seeds them from a StorageBase, and later model changes reach the row through an
 * InitialStorageListener. Each setter fires a property change on the row's own support. The table
 * model reads and writes the fields by column, and the is*Changed methods compare them with the
 * model's current values. dispose checks the edited strings with the storage's compare methods and
 * blanks any that differ; detach and refresh stop the listener.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.InitMethod;
import hms.model.basin.surface.SurfaceObserver;
import hms.model.basin.surface.SurfaceParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class InitialStorageItem implements Disposable2, ElementView, AttributeSetter {
    /**
     * Localized display strings; storageMethod holds one of them, and the getters and dispose test
     * it by equals against these two constants.
     */
    private static final String PERCENT_METHOD_KEY = Messages.getString("USM_Surface_Initial_Method_Percent");
    private static final String DEPTH_METHOD_KEY = Messages.getString("USM_Surface_Initial_Method_Depth");

    private final StorageBase storage;
    private final String subbasinName;

    private final PropertyChangeSupport changeSupport;
    private final SurfaceObserver modelListener;

    /**
     * A display string, not an enum; setStorageMethod accepts any string, so a value matching
     * neither key leaves both percent and depth hidden.
     */
    private String storageMethod;
    private String storagePercent;
    private String storageDepth;
    private String maximumStorage;

    public InitialStorageItem(StorageBase storage) {
        this.storage = storage;
        subbasinName = storage.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);

        // Only the active method's value is seeded; the other field stays null until a setter or
        // the listener fills it. Objects.equals in the is*Changed checks tolerates that null.
        if (storage.getInitialMethod().equals(InitMethod.PERCENT)) {
            storageMethod = PERCENT_METHOD_KEY;
            setStoragePercent(storage.getInitialPercent().toString());
        } else {
            storageMethod = DEPTH_METHOD_KEY;
            setStorageDepth(storage.getInitialDepth().toString());
        }
        setMaximumStorage(storage.getMaximumStorage().toString());

        // Created last, after every field is seeded; the setters above fire into a support that
        // has no listeners yet.
        modelListener = new InitialStorageListener(this, storage);
    }

    @Override
    public void detach() {
        modelListener.detach();
    }

    /**
     * The table models release their rows through refresh.
     */
    @Override
    public void refresh() {
        detach();
    }

    @Override
    public void setAttribute(String parameter, String value) {
        // Matches the same three getLabel(false) labels that
        // SimpleSurfaceTableModel.getColumnNames returns; the method itself cannot be set this
        // way, and any other label throws IllegalArgumentException.
        if (parameter.equals(SurfaceParameter.INITIAL_STORAGE_PERCENT.getLabel(false))) {
            setStoragePercent(value);
        } else if (parameter.equals(SurfaceParameter.INITIAL_STORAGE_DEPTH.getLabel(false))) {
            setStorageDepth(value);
        } else if (parameter.equals(SurfaceParameter.STORAGE_CAPACITY.getLabel(false))) {
            setMaximumStorage(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }

    @Override
    public String getName() {
        return subbasinName;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(subbasinName);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        // A compare result other than 0 blanks the edited field and fires a change from the old
        // text to "". Only the active method's value is checked, while the maximum is always
        // checked.
        if (storageMethod.equals(PERCENT_METHOD_KEY)) {
            int value = storage.comparePercent(storagePercent);
            if (value != 0)
                setStoragePercent("");
        }
        if (storageMethod.equals(DEPTH_METHOD_KEY)) {
            int value = storage.compareDepth(storageDepth);
            if (value != 0)
                setStorageDepth("");
        }
        int value = storage.compareMaximum(maximumStorage);
        if (value != 0)
            setMaximumStorage("");
    }

    String getStorageMethod() {
        return storageMethod;
    }

    void setStorageMethod(String method) {
        String old = storageMethod;
        this.storageMethod = method;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so
        // repeating a value is silent.
        changeSupport.firePropertyChange("initialStorageMethod", old, method);
    }

    String getStoragePercent() {
        // The inactive value reads as "" without being discarded, so switching the method back
        // shows the earlier text again.
        return storageMethod.equals(PERCENT_METHOD_KEY) ? storagePercent : "";
    }

    void setStoragePercent(String value) {
        String old = this.storagePercent;
        this.storagePercent = value;
        changeSupport.firePropertyChange("initialStoragePercent", old, value);
    }

    String getStorageDepth() {
        return storageMethod.equals(DEPTH_METHOD_KEY) ? storageDepth : "";
    }

    void setStorageDepth(String value) {
        String old = this.storageDepth;
        this.storageDepth = value;
        changeSupport.firePropertyChange("initialStorageDepth", old, value);
    }

    String getMaximumStorage() {
        return maximumStorage;
    }

    void setMaximumStorage(String value) {
        String old = this.maximumStorage;
        this.maximumStorage = value;
        changeSupport.firePropertyChange("maximumStorage", old, value);
    }

    boolean isMethodChanged() {
        // Compares the display string with the model method's getKey(), the form the listener
        // writes through setStorageMethod.
        return !storageMethod.equals(storage.getInitialMethod().getKey());
    }

    boolean isPercentChanged() {
        String value = storage.getInitialPercent().toString();
        return !Objects.equals(storagePercent, value);
    }

    boolean isDepthChanged() {
        String value = storage.getInitialDepth().toString();
        return !Objects.equals(storageDepth, value);
    }

    boolean isMaximumStorageChanged() {
        String value = storage.getMaximumStorage().toString();
        // Uses equals on the field directly, so it relies on maximumStorage being non-null, as the
        // constructor sets it.
        return !maximumStorage.equals(value);
    }
}
