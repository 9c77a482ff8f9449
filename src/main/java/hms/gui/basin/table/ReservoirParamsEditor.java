/*
 * Editor for a percent infiltration method on a surface host, holding the initial rate and percent
 * gage name as strings. Changing the gage name swaps in a data listener for the PERCENT gage entry
 * of that name. refresh detaches the listeners, and dispose writes both strings back to the
 * infiltration method after the base class's own write-back.
 */
package hms.gui.basin.table;

import hms.model.basin.surface.InfiltrationHost;
import hms.model.basin.surface.DynamicSurfaceParameter;
import hms.model.basin.surface.ParameterListener;
import hms.model.basin.surface.PercentInfiltration;
import hms.model.data.DataStore;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.gage.GageType;

import java.util.Objects;

public class ReservoirParamsEditor extends SurfaceEditorBase {
    private final ParameterListener storageModel;
    private final PercentInfiltration params;
    private DataEntryListener percentGageTable;
    private String initialRate;
    private String percentGage;

    public ReservoirParamsEditor(InfiltrationHost infiltrationHost) {
        super(infiltrationHost);
        // The host's infiltration method must be a PercentInfiltration, or this cast throws
        // ClassCastException.
        params = (PercentInfiltration) parameter.getInfiltrationMethod();
        setInitialRate(params.getParameter().toString());
        // percentGage starts as null, so unless the gage name itself is null this first call
        // differs from the old value and builds the gage listener.
        setPercentGage(params.getGageName());
        storageModel = new SurfaceListener(this, params);
    }

    private void updateGageTable() {
        // The previous listener is detached before any new one is made, so at most one gage
        // listener stays attached.
        if (percentGageTable != null) {
            percentGageTable.detach();
        }
        DataEntry dataEntry = DataStore.getGageData().getEntry(percentGage, GageType.PERCENT);
        // If no PERCENT gage has this name, no new listener is created.
        if (dataEntry == null)
            return;
        percentGageTable = new SurfaceDataListener(this, dataEntry);

    }

    @Override
    public void refresh() {
        super.refresh();
        storageModel.detach();
        if (percentGageTable != null) {
            percentGageTable.detach();
        }
    }


    /**
     * Accepts only the initial storage and storage capacity labels, which go to the base setters;
     * any other label throws IllegalArgumentException.
     */
    @Override
    public void setAttribute(String param, String text) {
        if (param.equals(DynamicSurfaceParameter.INITIAL_STORAGE.getLabel(false)))
            setInitialStorage(text);
        else if (param.equals(DynamicSurfaceParameter.STORAGE_CAPACITY.getLabel(false)))
            setMaximumStorage(text);
        else
            throw new IllegalArgumentException("Invalid parameter = " + param);
    }

    @Override
    public void dispose() {
        super.dispose();
        params.setText(initialRate);
        params.setGageName(percentGage);
    }

    void setInitialRate(String initialRate) {
        String old = this.initialRate;
        this.initialRate = initialRate;
        changeSupport.firePropertyChange("initialRate", old, initialRate);
    }

    void setPercentGage(String percentGage) {
        String old = this.percentGage;
        this.percentGage = percentGage;
        // The gage listener is rebuilt only when the name actually changes; Objects.equals lets
        // either name be null.
        if (!Objects.equals(percentGage, old))
            updateGageTable();
        changeSupport.firePropertyChange("percentGage", old, percentGage);
    }

    String getInitialRate() {
        return initialRate;
    }

    String getPercentGage() {
        return percentGage;
    }

    boolean isInitialRateChanged() {
        return !initialRate.equals(params.getParameter().toString());
    }

    @Override
    boolean isInfiltrationLimitChanged() {
        return !infiltrationLimit.equals(parameter.getInfiltrationMethod().getType().getName());
    }

    boolean isPercentGageChanged() {
        return !Objects.equals(percentGage, params.getGageName());
    }
}
