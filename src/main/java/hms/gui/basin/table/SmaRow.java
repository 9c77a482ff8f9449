package hms.gui.basin.table;

import static hms.model.basin.loss.BasinParameter.*;

import hms.gui.Disposable;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.BasinOutputListener;
import hms.model.basin.loss.SoilMoistureAccount;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class corresponds to one row in the Soil Moisture and Accounting Parameters Table.
 */
public class SmaRow implements Disposable, ElementView, AttributeSetter {

    /**
     * The model object this row edits. The *Changed methods compare each string field with this
     * object's current values, and dispose hands the edited strings back to it.
     */
    private final SoilMoistureAccount parameters;

    /**
     * Name of the subbasin
     */
    String name;

    /**
     * Change notification facility
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Soil Initial Storage
     */
    private String soilInitialStorage;

    /**
     * Groundwater Reservoir 1 Initial Storage
     */
    private String gw1InitialStorage;

    /**
     * Groundwater Reservoir 2 Initial Storage
     */
    private String gw2InitialStorage;

    /**
     * Soil Maximum Infiltration Rate
     */
    private String soilMaxInfiltration;

    /**
     * Fraction of Impervious Area
     */
    private String percentImperviousArea;

    /**
     * Soil Maximum Storage
     */
    private String soilMaxStorage;

    /**
     * Soil Tension Storage
     */
    private String soilTensionStorage;

    /**
     * Soil Maximum Percolation
     */
    private String soilMaxPercolation;

    /**
     * Groundwater Reservoir 1 Maximum Storage
     */
    private String gw1MaxStorage;

    /**
     * Groundwater Reservoir 1 Maximum Percolation
     */
    private String gw1MaxPercolation;

    /**
     * Groundwater Reservoir 1 Storage Coefficient
     */
    private String gw1StorageCoef;

    /**
     * Groundwater Reservoir 2 Maximum Storage
     */
    private String gw2MaxStorage;

    /**
     * Groundwater Reservoir 2 Maximum Percolation
     */
    private String gw2MaxPercolation;

    /**
     * Groundwater Reservoir 2 Storage Coefficient
     */
    private String gw2StorageCoef;

    /**
     * Forwards model updates into this row's setters. It is created last in the constructor, after
     * every field holds a value.
     */
    private final BasinOutputListener routingListener;
    /**
     * Forwards subbasin renames into the package-private name field and fires a "name" change.
     */
    private final BasinEditorBase nameListener;

    /**
     * Constructor
     * @param parameters associated Soil Model parameters.
     */
    public SmaRow(SoilMoistureAccount parameters) {
        this.parameters = parameters;

        // name is read once here. Afterwards only SmaRowNameListener changes it, by writing the
        // field directly.
        this.name = parameters.getElement().getName();
        // This must exist before the listeners below are created, because their callbacks fire
        // changes through it.
        this.changeSupport = new PropertyChangeSupport(this);

        // Each field holds the toString() form of the model value, so an unedited cell compares
        // equal in its *Changed check. A null return from any copy method throws
        // NullPointerException here.
        this.soilInitialStorage = parameters.copyInitialStorage().toString();
        this.gw1InitialStorage = parameters.copyGw1InitialStorage().toString();
        this.gw2InitialStorage = parameters.copyGw2InitialStorage().toString();
        this.soilMaxInfiltration = parameters.copyInfiltrationRateValue().toString();
        this.percentImperviousArea = parameters.getPercentImperviousArea().toString();
        this.soilMaxStorage = parameters.copyStorageCapacity().toString();
        this.soilTensionStorage = parameters.copyTensionCapacity().toString();
        this.soilMaxPercolation = parameters.copyPercRate().toString();
        this.gw1MaxStorage = parameters.copyGw1StorageCapacity().toString();
        this.gw1MaxPercolation = parameters.copyGw1PercRate().toString();
        this.gw1StorageCoef = parameters.copyGw1RouteCoeff().toString();
        this.gw2MaxStorage = parameters.copyGw2StorageCapacity().toString();
        this.gw2MaxPercolation = parameters.copyGw2PercRate().toString();
        this.gw2StorageCoef = parameters.copyGw2RouteCoeff().toString();

        // The listeners are built last, so any setter they call finds changeSupport and every
        // field already initialized.
        this.routingListener = new SmaRowRoutingListener(this, parameters);
        this.nameListener = new SmaRowNameListener(this, parameters.getElement());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // The id is looked up from the current name, so after a rename it follows the new name.
        return BasinLookup.of(name);
    }

    @Override
    public void dispose() {
        // Each edited string is passed to the model. A nonzero result clears that cell to ""
        // through its setter, which fires a change to any listener still registered. The steps are
        // independent, so one nonzero result does not skip the rest.
        if (0 != parameters.setSoilInitialStorage(soilInitialStorage)) {
            setSoilInitialStorage("");
        }
        if (0 != parameters.setGw1InitialStorage(gw1InitialStorage)) {
            setGw1InitialStorage("");
        }
        if (0 != parameters.setGw2InitialStorage(gw2InitialStorage)) {
            setGw2InitialStorage("");
        }
        if (0 != parameters.setSoilInfiltrationRate(soilMaxInfiltration)) {
            setSoilMaxInfiltration("");
        }
        if (0 != parameters.setImperviousPercent(percentImperviousArea)) {
            setPercentImperviousArea("");
        }
        if (0 != parameters.setSoilStorageCapacity(soilMaxStorage)) {
            setSoilMaxStorage("");
        }
        if (0 != parameters.setSoilTensionCapacity(soilTensionStorage)) {
            setSoilTensionStorage("");
        }
        if (0 != parameters.setSoilPercRate(soilMaxPercolation)) {
            setSoilMaxPercolation("");
        }
        if (0 != parameters.setGw1StorageCapacity(gw1MaxStorage)) {
            setGw1MaxStorage("");
        }
        if (0 != parameters.setGw1PercRate(gw1MaxPercolation)) {
            setGw1MaxPercolation("");
        }
        if (0 != parameters.setGw1RouteCoeff(gw1StorageCoef)) {
            setGw1StorageCoef("");
        }
        if (0 != parameters.setGw2StorageCapacity(gw2MaxStorage)) {
            setGw2MaxStorage("");
        }
        if (0 != parameters.setGw2PercRate(gw2MaxPercolation)) {
            setGw2MaxPercolation("");
        }
        if (0 != parameters.setGw2RouteCoeff(gw2StorageCoef)) {
            setGw2StorageCoef("");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        routingListener.detach();
        nameListener.detach();
    }

    @Override
    public void setAttribute(String name, String value) {
        // Keys are the getLabel(false) labels, the same identifiers that
        // SmaTableModel.getColumnNames lists. Matching is exact and case-sensitive. A null name
        // throws NullPointerException.
        if (name.equals(SOIL_INITIAL_STORAGE.getLabel(false))) {
            setSoilInitialStorage(value);
        } else if (name.equals(GW1_INITIAL_STORAGE.getLabel(false))) {
            setGw1InitialStorage(value);
        } else if (name.equals(GW2_INITIAL_STORAGE.getLabel(false))) {
            setGw2InitialStorage(value);
        } else if (name.equals(SOIL_INFILTRATION_RATE.getLabel(false))) {
            setSoilMaxInfiltration(value);
        } else if (name.equals(PERCENT_IMPERVIOUS.getLabel(false))) {
            setPercentImperviousArea(value);
        } else if (name.equals(SOIL_STORAGE_CAPACITY.getLabel(false))) {
            setSoilMaxStorage(value);
        } else if (name.equals(SOIL_TENSION_CAPACITY.getLabel(false))) {
            setSoilTensionStorage(value);
        } else if (name.equals(SOIL_PERC_RATE.getLabel(false))) {
            setSoilMaxPercolation(value);
        } else if (name.equals(GW1_STORAGE_CAPACITY.getLabel(false))) {
            setGw1MaxStorage(value);
        } else if (name.equals(GW1_PERC_RATE.getLabel(false))) {
            setGw1MaxPercolation(value);
        } else if (name.equals(GW1_ROUTE_COEFF.getLabel(false))) {
            setGw1StorageCoef(value);
        } else if (name.equals(GW2_STORAGE_CAPACITY.getLabel(false))) {
            setGw2MaxStorage(value);
        } else if (name.equals(GW2_PERC_RATE.getLabel(false))) {
            setGw2MaxPercolation(value);
        } else if (name.equals(GW2_ROUTE_COEFF.getLabel(false))) {
            setGw2StorageCoef(value);
        } else {
            // An unknown label changes nothing and reports the offending name.
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }

    /**
     * Get the Soil Initial Storage
     *
     * @return the Soil Initial Storage
     */
    public String getSoilInitialStorage() {
        return this.soilInitialStorage;
    }

    /**
     * Get the Groundwater Reservoir 1 Initial Storage
     *
     * @return the Groundwater Reservoir 1 Initial Storage
     */
    public String getGw1InitialStorage() {
        return this.gw1InitialStorage;
    }

    /**
     * Get the Groundwater Reservoir 2 Initial Storage
     *
     * @return the Groundwater Reservoir 2 Initial Storage
     */
    public String getGw2InitialStorage() {
        return this.gw2InitialStorage;
    }

    /**
     * Get the Soil Maximum Infiltration Rate
     *
     * @return the Soil Maximum Infiltration Rate
     */
    public String getSoilMaxInfiltration() {
        return this.soilMaxInfiltration;
    }

    /**
     * Get the Fraction of Impervious Area
     *
     * @return the Fraction of Impervious Area
     */
    public String getPercentImperviousArea() {
        return this.percentImperviousArea;
    }

    /**
     * Get the Soil Maximum Storage
     *
     * @return the Soil Maximum Storage
     */
    public String getSoilMaxStorage() {
        return this.soilMaxStorage;
    }

    /**
     * Get the Soil Tension Storage
     *
     * @return the Soil Tension Storage
     */
    public String getSoilTensionStorage() {
        return this.soilTensionStorage;
    }

    /**
     * Get the Soil Maximum Percolation
     *
     * @return the Soil Maximum Percolation
     */
    public String getSoilMaxPercolation() {
        return this.soilMaxPercolation;
    }

    /**
     * Get the Groundwater Reservoir 1 Maximum Storage
     *
     * @return the Groundwater Reservoir 1 Maximum Storage
     */
    public String getGw1MaxStorage() {
        return this.gw1MaxStorage;
    }

    /**
     * Get the Groundwater Reservoir 1 Maximum Percolation
     *
     * @return the Groundwater Reservoir 1 Maximum Percolation
     */
    public String getGw1MaxPercolation() {
        return this.gw1MaxPercolation;
    }

    /**
     * Get the Groundwater Reservoir 1 Storage Coefficient
     *
     * @return the Groundwater Reservoir 1 Storage Coefficient
     */
    public String getGw1StorageCoef() {
        return this.gw1StorageCoef;
    }

    /**
     * Get the Groundwater Reservoir 2 Maximum Storage
     *
     * @return the Groundwater Reservoir 2 Maximum Storage
     */
    public String getGw2MaxStorage() {
        return this.gw2MaxStorage;
    }

    /**
     * Get the Groundwater Reservoir 2 Maximum Percolation
     *
     * @return the Groundwater Reservoir 2 Maximum Percolation
     */
    public String getGw2MaxPercolation() {
        return this.gw2MaxPercolation;
    }

    /**
     * Get the Groundwater Reservoir 2 Storage Coefficient
     *
     * @return the Groundwater Reservoir 2 Storage Coefficient
     */
    public String getGw2StorageCoef() {
        return this.gw2StorageCoef;
    }

    /**
     * Return true if the Soil Initial Storage has been changed.
     *
     * @return true if the Soil Initial Storage has been changed.
     */
    public boolean isSoilInitialStorageChanged() {
        // The comparison is done on text, so typed text that differs from the model's toString()
        // form counts as changed even when it denotes the same number. For example, "1" against
        // "1.0" is changed. The model value is re-read on every call, and a null field throws
        // NullPointerException.
        return !this.soilInitialStorage.equals(parameters.copyInitialStorage().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 1 Initial Storage has been changed.
     *
     * @return true if the Groundwater Reservoir 1 Initial Storage has been changed.
     */
    public boolean isGw1InitialStorageChanged() {
        return !this.gw1InitialStorage.equals(parameters.copyGw1InitialStorage().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 2 Initial Storage has been changed.
     *
     * @return true if the Groundwater Reservoir 2 Initial Storage has been changed.
     */
    public boolean isGw2InitialStorageChanged() {
        return !this.gw2InitialStorage.equals(parameters.copyGw2InitialStorage().toString());
    }

    /**
     * Return true if the Soil Maximum Infiltration Rate has been changed.
     *
     * @return true if the Soil Maximum Infiltration Rate has been changed.
     */
    public boolean isSoilMaxInfiltrationChanged() {
        return !this.soilMaxInfiltration.equals(parameters.copyInfiltrationRateValue().toString());
    }

    /**
     * Return true if the Fraction of Impervious Area has been changed.
     *
     * @return true if the Fraction of Impervious Area has been changed.
     */
    public boolean isPercentImperviousAreaChanged() {
        return !this.percentImperviousArea.equals(parameters.getPercentImperviousArea().toString());
    }

    /**
     * Return true if the Soil Maximum Storage has been changed.
     *
     * @return true if the Soil Maximum Storage has been changed.
     */
    public boolean isSoilMaxStorageChanged() {
        return !this.soilMaxStorage.equals(parameters.copyStorageCapacity().toString());
    }

    /**
     * Return true if the Soil Tension Storage has been changed.
     *
     * @return true if the Soil Tension Storage has been changed.
     */
    public boolean isSoilTensionStorageChanged() {
        return !this.soilTensionStorage.equals(parameters.copyTensionCapacity().toString());
    }

    /**
     * Return true if the Soil Maximum Percolation has been changed.
     *
     * @return true if the Soil Maximum Percolation has been changed.
     */
    public boolean isSoilMaxPercolationChanged() {
        return !this.soilMaxPercolation.equals(parameters.copyPercRate().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 1 Maximum Storage has been changed.
     *
     * @return true if the Groundwater Reservoir 1 Maximum Storage has been changed.
     */
    public boolean isGw1MaxStorageChanged() {
        return !this.gw1MaxStorage.equals(parameters.copyGw1StorageCapacity().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 1 Maximum Percolation has been changed.
     *
     * @return true if the Groundwater Reservoir 1 Maximum Percolation has been changed.
     */
    public boolean isGw1MaxPercolationChanged() {
        return !this.gw1MaxPercolation.equals(parameters.copyGw1PercRate().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 1 Storage Coefficient has been changed.
     *
     * @return true if the Groundwater Reservoir 1 Storage Coefficient has been changed.
     */
    public boolean isGw1StorageCoefChanged() {
        return !this.gw1StorageCoef.equals(parameters.copyGw1RouteCoeff().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 2 Maximum Storage has been changed.
     *
     * @return true if the Groundwater Reservoir 2 Maximum Storage has been changed.
     */
    public boolean isGw2MaxStorageChanged() {
        return !this.gw2MaxStorage.equals(parameters.copyGw2StorageCapacity().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 2 Maximum Percolation has been changed.
     *
     * @return true if the Groundwater Reservoir 2 Maximum Percolation has been changed.
     */
    public boolean isGw2MaxPercolationChanged() {
        return !this.gw2MaxPercolation.equals(parameters.copyGw2PercRate().toString());
    }

    /**
     * Return true if the Groundwater Reservoir 2 Storage Coefficient has been changed.
     *
     * @return true if the Groundwater Reservoir 2 Storage Coefficient has been changed.
     */
    public boolean isGw2StorageCoefChanged() {
        return !this.gw2StorageCoef.equals(parameters.copyGw2RouteCoeff().toString());
    }

    /**
     * Set the Soil Initial Storage.
     *
     * @param soilInitialStorage the Soil Initial Storage.
     */
    public void setSoilInitialStorage(String soilInitialStorage) {
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same text again is silent. The property name is the field name, and
        // listeners match on it; the same holds for every setter below.
        String oldValue = this.soilInitialStorage;
        this.soilInitialStorage = soilInitialStorage;
        this.changeSupport.firePropertyChange("soilInitialStorage", oldValue, soilInitialStorage);
    }

    /**
     * Set the Groundwater Reservoir 1 Initial Storage.
     *
     * @param gw1InitialStorage the Groundwater Reservoir 1 Initial Storage.
     */
    public void setGw1InitialStorage(String gw1InitialStorage) {
        String oldValue = this.gw1InitialStorage;
        this.gw1InitialStorage = gw1InitialStorage;
        this.changeSupport.firePropertyChange("gw1InitialStorage", oldValue, gw1InitialStorage);
    }

    /**
     * Set the Groundwater Reservoir 2 Initial Storage.
     *
     * @param gw2InitialStorage the Groundwater Reservoir 2 Initial Storage.
     */
    public void setGw2InitialStorage(String gw2InitialStorage) {
        String oldValue = this.gw2InitialStorage;
        this.gw2InitialStorage = gw2InitialStorage;
        this.changeSupport.firePropertyChange("gw2InitialStorage", oldValue, gw2InitialStorage);
    }

    /**
     * Set the Soil Maximum Infiltration Rate.
     *
     * @param soilMaxInfiltration the Soil Maximum Infiltration Rate.
     */
    public void setSoilMaxInfiltration(String soilMaxInfiltration) {
        String oldValue = this.soilMaxInfiltration;
        this.soilMaxInfiltration = soilMaxInfiltration;
        this.changeSupport.firePropertyChange("soilMaxInfiltration", oldValue, soilMaxInfiltration);
    }

    /**
     * Set the Fraction of Impervious Area.
     *
     * @param percentImperviousArea the Fraction of Impervious Area.
     */
    public void setPercentImperviousArea(String percentImperviousArea) {
        String oldValue = this.percentImperviousArea;
        this.percentImperviousArea = percentImperviousArea;
        this.changeSupport.firePropertyChange("percentImperviousArea", oldValue, percentImperviousArea);
    }

    /**
     * Set the Soil Maximum Storage.
     *
     * @param soilMaxStorage the Soil Maximum Storage.
     */
    public void setSoilMaxStorage(String soilMaxStorage) {
        String oldValue = this.soilMaxStorage;
        this.soilMaxStorage = soilMaxStorage;
        this.changeSupport.firePropertyChange("soilMaxStorage", oldValue, soilMaxStorage);
    }

    /**
     * Set the Soil Tension Storage.
     *
     * @param soilTensionStorage the Soil Tension Storage.
     */
    public void setSoilTensionStorage(String soilTensionStorage) {
        String oldValue = this.soilTensionStorage;
        this.soilTensionStorage = soilTensionStorage;
        this.changeSupport.firePropertyChange("soilTensionStorage", oldValue, soilTensionStorage);
    }

    /**
     * Set the Soil Maximum Percolation.
     *
     * @param soilMaxPercolation the Soil Maximum Percolation.
     */
    public void setSoilMaxPercolation(String soilMaxPercolation) {
        String oldValue = this.soilMaxPercolation;
        this.soilMaxPercolation = soilMaxPercolation;
        this.changeSupport.firePropertyChange("soilMaxPercolation", oldValue, soilMaxPercolation);
    }

    /**
     * Set the Groundwater Reservoir 1 Maximum Storage.
     *
     * @param gw1MaxStorage the Groundwater Reservoir 1 Maximum Storage.
     */
    public void setGw1MaxStorage(String gw1MaxStorage) {
        String oldValue = this.gw1MaxStorage;
        this.gw1MaxStorage = gw1MaxStorage;
        this.changeSupport.firePropertyChange("gw1MaxStorage", oldValue, gw1MaxStorage);
    }

    /**
     * Set the Groundwater Reservoir 1 Maximum Percolation.
     *
     * @param gw1MaxPercolation the Groundwater Reservoir 1 Maximum Percolation.
     */
    public void setGw1MaxPercolation(String gw1MaxPercolation) {
        String oldValue = this.gw1MaxPercolation;
        this.gw1MaxPercolation = gw1MaxPercolation;
        this.changeSupport.firePropertyChange("gw1MaxPercolation", oldValue, gw1MaxPercolation);
    }

    /**
     * Set the Groundwater Reservoir 1 Storage Coefficient.
     *
     * @param gw1StorageCoef the Groundwater Reservoir 1 Storage Coefficient.
     */
    public void setGw1StorageCoef(String gw1StorageCoef) {
        String oldValue = this.gw1StorageCoef;
        this.gw1StorageCoef = gw1StorageCoef;
        this.changeSupport.firePropertyChange("gw1StorageCoef", oldValue, gw1StorageCoef);
    }

    /**
     * Set the Groundwater Reservoir 2 Maximum Storage.
     *
     * @param gw2MaxStorage the Groundwater Reservoir 2 Maximum Storage.
     */
    public void setGw2MaxStorage(String gw2MaxStorage) {
        String oldValue = this.gw2MaxStorage;
        this.gw2MaxStorage = gw2MaxStorage;
        this.changeSupport.firePropertyChange("gw2MaxStorage", oldValue, gw2MaxStorage);
    }

    /**
     * Set the Groundwater Reservoir 2 Maximum Percolation.
     *
     * @param gw2MaxPercolation the Groundwater Reservoir 2 Maximum Percolation.
     */
    public void setGw2MaxPercolation(String gw2MaxPercolation) {
        String oldValue = this.gw2MaxPercolation;
        this.gw2MaxPercolation = gw2MaxPercolation;
        this.changeSupport.firePropertyChange("gw2MaxPercolation", oldValue, gw2MaxPercolation);
    }

    /**
     * Set the Groundwater Reservoir 2 Storage Coefficient.
     *
     * @param gw2StorageCoef the Groundwater Reservoir 2 Storage Coefficient.
     */
    public void setGw2StorageCoef(String gw2StorageCoef) {
        String oldValue = this.gw2StorageCoef;
        this.gw2StorageCoef = gw2StorageCoef;
        this.changeSupport.firePropertyChange("gw2StorageCoef", oldValue, gw2StorageCoef);
    }
}
