/*
 * Holds an editable text copy of one gridded energy-budget snow record's settings for a table
 * editor. The constructor snapshots the record into string fields and builds four listeners that
 * push outside changes back in through the setters, and every setter fires a property change
 * through one PropertyChangeSupport. The is...Changed methods compare the current text with the
 * record, dispose writes everything back and clears any field the record rejects, and refresh
 * detaches the listeners. Grid and pattern names are stored as "" when none is chosen and shown as
 * ComboBox.EMPTY_VALUE.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoKind;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.NullSnowCell;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class SnowPropertiesModel implements ElementView, AttributeSetter {
    /**
     * Source of the starting values, baseline for every is...Changed check, and target of dispose.
     */
    private final GriddedEnergyBudgetSnow snowRecord;
    private final PropertyChangeSupport changeSupport;

    private String name;

    /**
     * Holds DEFAULTS_KEY or GRIDS_KEY; any text other than DEFAULTS_KEY counts as grid
     * initialization wherever it is tested.
     */
    private String initialization;
    /**
     * Package-private so GridTypeListener can match them against removed or renamed grids; each
     * holds "" for no grid and is never null, since the constructor and setters map null to "".
     */
    String packTempGrid;
    String liquidGrid;
    String surfaceTempGrid;
    String albedoGrid;
    String snowDepthGrid;
    String sweGrid;
    String packEnergyGrid;

    /**
     * Parameter values are kept as raw text and are only checked when dispose hands them to the
     * record.
     */
    private String rainThresholdTemperature;
    private String snowThresholdTemperature;
    private String albedoMethod;
    private String newSnowAlbedo;
    private String minSnowAlbedo;
    private String albedoRefreshDepth;
    private String albedoDecayCoeffMethod;
    private String albedoDecayCoeffPatternName;
    private String albedoDecayCoeffConstant;
    private String snowThermalCond;
    private String capillaryRetentionFraction;
    private String snowHydraulicCond;
    private String soilDepth;

    /**
     * Created once in the constructor and detached together in refresh.
     */
    private final BasinEditorBase nameModel;
    private final BasinListener parameterModel;
    private final NullSnowCell gridModel;
    private final DataListener gridListener;

    /**
     * Localized labels read once for the class; initialization is compared with DEFAULTS_KEY by
     * equals, so the stored text must match it exactly.
     */
    private static final String DEFAULTS_KEY = Messages.getString("Global_GriddedEB_InitialValues_Defaults");
    private static final String GRIDS_KEY = Messages.getString("Global_GriddedEB_InitialValues_Grids");

    public SnowPropertiesModel(GriddedEnergyBudgetSnow model) {
        snowRecord = model;
        changeSupport = new PropertyChangeSupport(this);

        // Copied once; later name changes arrive through NameSyncModel calling setName.
        name = model.getName();

        // Nullable record names become "" so each field starts in the same no-grid form the
        // setters store.
        initialization = model.isUseDefaultInitialValues() ? DEFAULTS_KEY : GRIDS_KEY;
        sweGrid = Objects.toString(model.getSnowWaterEquivalentGridName(), "");
        surfaceTempGrid = Objects.toString(model.getSurfaceTemperatureGridName(), "");
        packTempGrid = Objects.toString(model.getSnowPackTemperatureGridName(), "");
        liquidGrid = Objects.toString(model.getLiquidWaterGridName(), "");
        albedoGrid = Objects.toString(model.getSurfaceAlbedoGridName(), "");
        packEnergyGrid = Objects.toString(model.getSnowPackEnergyGridName(), "");
        snowDepthGrid = Objects.toString(model.getSnowPackDepthGridName(), "");

        // Parameters are kept in their toString form, which the changed checks compare against.
        rainThresholdTemperature = model.getRainThresholdTemperature().toString();
        snowThresholdTemperature = model.getSnowThresholdTemperature().toString();

        // An UNDEFINED record method is shown as KONDO_AND_YAMAZAKI, while isAlbedoMethodChanged
        // compares against the record's own display name, so such a record can report a change
        // before any edit.
        if (model.getAlbedoMethod().equals(AlbedoMethod.UNDEFINED)) {
            albedoMethod = AlbedoMethod.KONDO_AND_YAMAZAKI.getDisplayName();
        } else {
            albedoMethod = model.getAlbedoMethod().getDisplayName();
        }

        newSnowAlbedo = model.getNewSnowAlbedo().toString();
        minSnowAlbedo = model.getMinSnowAlbedo().toString();
        albedoRefreshDepth = model.getAlbedoRefreshDepth().toString();

        // Unlike the albedo method, the decay method's display name is used as it is, with no
        // substitute for an undefined value.
        albedoDecayCoeffMethod = model.getAlbedoDecayMethod().getDisplayName();
        // Pattern name and decay coefficient come from the energy budget rather than the record
        // itself, as their changed checks do.
        albedoDecayCoeffPatternName = Objects.toString(model.getEnergyBudget().getPatternName(), "");
        albedoDecayCoeffConstant = model.getEnergyBudget().getDecayCoef().toString();
        snowThermalCond = model.getSnowThermalConductivity().toString();
        capillaryRetentionFraction = model.getCapillaryRetention().toString();
        snowHydraulicCond = model.getSnowHydraulicConductivity().toString();
        soilDepth = model.getEffectiveGroundDepth().toString();

        // Built only after every field is filled; their callbacks reach this object only through
        // the setters.
        nameModel = createNameModel();
        parameterModel = createParameterModel();
        gridModel = createGridModel();
        gridListener = createGridListener();
    }

    private BasinEditorBase createNameModel() {
        // Watches the record's basin so a name change there updates this model through setName.
        return new NameSyncModel(this, snowRecord.getBasin());
    }

    private BasinListener createParameterModel() {
        // Parameter updates come from the energy budget, the same object that supplies the pattern
        // name and decay coefficient.
        var budget = snowRecord.getEnergyBudget();
        return new ParamSyncListener(this, budget);
    }

    private NullSnowCell createGridModel() {
        return new GridSyncAdapter(this, snowRecord);
    }

    private DataListener createGridListener() {
        // Watches the project-wide grid data so removed or renamed grids are reflected in the grid
        // fields.
        return new GridTypeListener(this, ProjectDataRegistry.getGridData());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setAttribute(String name, String value) {
        // Each branch matches the name against one AlbedoKind label, ignoring case; only these ten
        // text parameters can be set this way, so the albedo method, decay method, pattern name
        // and grids cannot be set here, and any unmatched name throws IllegalArgumentException.
        if (AlbedoKind.RAIN_THRESHOLD_TEMP.getLabel(false).equalsIgnoreCase(name)) {
            setRainThresholdTemperature(value);
        } else if (AlbedoKind.SNOW_THRESHOLD_TEMP.getLabel(false).equalsIgnoreCase(name)) {
            setSnowThresholdTemperature(value);
        } else if (AlbedoKind.NEW_SNOW_ALBEDO.getLabel(false).equalsIgnoreCase(name)) {
            setNewSnowAlbedo(value);
        } else if (AlbedoKind.MIN_SNOW_ALBEDO.getLabel(false).equalsIgnoreCase(name)) {
            setMinSnowAlbedo(value);
        } else if (AlbedoKind.ALBEDO_REFRESH_DEPTH.getLabel(false).equalsIgnoreCase(name)) {
            setAlbedoRefreshDepth(value);
        } else if (AlbedoKind.ALBEDO_DECAY_COEF.getLabel(false).equalsIgnoreCase(name)) {
            setAlbedoDecayCoeffConstant(value);
        } else if (AlbedoKind.SNOW_HYDRAULIC_CONDUCTIVITY.getLabel(false).equalsIgnoreCase(name)) {
            setSnowHydraulicCond(value);
        } else if (AlbedoKind.CAPILLARY_RETENTION.getLabel(false).equalsIgnoreCase(name)) {
            setCapillaryRetentionFraction(value);
        } else if (AlbedoKind.EFFECTIVE_GROUND_DEPTH.getLabel(false).equalsIgnoreCase(name)) {
            setSoilDepth(value);
        } else if (AlbedoKind.SNOW_THERMAL_CONDUCTIVITY.getLabel(false).equalsIgnoreCase(name)) {
            setSnowThermalCond(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }

    @Override
    public BasinInfo getId() {
        // Looked up from the current name, so after setName the id follows the new name.
        return BasinLookup.of(name);
    }

    public void setName(String value) {
        var oldValue = name;
        name = value;
        // PropertyChangeSupport skips the event when old and new values are equal and non-null.
        changeSupport.firePropertyChange("name", oldValue, value);
    }

    private boolean isDefaults() {
        // Compared by text, so setInitialization with GRIDS_KEY or any other text makes this
        // false.
        return initialization.equals(DEFAULTS_KEY);
    }

    public String getInitialization() {
        return initialization;
    }

    public void setUseDefaults(boolean value) {
        // Maps the record's boolean flag onto the two localized keys, as the constructor does.
        setInitialization(value ? DEFAULTS_KEY : GRIDS_KEY);
    }

    public void setInitialization(String value) {
        var oldValue = initialization;
        // The field is set before isDefaults is tested, so the test sees the new choice rather
        // than the old one.
        initialization = value;

        // Default initial values make the grid selections meaningless
        if (isDefaults()) {
            setInitialSweGrid("");
            setInitialSurfaceTempGrid("");
            setInitialPackTempGrid("");
            setInitialLiquidGrid("");
            setInitialAlbedoGrid("");
            setInitialPackEnergyGrid("");
            setInitialSnowDepthGrid("");
        }

        // Fired last, after any grid events from the clearing above; choosing grids again does not
        // bring back names that were cleared.
        changeSupport.firePropertyChange("initialization", oldValue, initialization);
    }

    public boolean isDefaultChanged() {
        // True when the current choice differs from the record's flag, for example defaults chosen
        // here while the record still uses grids.
        return isDefaults() != snowRecord.isUseDefaultInitialValues();
    }

    public String getInitialSweGrid() {
        // While defaults are chosen the cell shows nothing; otherwise a blank name shows as the
        // placeholder, so "" gives ComboBox.EMPTY_VALUE and Swe1 gives Swe1. The other grid
        // getters follow the same rule.
        if (isDefaults()) return "";
        return sweGrid.isBlank() ? ComboBox.EMPTY_VALUE : sweGrid;
    }

    public void setInitialSweGrid(String value) {
        var oldValue = sweGrid;
        // Inverse of the getter: null and the EMPTY_VALUE placeholder are stored as "". The event
        // carries the value as passed, so its new value can be the placeholder or null while the
        // field holds "". The other grid setters do the same.
        sweGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialSweGrid", oldValue, value);
    }

    public boolean isSweGridChanged() {
        // A null record grid becomes "", matching the stored form of "no grid". The other grid
        // checks behave the same.
        var value = Objects.toString(snowRecord.getSnowWaterEquivalentGridName(), "");
        return !sweGrid.equals(value);
    }

    public String getInitialSurfaceTempGrid() {
        if (isDefaults()) return "";
        return surfaceTempGrid.isBlank() ? ComboBox.EMPTY_VALUE : surfaceTempGrid;
    }

    public void setInitialSurfaceTempGrid(String value) {
        var oldValue = surfaceTempGrid;
        surfaceTempGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialSurfaceTempGrid", oldValue, value);
    }

    public boolean isSurfaceTempGridChanged() {
        var value = Objects.toString(snowRecord.getSurfaceTemperatureGridName(), "");
        return !surfaceTempGrid.equals(value);
    }

    public String getInitialPackTempGrid() {
        if (isDefaults()) return "";
        return packTempGrid.isBlank() ? ComboBox.EMPTY_VALUE : packTempGrid;
    }

    public void setInitialPackTempGrid(String value) {
        var oldValue = packTempGrid;
        packTempGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialPackTempGrid", oldValue, value);
    }

    public boolean isPackTempGridChanged() {
        var value = Objects.toString(snowRecord.getSnowPackTemperatureGridName(), "");
        return !packTempGrid.equals(value);
    }


    public String getInitialLiquidGrid() {
        if (isDefaults()) return "";
        return liquidGrid.isBlank() ? ComboBox.EMPTY_VALUE : liquidGrid;
    }

    public void setInitialLiquidGrid(String value) {
        var oldValue = liquidGrid;
        liquidGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialLiquidGrid", oldValue, value);
    }

    public boolean isLiquidGridChanged() {
        var value = Objects.toString(snowRecord.getLiquidWaterGridName(), "");
        return !liquidGrid.equals(value);
    }

    public String getInitialAlbedoGrid() {
        if (isDefaults()) return "";
        return albedoGrid.isBlank() ? ComboBox.EMPTY_VALUE : albedoGrid;
    }

    public void setInitialAlbedoGrid(String value) {
        var oldValue = albedoGrid;
        albedoGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialAlbedoGrid", oldValue, value);
    }

    public boolean isAlbedoGridChanged() {
        var value = Objects.toString(snowRecord.getSurfaceAlbedoGridName(), "");
        return !albedoGrid.equals(value);
    }

    public String getInitialPackEnergyGrid() {
        if (isDefaults()) return "";
        return packEnergyGrid.isBlank() ? ComboBox.EMPTY_VALUE : packEnergyGrid;
    }

    public void setInitialPackEnergyGrid(String value) {
        var oldValue = packEnergyGrid;
        packEnergyGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialPackEnergyGrid", oldValue, value);
    }

    public boolean isPackEnergyGridChanged() {
        var value = Objects.toString(snowRecord.getSnowPackEnergyGridName(), "");
        return !packEnergyGrid.equals(value);
    }

    public String getInitialSnowDepthGrid() {
        if (isDefaults()) return "";
        return snowDepthGrid.isBlank() ? ComboBox.EMPTY_VALUE : snowDepthGrid;
    }

    public void setInitialSnowDepthGrid(String value) {
        var oldValue = snowDepthGrid;
        snowDepthGrid = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("initialSnowDepthGrid", oldValue, value);
    }

    public boolean isSnowDepthGridChanged() {
        var value = Objects.toString(snowRecord.getSnowPackDepthGridName(), "");
        return !snowDepthGrid.equals(value);
    }

    public String getRainThresholdTemperature() {
        return rainThresholdTemperature;
    }

    public void setRainThresholdTemperature(String value) {
        var oldValue = rainThresholdTemperature;
        rainThresholdTemperature = value;
        changeSupport.firePropertyChange("rainThresholdTemperature", oldValue, value);
    }

    public boolean isRainThresholdChanged() {
        // Compares against the record value's toString, the form the constructor stored; text that
        // differs only in format from that string still counts as changed.
        return !rainThresholdTemperature.equals(snowRecord.getRainThresholdTemperature().toString());
    }

    public String getSnowThresholdTemperature() {
        return snowThresholdTemperature;
    }

    public void setSnowThresholdTemperature(String value) {
        var oldValue = snowThresholdTemperature;
        snowThresholdTemperature = value;
        changeSupport.firePropertyChange("snowThresholdTemperature", oldValue, value);
    }

    public boolean isSnowThresholdChanged() {
        return !snowThresholdTemperature.equals(snowRecord.getSnowThresholdTemperature().toString());
    }

    public String getAlbedoMethod() {
        return albedoMethod;
    }

    public void setAlbedoMethod(String value) {
        var oldValue = albedoMethod;
        albedoMethod = value;
        changeSupport.firePropertyChange("albedoMethod", oldValue, value);
    }

    public boolean isAlbedoMethodChanged() {
        // Compared with the record method's display name, the form ParamSyncListener passes to
        // setAlbedoMethod.
        return !albedoMethod.equals(snowRecord.getAlbedoMethod().getDisplayName());
    }

    public String getNewSnowAlbedo() {
        return newSnowAlbedo;
    }

    public void setNewSnowAlbedo(String value) {
        var oldValue = newSnowAlbedo;
        newSnowAlbedo = value;
        changeSupport.firePropertyChange("newSnowAlbedo", oldValue, value);
    }

    public boolean isNewSnowAlbedoChanged() {
        return !newSnowAlbedo.equals(snowRecord.getNewSnowAlbedo().toString());
    }

    public String getAlbedoDecayCoeffMethod() {
        return albedoDecayCoeffMethod;
    }

    public void setAlbedoDecayCoeffMethod(String value) {
        var oldValue = albedoDecayCoeffMethod;
        albedoDecayCoeffMethod = value;
        // fromName maps the display text back to a method; the field is already set, and any
        // clearing below fires its own events before this method's event.
        var method = AlbedoDecayMethod.fromName(value);

        // Clear the input that the chosen method does not use
        if (method.equals(AlbedoDecayMethod.FIXED_VALUE)) {
            setAlbedoDecayCoeffPatternName("");
        }

        // A method other than these two leaves both the pattern name and the constant as they are.
        if (method.equals(AlbedoDecayMethod.ANNUAL_PATTERN)) {
            setAlbedoDecayCoeffConstant("");
        }

        changeSupport.firePropertyChange("albedoDecayCoeffMethod", oldValue, value);
    }

    public boolean isAlbedoDecayCoeffMethodChanged() {
        return !albedoDecayCoeffMethod.equals(snowRecord.getAlbedoDecayMethod().getDisplayName());
    }

    private boolean isAnnualPattern() {
        // Calling equals on the constant keeps this false instead of throwing if fromName gives
        // null.
        var method = AlbedoDecayMethod.fromName(albedoDecayCoeffMethod);
        return AlbedoDecayMethod.ANNUAL_PATTERN.equals(method);
    }

    public String getAlbedoDecayCoeffPatternName() {
        // The pattern name shows only under the annual pattern method; otherwise the cell is
        // blank, and a blank name shows as the EMPTY_VALUE placeholder.
        if (!isAnnualPattern()) return "";
        return albedoDecayCoeffPatternName.isBlank() ? ComboBox.EMPTY_VALUE : albedoDecayCoeffPatternName;
    }

    public void setAlbedoDecayCoeffPatternName(String value) {
        var oldValue = albedoDecayCoeffPatternName;
        // Same mapping as the grid setters: null or the placeholder is stored as "".
        albedoDecayCoeffPatternName = value == null || value.equals(ComboBox.EMPTY_VALUE) ? "" : value;
        changeSupport.firePropertyChange("albedoDecayCoeffPatternName", oldValue, value);
    }

    public boolean isPatternNameChanged() {
        // As in the grid checks, a null pattern name becomes "", matching the stored form.
        var value = Objects.toString(snowRecord.getEnergyBudget().getPatternName(), "");
        return !albedoDecayCoeffPatternName.equals(value);
    }

    public String getAlbedoDecayCoeffConstant() {
        return albedoDecayCoeffConstant;
    }

    public void setAlbedoDecayCoeffConstant(String value) {
        var oldValue = albedoDecayCoeffConstant;
        albedoDecayCoeffConstant = value;
        changeSupport.firePropertyChange("albedoDecayCoeffConstant", oldValue, value);
    }

    public boolean isConstantChanged() {
        // The constant is compared against the energy budget's coefficient, the same source the
        // constructor read.
        return !albedoDecayCoeffConstant.equals(snowRecord.getEnergyBudget().getDecayCoef().toString());
    }

    public String getMinSnowAlbedo() {
        return minSnowAlbedo;
    }

    public void setMinSnowAlbedo(String value) {
        var oldValue = minSnowAlbedo;
        minSnowAlbedo = value;
        changeSupport.firePropertyChange("minSnowAlbedo", oldValue, value);
    }

    public boolean isMinSnowAlbedoChanged() {
        return !minSnowAlbedo.equals(snowRecord.getMinSnowAlbedo().toString());
    }

    public String getAlbedoRefreshDepth() {
        return albedoRefreshDepth;
    }

    public void setAlbedoRefreshDepth(String value) {
        var oldValue = albedoRefreshDepth;
        albedoRefreshDepth = value;
        changeSupport.firePropertyChange("albedoRefreshDepth", oldValue, value);
    }

    public boolean isAlbedoRefreshDepthChanged() {
        return !albedoRefreshDepth.equals(snowRecord.getAlbedoRefreshDepth().toString());
    }

    public String getSnowThermalCond() {
        return snowThermalCond;
    }

    public void setSnowThermalCond(String value) {
        var oldValue = snowThermalCond;
        snowThermalCond = value;
        changeSupport.firePropertyChange("snowThermalCond", oldValue, value);
    }

    public boolean isSnowThermalCondChanged() {
        return !snowThermalCond.equals(snowRecord.getSnowThermalConductivity().toString());
    }

    public String getCapillaryRetentionFraction() {
        return capillaryRetentionFraction;
    }

    public void setCapillaryRetentionFraction(String value) {
        var oldValue = capillaryRetentionFraction;
        capillaryRetentionFraction = value;
        changeSupport.firePropertyChange("capillaryRetentionFraction", oldValue, value);
    }

    public boolean isCapillaryRetentionChanged() {
        return !capillaryRetentionFraction.equals(snowRecord.getCapillaryRetention().toString());
    }

    public String getSnowHydraulicCond() {
        return snowHydraulicCond;
    }

    public void setSnowHydraulicCond(String value) {
        var oldValue = snowHydraulicCond;
        snowHydraulicCond = value;
        changeSupport.firePropertyChange("snowHydraulicCond", oldValue, value);
    }

    public boolean isSnowHydraulicCondChanged() {
        return !snowHydraulicCond.equals(snowRecord.getSnowHydraulicConductivity().toString());
    }

    public String getSoilDepth() {
        return soilDepth;
    }

    public void setSoilDepth(String value) {
        var oldValue = soilDepth;
        // Unlike the other parameter setters, null is stored as "", so isSoilDepthChanged's equals
        // cannot throw on this field.
        soilDepth = Objects.toString(value, "");
        changeSupport.firePropertyChange("soilDepth", oldValue, value);
    }

    public boolean isSoilDepthChanged() {
        // After a rejected write in dispose the field is "", so this returns true unless the
        // record's text is also empty.
        return !soilDepth.equals(snowRecord.getEffectiveGroundDepth().toString());
    }

    @Override
    public void refresh() {
        // After detaching, changes made elsewhere no longer reach this model; fields and
        // registered property change listeners are left as they are.
        nameModel.detach();
        parameterModel.detach();
        gridModel.detach();
        gridListener.detach();
    }

    @Override
    public void dispose() {
        // Writes back in a fixed order: the initialization flag and the seven grid names first,
        // with no result checks, then each parameter. The flag uses the same DEFAULTS_KEY
        // comparison as isDefaults.
        snowRecord.setUseDefaultInitialValues(initialization.equals(DEFAULTS_KEY));
        snowRecord.setSnowWaterEquivalentGridName(sweGrid);
        snowRecord.setSurfaceTemperatureGridName(surfaceTempGrid);
        snowRecord.setSnowPackTemperatureGridName(packTempGrid);
        snowRecord.setLiquidWaterGridName(liquidGrid);
        snowRecord.setSurfaceAlbedoGridName(albedoGrid);
        snowRecord.setSnowPackEnergyGridName(packEnergyGrid);
        snowRecord.setSnowPackDepthGridName(snowDepthGrid);

        // A nonzero result means the value was rejected; the field is cleared
        if (snowRecord.setRainThresholdTemp(rainThresholdTemperature) != 0) {
            // Clearing goes through the setter, so listeners see the rejected text change to "",
            // for example abc to "", and isRainThresholdChanged then compares "" with the record.
            setRainThresholdTemperature("");
        }

        if (snowRecord.setSnowThresholdTemp(snowThresholdTemperature) != 0) {
            setSnowThresholdTemperature("");
        }

        // The albedo method and, further down, the pattern name are written without checking a
        // result.
        snowRecord.setAlbedoMethod(AlbedoMethod.fromName(albedoMethod));

        if (snowRecord.setNewSnowAlbedo(newSnowAlbedo) != 0) {
            setNewSnowAlbedo("");
        }

        if (snowRecord.setMinSnowAlbedo(minSnowAlbedo) != 0) {
            setMinSnowAlbedo("");
        }

        if (snowRecord.setRefreshDepth(albedoRefreshDepth) != 0) {
            setAlbedoRefreshDepth("");
        }

        // The decay method is written before the pattern name and constant; if it is rejected, the
        // method setter runs on "" and may clear one of those two before they are written.
        if (snowRecord.setAlbedoDecayMethod(AlbedoDecayMethod.fromName(albedoDecayCoeffMethod)) != 0) {
            setAlbedoDecayCoeffMethod("");
        }

        snowRecord.setAlbedoPattern(albedoDecayCoeffPatternName);

        if (snowRecord.setDecayCoef(albedoDecayCoeffConstant) != 0) {
            setAlbedoDecayCoeffConstant("");
        }

        if (snowRecord.setThermalConductivity(snowThermalCond) != 0) {
            setSnowThermalCond("");
        }

        if (snowRecord.setCapillaryRetention(capillaryRetentionFraction) != 0) {
            setCapillaryRetentionFraction("");
        }

        if (snowRecord.setHydraulicConductivity(snowHydraulicCond) != 0) {
            setSnowHydraulicCond("");
        }

        if (snowRecord.setGroundDepth(soilDepth) != 0) {
            setSoilDepth("");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners registered here receive every event fired by the setters, including those from
        // dispose clearing rejected values.
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removal is delegated too; a listener added more than once must be removed once per
        // addition.
        changeSupport.removePropertyChangeListener(listener);
    }
}
