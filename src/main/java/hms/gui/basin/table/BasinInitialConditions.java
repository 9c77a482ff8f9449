/*
 * Holds an editable copy of a gridded soil moisture account's initial storage values and
 * per-parameter grid choices for one table row, and writes back only the values that differ. The
 * constructor takes a snapshot of every value from the account. Table code then reads and writes
 * strings through the package-private getters and setters, and each setter fires a property change
 * through the shared PropertyChangeSupport. The is...Changed methods compare the copy with the
 * live account, and dispose uses them to decide what to push into the account. refresh only
 * detaches the two listeners created in the constructor.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecDouble;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;

import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedModelListener;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Acts as one row: ElementView supplies the name and id, AttributeSetter lets the three initial
 * storage values be set by parameter name, and the Disposable2 dispose method commits the edits.
 */
public class BasinInitialConditions implements Disposable2, ElementView, AttributeSetter
{
    /**
     * The account being edited; it is both the source of the snapshot and the baseline that every
     * is...Changed check reads live, so a change made to it elsewhere after construction also
     * changes what counts as modified here.
     */
    private final GriddedSoilMoistureAccount basin;
    /**
     * Package-private so that helper classes in this package can reach it; it delivers events to
     * the listeners added through addPropertyChangeListener.
     */
    final PropertyChangeSupport changes;
    /**
     * Each GridType field pairs with the grid-name field after it; the name only matters while the
     * type is STATE_GRID, and an empty string in a name field stands for no grid chosen.
     */
    private GridType maxInfiltrationInitType;
    private String maxInfiltrationGridName;
    /**
     * The three storage values are held as doubles; setters parse text with
     * NumberUtils.parseNumber and getters format back with NumberUtils.formatDouble.
     */
    private double initialSoilPercent;
    private GridType soilStorageInitType;
    private String soilStorageGridName;
    private GridType tensionStorageInitType;
    private String tensionStorageGridName;
    private GridType soilPercolationInitType;
    private String soilPercolationGridName;
    private double gw1Initial;
    private GridType gw1StorageInitType;
    private String gw1StorageGridName;
    private GridType gw1PercolationInitType;
    private String gw1PercolationGridName;
    private GridType gw1CoefficientInitType;
    private String gw1CoefficientGridName;
    private double gw2Initial;
    private GridType gw2StorageInitType;
    private String gw2StorageGridName;
    private GridType gw2PercolationInitType;
    private String gw2PercolationGridName;
    private GridType gw2CoefficientInitType;
    private String gw2CoefficientGridName;
    /**
     * Both listeners are built once in the constructor, and refresh only detaches them; nothing in
     * this class attaches them again.
     */
    private final BasinEditorBase stateListener;
    private final GriddedModelListener paramListener;

    /**
     * Copies every state, grid name and storage value from the account, so a freshly built row has
     * all is...Changed methods false. The storage limits are read through value(), so only the
     * number is kept, not the limits object.
     */
    public BasinInitialConditions(final GriddedSoilMoistureAccount basin)
    {
        this.basin = basin;
        maxInfiltrationInitType = basin.getSoilInfiltrationRateState();
        maxInfiltrationGridName = basin.getSoilInfiltrationRateGrid();
        initialSoilPercent = basin.getSoilStorageLimits().value();
        soilStorageInitType = basin.getSoilStorageCapacityState();
        soilStorageGridName = basin.getSoilStorageCapacityGrid();
        tensionStorageInitType = basin.getSoilTensionCapacityState();
        tensionStorageGridName = basin.getSoilTensionCapacityGrid();
        soilPercolationInitType = basin.getSoilPercRateState();
        soilPercolationGridName = basin.getSoilPercRateGrid();
        gw1Initial = basin.getGw1StorageLimits().value();
        gw1StorageInitType = basin.getGw1StorageCapacityState();
        gw1StorageGridName = basin.getGw1StorageCapacityGrid();
        gw1PercolationInitType = basin.getGw1PercRateState();
        gw1PercolationGridName = basin.getGw1PercRateGrid();
        gw1CoefficientInitType = basin.getGw1RouteCoeffState();
        gw1CoefficientGridName = basin.getGw1RouteCoeffGrid();
        gw2Initial = basin.getGw2StorageLimits().value();
        gw2StorageInitType = basin.getGw2StorageCapacityState();
        gw2StorageGridName = basin.getGw2StorageCapacityGrid();
        gw2PercolationInitType = basin.getGw2PercRateState();
        gw2PercolationGridName = basin.getGw2PercRateGrid();
        gw2CoefficientInitType = basin.getGw2RouteCoeffState();
        gw2CoefficientGridName = basin.getGw2RouteCoeffGrid();
        // Created before the listeners so that the changes field is already set when this row is
        // passed to TableNameListener and AccountListenerAdapter.
        this.changes = new PropertyChangeSupport(this);
        this.stateListener = new TableNameListener(this, basin.getBasin());
        this.paramListener = new AccountListenerAdapter(this, basin);
    }

    @Override
    public String getName()
    {
        // Reads the name from the account's basin on each call, so a renamed basin shows its
        // current name without a stored copy.
        return this.basin.getBasin().getName();
    }

    @Override
    public void setAttribute(final String name, final String value)
    {
        // Only the three initial storage parameters are handled; any other parameter falls to the
        // empty default branch and is ignored. The text goes through the same setters the table
        // uses, so an event fires as it would for a table edit.
        final BasinParameter parameter = BasinParameter.lookup(name);
        switch (parameter)
        {
            case SOIL_INITIAL_STORAGE:
                setInitialSoilPercent(value);
                break;
            case GW1_INITIAL_STORAGE:
                setGw1Initial(value);
                break;
            case GW2_INITIAL_STORAGE:
                setGw2Initial(value);
                break;
            default:
        }
    }

    @Override
    public BasinInfo getId()
    {
        // Built from the current basin name, so the id follows renames the same way getName does.
        return BasinLookup.of(this.basin.getBasin().getName());
    }

    /**
     * Returns the internal name, which is the form GridType.fromName accepts in the matching
     * setter.
     */
    String getMaxInfiltrationInitType()
    {
        return this.maxInfiltrationInitType.getInternalName();
    }

    void setMaxInfiltrationInitType(final String value)
    {
        final GridType previous = this.maxInfiltrationInitType;
        // The event carries GridType values, and PropertyChangeSupport fires nothing when old and
        // new are equal and non-null, so re-selecting the same type is silent.
        this.maxInfiltrationInitType = GridType.fromName(value);
        this.changes.firePropertyChange("maxInfiltrationInitType", previous, this.maxInfiltrationInitType);
    }

    boolean isMaxInfiltrationInitTypeChanged()
    {
        // Compares by reference with the account's current state, not with the constructor
        // snapshot.
        return this.maxInfiltrationInitType != this.basin.getSoilInfiltrationRateState();
    }

    /**
     * Controls both what getMaxInfiltrationGridName shows and whether dispose writes the grid
     * name.
     */
    private boolean usesMaxInfiltrationGrid()
    {
        return this.maxInfiltrationInitType == GridType.STATE_GRID;
    }

    /**
     * Has three outcomes: an empty string when the type is not STATE_GRID, ComboBox.NONE when it
     * is but the stored name is blank, and the stored name otherwise. For example, STATE_GRID with
     * a stored "" shows NONE.
     */
    String getMaxInfiltrationGridName()
    {
        if (!usesMaxInfiltrationGrid())
        {
            return "";
        }

        return this.maxInfiltrationGridName.isBlank()? ComboBox.NONE: this.maxInfiltrationGridName;
    }

    void setMaxInfiltrationGridName(final String value)
    {
        final String previous = this.maxInfiltrationGridName;
        // Maps null and ComboBox.NONE to an empty string, which is the inverse of the getter, so
        // choosing NONE and reading it back gives NONE again. The event reports the value as
        // passed, not the stored empty string.
        this.maxInfiltrationGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("maxInfiltrationGridName", previous, value);
    }

    boolean isMaxInfiltrationGridNameChanged()
    {
        // Compares the stored form, so choosing NONE counts as unchanged only when the account's
        // grid name equals "".
        return !this.maxInfiltrationGridName.equals(this.basin.getSoilInfiltrationRateGrid());
    }

    void setInitialSoilPercent(final String value)
    {
        final double previous = this.initialSoilPercent;
        // NumberUtils.parseNumber decides the result for text that is not a number; the previous
        // value is captured first so the event can report both.
        this.initialSoilPercent = NumberUtils.parseNumber(value);
        this.changes.firePropertyChange("initialSoilPercent", previous, this.initialSoilPercent);
    }

    String getInitialSoilPercent()
    {
        return NumberUtils.formatDouble(this.initialSoilPercent);
    }

    boolean isInitialSoilPercentChanged()
    {
        // Exact double comparison: text "50" parsed to 50.0 matches a stored 50.0 and counts as
        // unchanged, while 50.0000001 counts as changed.
        return this.initialSoilPercent != this.basin.getSoilStorageLimits().value();
    }

    /**
     * Follows the same getter, setter and check pattern as the maximum infiltration pair, here for
     * the soil storage capacity state and grid.
     */
    String getSoilStorageInitType()
    {
        return this.soilStorageInitType.getInternalName();
    }

    void setSoilStorageInitType(final String value)
    {
        final GridType previous = this.soilStorageInitType;
        this.soilStorageInitType = GridType.fromName(value);
        this.changes.firePropertyChange("soilStorageInitType", previous, this.soilStorageInitType);
    }

    boolean isSoilStorageInitTypeChanged()
    {
        // The baseline is the account's getSoilStorageCapacityState at call time.
        return this.soilStorageInitType != this.basin.getSoilStorageCapacityState();
    }

    private boolean usesSoilStorageGrid()
    {
        return this.soilStorageInitType == GridType.STATE_GRID;
    }

    /**
     * Empty when soil storage does not use a state grid, NONE for a blank stored name, otherwise
     * the name.
     */
    String getSoilStorageGridName()
    {
        if (!usesSoilStorageGrid())
        {
            return "";
        }

        return this.soilStorageGridName.isBlank()? ComboBox.NONE: this.soilStorageGridName;
    }

    void setSoilStorageGridName(final String value)
    {
        final String previous = this.soilStorageGridName;
        // null and ComboBox.NONE are both stored as "", matching what getSoilStorageGridName turns
        // back into NONE.
        this.soilStorageGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("soilStorageGridName", previous, value);
    }

    boolean isSoilStorageGridNameChanged()
    {
        return !this.soilStorageGridName.equals(this.basin.getSoilStorageCapacityGrid());
    }

    /**
     * Tension storage pair, checked against getSoilTensionCapacityState and
     * getSoilTensionCapacityGrid.
     */
    String getTensionStorageInitType()
    {
        return this.tensionStorageInitType.getInternalName();
    }

    void setTensionStorageInitType(final String value)
    {
        final GridType previous = this.tensionStorageInitType;
        this.tensionStorageInitType = GridType.fromName(value);
        this.changes.firePropertyChange("tensionStorageInitType", previous, this.tensionStorageInitType);
    }

    boolean isTensionStorageInitTypeChanged()
    {
        return this.tensionStorageInitType != this.basin.getSoilTensionCapacityState();
    }

    private boolean usesTensionStorageGrid()
    {
        return this.tensionStorageInitType == GridType.STATE_GRID;
    }

    /**
     * The name is hidden as an empty string unless the tension type is STATE_GRID, so switching
     * the type away leaves the stored name untouched but invisible.
     */
    String getTensionStorageGridName()
    {
        if (!usesTensionStorageGrid())
        {
            return "";
        }

        return this.tensionStorageGridName.isBlank()? ComboBox.NONE: this.tensionStorageGridName;
    }

    void setTensionStorageGridName(final String value)
    {
        final String previous = this.tensionStorageGridName;
        // Like the other grid setters, the event's new value is the raw argument, so listeners may
        // see NONE while the field holds "".
        this.tensionStorageGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("tensionStorageGridName", previous, value);
    }

    boolean isTensionStorageGridNameChanged()
    {
        return !this.tensionStorageGridName.equals(this.basin.getSoilTensionCapacityGrid());
    }

    /**
     * Soil percolation pair, with getSoilPercRateState and getSoilPercRateGrid on the account as
     * the baseline.
     */
    String getSoilPercolationInitType()
    {
        return this.soilPercolationInitType.getInternalName();
    }

    void setSoilPercolationInitType(final String value)
    {
        final GridType previous = this.soilPercolationInitType;
        this.soilPercolationInitType = GridType.fromName(value);
        this.changes.firePropertyChange("soilPercolationInitType", previous, this.soilPercolationInitType);
    }

    boolean isSoilPercolationInitTypeChanged()
    {
        return this.soilPercolationInitType != this.basin.getSoilPercRateState();
    }

    private boolean usesSoilPercolationGrid()
    {
        return this.soilPercolationInitType == GridType.STATE_GRID;
    }

    String getSoilPercolationGridName()
    {
        if (!usesSoilPercolationGrid())
        {
            return "";
        }

        // A blank stored name is shown as ComboBox.NONE only while the percolation type is
        // STATE_GRID.
        return this.soilPercolationGridName.isBlank()? ComboBox.NONE: this.soilPercolationGridName;
    }

    void setSoilPercolationGridName(final String value)
    {
        final String previous = this.soilPercolationGridName;
        this.soilPercolationGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("soilPercolationGridName", previous, value);
    }

    boolean isSoilPercolationGridNameChanged()
    {
        return !this.soilPercolationGridName.equals(this.basin.getSoilPercRateGrid());
    }

    /**
     * First groundwater layer's initial storage; it is also settable by name through setAttribute
     * with GW1_INITIAL_STORAGE.
     */
    void setGw1Initial(final String value)
    {
        final double previous = this.gw1Initial;
        this.gw1Initial = NumberUtils.parseNumber(value);
        this.changes.firePropertyChange("gw1Initial", previous, this.gw1Initial);
    }

    String getGw1Initial()
    {
        return NumberUtils.formatDouble(this.gw1Initial);
    }

    boolean isGw1InitialChanged()
    {
        // Compared with getGw1StorageLimits().value() read live, not with the constructor
        // snapshot.
        return this.gw1Initial != this.basin.getGw1StorageLimits().value();
    }

    /**
     * The three first-layer pairs (storage, percolation, coefficient) repeat the state-and-grid
     * pattern against the account's Gw1 accessors.
     */
    String getGw1StorageInitType()
    {
        return this.gw1StorageInitType.getInternalName();
    }

    void setGw1StorageInitType(final String value)
    {
        final GridType previous = this.gw1StorageInitType;
        this.gw1StorageInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw1StorageInitType", previous, this.gw1StorageInitType);
    }

    boolean isGw1StorageInitTypeChanged()
    {
        return this.gw1StorageInitType != this.basin.getGw1StorageCapacityState();
    }

    private boolean usesGw1StorageGrid()
    {
        return this.gw1StorageInitType == GridType.STATE_GRID;
    }

    String getGw1StorageGridName()
    {
        if (!usesGw1StorageGrid())
        {
            return "";
        }

        // Empty unless the first-layer storage type is STATE_GRID; otherwise NONE or the stored
        // name.
        return this.gw1StorageGridName.isBlank()? ComboBox.NONE: this.gw1StorageGridName;
    }

    void setGw1StorageGridName(final String value)
    {
        final String previous = this.gw1StorageGridName;
        this.gw1StorageGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw1StorageGridName", previous, value);
    }

    boolean isGw1StorageGridNameChanged()
    {
        return !this.gw1StorageGridName.equals(this.basin.getGw1StorageCapacityGrid());
    }

    String getGw1PercolationInitType()
    {
        return this.gw1PercolationInitType.getInternalName();
    }

    void setGw1PercolationInitType(final String value)
    {
        final GridType previous = this.gw1PercolationInitType;
        this.gw1PercolationInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw1PercolationInitType", previous, this.gw1PercolationInitType);
    }

    boolean isGw1PercolationInitTypeChanged()
    {
        return this.gw1PercolationInitType != this.basin.getGw1PercRateState();
    }

    private boolean usesGw1PercolationGrid()
    {
        return this.gw1PercolationInitType == GridType.STATE_GRID;
    }

    String getGw1PercolationGridName()
    {
        if (!usesGw1PercolationGrid())
        {
            return "";
        }

        return this.gw1PercolationGridName.isBlank()? ComboBox.NONE: this.gw1PercolationGridName;
    }

    void setGw1PercolationGridName(final String value)
    {
        final String previous = this.gw1PercolationGridName;
        this.gw1PercolationGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw1PercolationGridName", previous, value);
    }

    boolean isGw1PercolationGridNameChanged()
    {
        // The stored "" for NONE is what gets compared with getGw1PercRateGrid.
        return !this.gw1PercolationGridName.equals(this.basin.getGw1PercRateGrid());
    }

    String getGw1CoefficientInitType()
    {
        return this.gw1CoefficientInitType.getInternalName();
    }

    void setGw1CoefficientInitType(final String value)
    {
        final GridType previous = this.gw1CoefficientInitType;
        this.gw1CoefficientInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw1CoefficientInitType", previous, this.gw1CoefficientInitType);
    }

    boolean isGw1CoefficientInitTypeChanged()
    {
        return this.gw1CoefficientInitType != this.basin.getGw1RouteCoeffState();
    }

    private boolean usesGw1CoefficientGrid()
    {
        return this.gw1CoefficientInitType == GridType.STATE_GRID;
    }

    String getGw1CoefficientGridName()
    {
        if (!usesGw1CoefficientGrid())
        {
            return "";
        }

        // Hidden unless the first-layer coefficient type is STATE_GRID.
        return this.gw1CoefficientGridName.isBlank()? ComboBox.NONE: this.gw1CoefficientGridName;
    }

    void setGw1CoefficientGridName(final String value)
    {
        final String previous = this.gw1CoefficientGridName;
        this.gw1CoefficientGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw1CoefficientGridName", previous, value);
    }

    boolean isGw1CoefficientGridNameChanged()
    {
        return !this.gw1CoefficientGridName.equals(this.basin.getGw1RouteCoeffGrid());
    }

    /**
     * Second groundwater layer's initial storage; it is also reachable through setAttribute with
     * GW2_INITIAL_STORAGE.
     */
    void setGw2Initial(final String value)
    {
        final double previous = this.gw2Initial;
        this.gw2Initial = NumberUtils.parseNumber(value);
        this.changes.firePropertyChange("gw2Initial", previous, this.gw2Initial);
    }

    String getGw2Initial()
    {
        return NumberUtils.formatDouble(this.gw2Initial);
    }

    boolean isGw2InitialChanged()
    {
        // Exact comparison with the account's live second-layer storage value.
        return this.gw2Initial != this.basin.getGw2StorageLimits().value();
    }

    /**
     * The three second-layer pairs mirror the first layer, using the account's Gw2 accessors.
     */
    String getGw2StorageInitType()
    {
        return this.gw2StorageInitType.getInternalName();
    }

    void setGw2StorageInitType(final String value)
    {
        final GridType previous = this.gw2StorageInitType;
        this.gw2StorageInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw2StorageInitType", previous, this.gw2StorageInitType);
    }

    boolean isGw2StorageInitTypeChanged()
    {
        return this.gw2StorageInitType != this.basin.getGw2StorageCapacityState();
    }

    private boolean usesGw2StorageGrid()
    {
        return this.gw2StorageInitType == GridType.STATE_GRID;
    }

    String getGw2StorageGridName()
    {
        if (!usesGw2StorageGrid())
        {
            return "";
        }

        // Empty unless the second-layer storage type is STATE_GRID.
        return this.gw2StorageGridName.isBlank()? ComboBox.NONE: this.gw2StorageGridName;
    }

    void setGw2StorageGridName(final String value)
    {
        final String previous = this.gw2StorageGridName;
        this.gw2StorageGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw2StorageGridName", previous, value);
    }

    boolean isGw2StorageGridNameChanged()
    {
        return !this.gw2StorageGridName.equals(this.basin.getGw2StorageCapacityGrid());
    }

    String getGw2PercolationInitType()
    {
        return this.gw2PercolationInitType.getInternalName();
    }

    void setGw2PercolationInitType(final String value)
    {
        final GridType previous = this.gw2PercolationInitType;
        this.gw2PercolationInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw2PercolationInitType", previous, this.gw2PercolationInitType);
    }

    boolean isGw2PercolationInitTypeChanged()
    {
        return this.gw2PercolationInitType != this.basin.getGw2PercRateState();
    }

    private boolean usesGw2PercolationGrid()
    {
        return this.gw2PercolationInitType == GridType.STATE_GRID;
    }

    String getGw2PercolationGridName()
    {
        if (!usesGw2PercolationGrid())
        {
            return "";
        }

        // Empty unless the second-layer percolation type is STATE_GRID; otherwise NONE or the
        // stored name.
        return this.gw2PercolationGridName.isBlank()? ComboBox.NONE: this.gw2PercolationGridName;
    }

    void setGw2PercolationGridName(final String value)
    {
        final String previous = this.gw2PercolationGridName;
        this.gw2PercolationGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw2PercolationGridName", previous, value);
    }

    boolean isGw2PercolationGridNameChanged()
    {
        return !this.gw2PercolationGridName.equals(this.basin.getGw2PercRateGrid());
    }

    String getGw2CoefficientInitType()
    {
        return this.gw2CoefficientInitType.getInternalName();
    }

    void setGw2CoefficientInitType(final String value)
    {
        final GridType previous = this.gw2CoefficientInitType;
        this.gw2CoefficientInitType = GridType.fromName(value);
        this.changes.firePropertyChange("gw2CoefficientInitType", previous, this.gw2CoefficientInitType);
    }

    boolean isGw2CoefficientInitTypeChanged()
    {
        return this.gw2CoefficientInitType != this.basin.getGw2RouteCoeffState();
    }

    private boolean usesGw2CoefficientGrid()
    {
        return this.gw2CoefficientInitType == GridType.STATE_GRID;
    }

    String getGw2CoefficientGridName()
    {
        if (!usesGw2CoefficientGrid())
        {
            return "";
        }

        // Last of the seven grid-name getters, with the same three outcomes.
        return this.gw2CoefficientGridName.isBlank()? ComboBox.NONE: this.gw2CoefficientGridName;
    }

    void setGw2CoefficientGridName(final String value)
    {
        final String previous = this.gw2CoefficientGridName;
        this.gw2CoefficientGridName = value == null || ComboBox.NONE.equals(value)? "": value;
        this.changes.firePropertyChange("gw2CoefficientGridName", previous, value);
    }

    boolean isGw2CoefficientGridNameChanged()
    {
        // Compared with getGw2RouteCoeffGrid at call time.
        return !this.gw2CoefficientGridName.equals(this.basin.getGw2RouteCoeffGrid());
    }

    /**
     * Listeners registered here get every event fired by this row's setters and any event fired
     * through the package-visible changes field.
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.changes.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        this.changes.removePropertyChangeListener(listener);
    }

    /**
     * Only detaches the name and account listeners; no values are re-read, so afterwards the row
     * no longer follows changes made to the basin or account.
     */
    @Override
    public void refresh()
    {
        this.stateListener.detach();
        this.paramListener.detach();
    }

    /**
     * Commits the row. For each parameter the init type is written before its grid name, and a
     * grid name is written only while its type is STATE_GRID. For example, switching soil storage
     * from STATE_GRID to another type writes the new type but leaves the account's old grid name
     * in place.
     */
    @Override
    public void dispose()
    {
        // Only values that differ from the model are written back to it
        if (isMaxInfiltrationInitTypeChanged())
        {
            this.basin.setSoilInfiltrationRateState(this.maxInfiltrationInitType);
        }

        // This check runs after the type write, so it compares against the account's grid name as
        // it stands at that point.
        if (usesMaxInfiltrationGrid() && isMaxInfiltrationGridNameChanged())
        {
            this.basin.setSoilInfiltrationRateGrid(this.maxInfiltrationGridName);
        }

        if (isInitialSoilPercentChanged())
        {
            // Storage values are not set directly; they are wrapped in a new HecDouble and passed
            // to the apply method, here for soil storage.
            this.basin.applySoilStorageValue(new HecDouble(this.initialSoilPercent));
        }

        if (isSoilStorageInitTypeChanged())
        {
            this.basin.setSoilStorageCapacityState(this.soilStorageInitType);
        }

        if (usesSoilStorageGrid() && isSoilStorageGridNameChanged())
        {
            this.basin.setSoilStorageCapacityGrid(this.soilStorageGridName);
        }

        if (isTensionStorageInitTypeChanged())
        {
            this.basin.setSoilTensionCapacityState(this.tensionStorageInitType);
        }

        if (usesTensionStorageGrid() && isTensionStorageGridNameChanged())
        {
            this.basin.setSoilTensionCapacityGrid(this.tensionStorageGridName);
        }

        if (isSoilPercolationInitTypeChanged())
        {
            this.basin.setSoilPercRateState(this.soilPercolationInitType);
        }

        if (usesSoilPercolationGrid() && isSoilPercolationGridNameChanged())
        {
            this.basin.setSoilPercRateGrid(this.soilPercolationGridName);
        }

        if (isGw1InitialChanged())
        {
            // The first-layer storage value goes through applyGw1StorageValue in the same wrapped
            // form.
            this.basin.applyGw1StorageValue(new HecDouble(this.gw1Initial));
        }

        if (isGw1StorageInitTypeChanged())
        {
            this.basin.setGw1StorageCapacityState(this.gw1StorageInitType);
        }

        if (usesGw1StorageGrid() && isGw1StorageGridNameChanged())
        {
            this.basin.setGw1StorageCapacityGrid(this.gw1StorageGridName);
        }

        if (isGw1PercolationInitTypeChanged())
        {
            this.basin.setGw1PercRateState(this.gw1PercolationInitType);
        }

        if (usesGw1PercolationGrid() && isGw1PercolationGridNameChanged())
        {
            this.basin.setGw1PercRateGrid(this.gw1PercolationGridName);
        }

        if (isGw1CoefficientInitTypeChanged())
        {
            this.basin.setGw1RouteCoeffState(this.gw1CoefficientInitType);
        }

        if (usesGw1CoefficientGrid() && isGw1CoefficientGridNameChanged())
        {
            this.basin.setGw1RouteCoeffGrid(this.gw1CoefficientGridName);
        }

        if (isGw2InitialChanged())
        {
            // The second-layer storage value is written through applyGw2StorageValue.
            this.basin.applyGw2StorageValue(new HecDouble(this.gw2Initial));
        }

        if (isGw2StorageInitTypeChanged())
        {
            this.basin.setGw2StorageCapacityState(this.gw2StorageInitType);
        }

        if (usesGw2StorageGrid() && isGw2StorageGridNameChanged())
        {
            this.basin.setGw2StorageCapacityGrid(this.gw2StorageGridName);
        }

        if (isGw2PercolationInitTypeChanged())
        {
            this.basin.setGw2PercRateState(this.gw2PercolationInitType);
        }

        if (usesGw2PercolationGrid() && isGw2PercolationGridNameChanged())
        {
            this.basin.setGw2PercRateGrid(this.gw2PercolationGridName);
        }

        if (isGw2CoefficientInitTypeChanged())
        {
            this.basin.setGw2RouteCoeffState(this.gw2CoefficientInitType);
        }

        // Last write: the second-layer coefficient grid name, gated on STATE_GRID like the other
        // six grid names.
        if (usesGw2CoefficientGrid() && isGw2CoefficientGridNameChanged())
        {
            this.basin.setGw2RouteCoeffGrid(this.gw2CoefficientGridName);
        }
    }
}
