/*
 * Holds one editable table row for a subbasin's surface storage, keeping initial storage and
 * storage capacity as text alongside the inherited infiltration method. The constructor seeds both
 * values from the element and then attaches a StorageParameterListener so later model changes flow
 * into the row. dispose writes the row back into the element, the isChanged methods compare the
 * row text with the element's current values, and refresh detaches the listener.
 */
package hms.gui.basin.table;

public class SurfaceEditorBase extends InfiltrationRow {
    final hms.model.basin.surface.SubbasinElement parameter;
    private final hms.model.basin.surface.SubbasinListener parameterListener;
    private String initialStorage;
    private String maximumStorage;

    public SurfaceEditorBase(hms.model.basin.surface.InfiltrationHost host) {
        super(host);
        // The host must be a SubbasinElement; any other InfiltrationHost makes this cast throw
        // ClassCastException.
        this.parameter = (hms.model.basin.surface.SubbasinElement) host;
        //init
        setInitialStorage(parameter.getInitialStorageParameter().toString());
        // Seeding both fields here keeps them non-null, which the equals calls in
        // isInitialStorageChanged and isMaximumStorageChanged depend on.
        setMaximumStorage(parameter.getStorageCapacityParameter().toString());
        parameterListener = new StorageParameterListener(this, this.parameter);
    }

    @Override
    public void refresh() {
        parameterListener.detach();
    }

    @Override
    public void setAttribute(String context, String string) {
        // Attributes are matched against the same parameter labels
        // SurfaceTableModel.getColumnNames returns, and any other label throws.
        if (context.equals(hms.model.basin.surface.DynamicSurfaceParameter.INITIAL_STORAGE.getLabel(false))) {
            setInitialStorage(string);
        } else if (context.equals(hms.model.basin.surface.DynamicSurfaceParameter.STORAGE_CAPACITY.getLabel(false))) {
            setMaximumStorage(string);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + context);
        }
    }

    @Override
    public void dispose() {
        this.setInfiltrationLimit(this.infiltrationLimit);
        // The row's infiltration method text is turned into a method by parseDsmMethod and stored
        // on the element.
        parameter.setInfiltrationMethod(parseDsmMethod(this.infiltrationLimit));
        // A non-zero result means the value was rejected, so the cell is cleared
        if (parameter.setInitialStorageValue(initialStorage) != 0)
            setInitialStorage("");
        if (parameter.setStorageCapacityValue(maximumStorage) != 0)
            setMaximumStorage("");
    }

    void setInitialStorage(String newValue) {
        String oldValue = this.initialStorage;
        this.initialStorage = newValue;
        // Neither setter validates its text; values are checked only when dispose hands them to
        // the element.
        this.changeSupport.firePropertyChange("initialStorage", oldValue, this.initialStorage);
    }

    void setMaximumStorage(String storage) {
        String maximumStorage2 = this.maximumStorage;
        this.maximumStorage = storage;
        this.changeSupport.firePropertyChange("maximumStorage", maximumStorage2, this.maximumStorage);
    }

    String getInitialStorage() {
        return this.initialStorage;
    }

    String getMaximumStorage() {
        return this.maximumStorage;
    }

    boolean isInitialStorageChanged() {
        // The comparison is against the element's current text, so a row stays flagged until
        // dispose writes it back or the element changes to match.
        return !this.initialStorage.equals(this.parameter.getInitialStorageParameter().toString());
    }

    boolean isMaximumStorageChanged() {
        return !this.maximumStorage.equals(this.parameter.getStorageCapacityParameter().toString());
    }

    @Override
    boolean isInfiltrationLimitChanged() {
        return !this.infiltrationLimit.equals(this.parameter.getInfiltrationMethod().getType().getName());
    }
}
