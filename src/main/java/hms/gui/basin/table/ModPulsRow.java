/*
 * Buffers one ModifiedPulsReach's editable settings as text for a table row. The constructor
 * copies six values from the reach, each setter replaces one and fires a property change, and each
 * is...Modified method re-reads the reach and compares as text, so a cell reads as unmodified
 * again once the model matches. dispose() writes all buffered values back to the reach, while
 * ModPulsBinding and ModPulsNameBinding push model-side changes into the row until refresh()
 * detaches both.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.ModPulsBindingBase;
import hms.model.basin.routing.ModifiedPulsParam;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Model for table rows.
 */
public class ModPulsRow implements Disposable2, ElementView, AttributeSetter {
    /**
     * Shown in place of an empty storage or elevation table name; the setters and the matching
     * is...Modified checks both substitute it, so an empty model name and this label count as
     * equal.
     */
    public static final String TABLE_NO_NAME = Messages.getText("Global_ModPuls_TableNoName");

    private final ModifiedPulsReach basinModel;
    private final ModPulsBindingBase binding;
    /**
     * Holds the element's name; the initial type value is kept in initialTypeValue. It
     * is package-private so ModPulsNameBinding can update it.
     */
    String name;
    private String initialTypeValue;
    private String initialOutflow;
    private String storageDischarge;
    private String subReaches;
    private String elevationDischarge;
    private String invertElevation;
    final PropertyChangeSupport propertyChangeSupport;
    private final BasinEditorBase nameBinding;

    public ModPulsRow(ModifiedPulsReach modPulsModel) {
        basinModel = modPulsModel;
        name = modPulsModel.getBasin().getName();
        // Must exist before setStorageDischarge and setElevationDischarge run below, since both
        // fire through it.
        propertyChangeSupport = new PropertyChangeSupport(this);

        initialTypeValue = basinModel.getInitialVariable().getDisplayString();
        initialOutflow = basinModel.getInitialOutflow().toString();
        // Goes through the setter so an empty model name is buffered as TABLE_NO_NAME; the event
        // it fires has no listeners yet.
        setStorageDischarge(basinModel.getStorageOutflowTableName());
        // The text comes from getNumberStepsValue, the same call isSubReachesModified
        // compares against.
        subReaches = basinModel.getNumberStepsValue().toString();
        setElevationDischarge(basinModel.getElevDischargeTableName());
        invertElevation = basinModel.getInvertElevValue().toString();

        // Bindings are created last so that any callback finds every field already filled.
        binding = new ModPulsBinding(this, modPulsModel);
        nameBinding = new ModPulsNameBinding(this, modPulsModel.getBasin());
    }

    @Override
    public String getName() {
        return name;
    }

    public String getInitialType() {
        return initialTypeValue;
    }

    public void setInitialType(String newInitialTypeValue) {
        String oldVal = this.initialTypeValue;
        this.initialTypeValue = newInitialTypeValue;
        propertyChangeSupport.firePropertyChange("initialType", oldVal, newInitialTypeValue);
    }

    public boolean isInitialTypeModified() {
        return !initialTypeValue.equals(basinModel.getInitialVariable().getDisplayString());
    }

    public String getInvertElevation() {
        return invertElevation;
    }

    public void setInvertElevation(String invertElevValue) {
        String oldVal = this.invertElevation;
        this.invertElevation = invertElevValue;
        propertyChangeSupport.firePropertyChange("invertElevation", oldVal, invertElevValue);
    }

    public boolean isInvertElevationModified() {
        return !invertElevation.equals(basinModel.getInvertElevValue().toString());
    }

    public String getStorageDischarge() {
        return storageDischarge;
    }

    public void setStorageDischarge(String tableName) {
        // A null name is not accepted, as isEmpty() would throw; an empty one is stored as
        // TABLE_NO_NAME.
        if (tableName.isEmpty()) {
            tableName = TABLE_NO_NAME;
        }
        String oldVal = this.storageDischarge;
        this.storageDischarge = tableName;
        propertyChangeSupport.firePropertyChange("storageDischarge", oldVal, this.storageDischarge);
    }

    public boolean isStorageDischargeModified() {
        String modelTableName = basinModel.getStorageOutflowTableName();
        if (modelTableName.isEmpty()) {
            modelTableName = TABLE_NO_NAME;
        }
        return !storageDischarge.equals(modelTableName);
    }

    public String getSubReaches() {
        return subReaches;
    }

    public void setSubReaches(String subReaches) {
        String oldVal = this.subReaches;
        this.subReaches = subReaches;
        propertyChangeSupport.firePropertyChange("subReaches", oldVal, subReaches);
    }

    public boolean isSubReachesModified() {
        return !subReaches.equals(basinModel.getNumberStepsValue().toString());
    }

    public String getElevationDischarge() {
        return elevationDischarge;
    }

    public void setElevationDischarge(String elevationDischarge) {
        if (elevationDischarge.isEmpty()) {
            elevationDischarge = TABLE_NO_NAME;
        }
        String oldVal = this.elevationDischarge;
        this.elevationDischarge = elevationDischarge;
        propertyChangeSupport.firePropertyChange("elevationDischarge", oldVal, elevationDischarge);
    }

    public boolean isElevationDischargeModified() {
        String modelValue = basinModel.getElevDischargeTableName();
        if (modelValue.isEmpty()) {
            modelValue = TABLE_NO_NAME;
        }
        return !elevationDischarge.equals(modelValue);
    }

    public String getInitialOutflow() {
        return initialOutflow;
    }

    public void setInitialOutflow(String outflow) {
        String oldVal = this.initialOutflow;
        this.initialOutflow = outflow;
        propertyChangeSupport.firePropertyChange("initialOutflow", oldVal, this.initialOutflow);
    }

    public boolean isInitialOutflowModified() {
        return !initialOutflow.equals(basinModel.getInitialOutflow().toString());
    }

    @Override
    public BasinInfo getId() {
        // Resolved from the current name, which ModPulsNameBinding updates on rename.
        return BasinLookup.of(name);
    }

    @Override
    public void dispose() {
        // Each numeric write returns a status; a nonzero result makes the code repeat the call
        // with an empty string, and the later writes still run either way.
        basinModel.setInitialType(VariableType.fromDisplayString(initialTypeValue));
        if (basinModel.setInitialOutflow(initialOutflow) != 0) basinModel.setInitialOutflow("");

        // ComboBox.NONE_LABEL is written as an empty table name; any other text is passed
        // unchanged.
        String outflowTable = storageDischarge.equals(ComboBox.NONE_LABEL) ? "" : storageDischarge;
        basinModel.setStorageOutflowTable(outflowTable);
        if (basinModel.findNumberStepsIndex(subReaches) != 0) basinModel.findNumberStepsIndex("");

        String elevDischargeTable = elevationDischarge.equals(ComboBox.NONE_LABEL) ? "" : elevationDischarge;
        basinModel.setElevDischargeTable(elevDischargeTable);

        if (basinModel.setInvertElevFindIndex(invertElevation) != 0) basinModel.setInvertElevFindIndex("");
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener p) {
        this.propertyChangeSupport.removePropertyChangeListener(p);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener p) {
        this.propertyChangeSupport.addPropertyChangeListener(p);
    }

    /**
     * Only detaches the two bindings; afterwards model changes no longer reach this row, while its
     * buffered values are kept.
     */
    @Override
    public void refresh() {
        binding.detach();
        nameBinding.detach();
    }

    @Override
    public void setAttribute(String key, String value) {
        // Only these three numeric parameters can be set by label; any other key throws
        // IllegalArgumentException, and a null key throws NullPointerException.
        if (key.equals(ModifiedPulsParam.INITIAL_OUTFLOW.getLabel(false))) {
            setInitialOutflow(value);
        } else if (key.equals(ModifiedPulsParam.INVERT_ELEV.getLabel(false))) {
            setInvertElevation(value);
        } else if (key.equals(ModifiedPulsParam.NUMBER_STEPS.getLabel(false))) {
            setSubReaches(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }
}
