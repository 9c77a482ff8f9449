/*
 * Builds an editor for a gridded soil-moisture-account loss model and moves data both ways between
 * its widgets and a GriddedSoilMoistureAccount. The editor has ten settings, each chosen through a
 * type combo, and three plain value fields. The constructor creates a GroundwaterLossListener and
 * then builds the widgets; each widget is filled as soon as it exists by a load method that reads
 * the model. The listener calls the same load methods later when the model reports a change.
 * getComponents assembles the visible rows from the current type selections, and a change in any
 * type combo calls fireRefresh. applyValues writes the widget state back to the model, and dispose
 * detaches the listener.
 */
package hms.gui.loss.editor;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.geo.BasinFileLocator;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel3;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedModelListener;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.util.NumberUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The shared state is the basin model plus the widgets created in buildComponents. Every widget
 * field is assigned there, so the load, getComponents and save methods rely on construction having
 * finished.
 */
final class GroundwaterLossPanel extends LossRateComponents {
    /**
     * Every load method reads this model and every save method writes it. It also supplies the
     * data source path and the model type used by the values editors.
     */
    private final GriddedSoilMoistureAccount basin;
    /**
     * Kept only so that dispose can detach it. It is created with this panel as its target.
     */
    private final GriddedModelListener listener;
    private FormLabel maxInfilTypeLabel;
    private AquiferComboBox maxInfilTypeCombo;
    private FormLabel maxInfilLabel;
    private GridOptionsComboBox maxInfilField;
    private GridChooserButton maxInfilGrid;
    private ValuesEditor maxInfilValues;
    private FormLabel soilLabel;
    private ValueField soilField;
    private FormLabel maxSoilTypeLabel;
    private AquiferComboBox maxSoilTypeCombo;
    private FormLabel maxSoilLabel;
    private GridOptionsComboBox maxSoilField;
    private GridChooserButton maxSoilGrid;
    private ValuesEditor maxSoilValues;
    private FormLabel tensionTypeLabel;
    private AquiferComboBox tensionTypeCombo;
    private FormLabel tensionLabel;
    private GridOptionsComboBox tensionField;
    private GridChooserButton tensionGrid;
    private ValuesEditor tensionValues;
    private FormLabel soilPercTypeLabel;
    private AquiferComboBox soilPercTypeCombo;
    private FormLabel soilPercLabel;
    private GridOptionsComboBox soilPercField;
    private GridChooserButton soilPercGrid;
    private ValuesEditor soilPercValues;
    private FormLabel gw1Label;
    private ValueField gw1Field;
    private FormLabel maxGw1TypeLabel;
    private AquiferComboBox maxGw1TypeCombo;
    private FormLabel maxGw1Label;
    private GridOptionsComboBox maxGw1Field;
    private GridChooserButton maxGw1Grid;
    private ValuesEditor maxGw1Values;
    private FormLabel percGw1TypeLabel;
    private AquiferComboBox percGw1TypeCombo;
    private FormLabel percGw1Label;
    private GridOptionsComboBox percGw1Field;
    private GridChooserButton percGw1Grid;
    private ValuesEditor percGw1Values;
    private FormLabel resGw1TypeLabel;
    private AquiferComboBox resGw1TypeCombo;
    private FormLabel resGw1Label;
    private GridOptionsComboBox resGw1Field;
    private GridChooserButton resGw1Grid;
    private ValuesEditor resGw1Values;
    private FormLabel gw2Label;
    private ValueField gw2Field;
    private FormLabel maxGw2TypeLabel;
    private AquiferComboBox maxGw2TypeCombo;
    private FormLabel maxGw2Label;
    private GridOptionsComboBox maxGw2Field;
    private GridChooserButton maxGw2Grid;
    private ValuesEditor maxGw2Values;
    private FormLabel percGw2TypeLabel;
    private AquiferComboBox percGw2TypeCombo;
    private FormLabel percGw2Label;
    private GridOptionsComboBox percGw2Field;
    private GridChooserButton percGw2Grid;
    private ValuesEditor percGw2Values;
    private FormLabel resGw2TypeLabel;
    private AquiferComboBox resGw2TypeCombo;
    private FormLabel resGw2Label;
    private GridOptionsComboBox resGw2Field;
    private GridChooserButton resGw2Grid;
    private ValuesEditor resGw2Values;

    /**
     * basin must be assigned before createModelListener runs, because the listener is handed
     * this.basin. buildComponents comes last, and it fills every widget from the model through the
     * load methods.
     */
    GroundwaterLossPanel(GriddedSoilMoistureAccount basinModel) {
        super();
        this.basin = basinModel;
        this.listener = this.createModelListener();
        this.buildComponents();
    }

    private GriddedModelListener createModelListener() {
        return new GroundwaterLossListener(this, this.basin);
    }

    @Override
    public void dispose() {
        if (this.listener != null) {
            this.listener.detach();
        }

    }

    private void buildComponents() {
        // The type combos are built first, then the grid selectors and value fields, then the
        // values editors. Each init method calls its own load method, so every widget starts out
        // showing the model's current value.
        this.initMaxInfilType();
        this.initMaxSoilType();
        this.initTensionType();
        this.initSoilPercType();
        this.initMaxGw1Type();
        this.initPercGw1Type();
        this.initResGw1Type();
        this.initMaxGw2Type();
        this.initPercGw2Type();
        this.initResGw2Type();
        this.initMaxInfil();
        this.initSoil();
        this.initMaxSoil();
        this.initTension();
        this.initSoilPerc();
        this.initGw1();
        this.initMaxGw1();
        this.initPercGw1();
        this.initResGw1();
        this.initGw2();
        this.initMaxGw2();
        this.initPercGw2();
        this.initResGw2();
        this.initMaxInfilValues();
        this.initSoil();
        this.initMaxSoilValues();
        this.initTensionValues();
        this.initSoilPercValues();
        this.initGw1();
        this.initMaxGw1Values();
        this.initPercGw1Values();
        this.initResGw1Values();
        this.initGw2();
        this.initMaxGw2Values();
        this.initPercGw2Values();
        this.initResGw2Values();
    }

    /**
     * Builds the label and the combo and selects the model's state through loadMaxInfilType. Only
     * after that does it add the action listener, so the initial selection never reaches
     * fireRefresh through this listener. Later changes in the selection call fireRefresh, because
     * maxInfilDetailComponents returns different rows for each type. The other nine init...Type
     * methods follow the same steps.
     */
    private void initMaxInfilType() {
        this.maxInfilTypeLabel = new FormLabel(Messages.getText("LGM_MaxInfil_Type_L"), true);
        this.maxInfilTypeLabel.setToolTipText(Messages.getText("LGM_MaxInfil_Type_TT"));
        this.maxInfilTypeCombo = new AquiferComboBox();
        this.loadMaxInfilType();
        this.maxInfilTypeCombo.addActionListener(event -> this.fireRefresh());
    }

    /**
     * Same steps as initMaxInfilType. Only the message keys, the combo field and the load method,
     * loadMaxSoilType, differ.
     */
    private void initMaxSoilType() {
        this.maxSoilTypeLabel = new FormLabel(Messages.getText("LGM_MaxSoil_Type_L"), true);
        this.maxSoilTypeLabel.setToolTipText(Messages.getText("LGM_MaxSoil_Type_TT"));
        this.maxSoilTypeCombo = new AquiferComboBox();
        this.loadMaxSoilType();
        this.maxSoilTypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initTensionType() {
        this.tensionTypeLabel = new FormLabel(Messages.getText("LGM_Tension_Type_L"), true);
        this.tensionTypeLabel.setToolTipText(Messages.getText("LGM_Tension_Type_TT"));
        this.tensionTypeCombo = new AquiferComboBox();
        this.loadTensionType();
        this.tensionTypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initSoilPercType() {
        this.soilPercTypeLabel = new FormLabel(Messages.getText("LGM_SoilPerc_Type_L"), true);
        this.soilPercTypeLabel.setToolTipText(Messages.getText("LGM_SoilPerc_Type_TT"));
        this.soilPercTypeCombo = new AquiferComboBox();
        this.loadSoilPercType();
        this.soilPercTypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initMaxGw1Type() {
        this.maxGw1TypeLabel = new FormLabel(Messages.getText("LGM_MaxGW1_Type_L"), true);
        this.maxGw1TypeLabel.setToolTipText(Messages.getText("LGM_MaxGW1_Type_TT"));
        this.maxGw1TypeCombo = new AquiferComboBox();
        this.loadMaxGw1Type();
        this.maxGw1TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initPercGw1Type() {
        this.percGw1TypeLabel = new FormLabel(Messages.getText("LGM_PercGW1_Type_L"), true);
        this.percGw1TypeLabel.setToolTipText(Messages.getText("LGM_PercGW1_Type_TT"));
        this.percGw1TypeCombo = new AquiferComboBox();
        this.loadPercGw1Type();
        this.percGw1TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initResGw1Type() {
        this.resGw1TypeLabel = new FormLabel(Messages.getText("LGM_ResGW1_Type_L"), true);
        this.resGw1TypeLabel.setToolTipText(Messages.getText("LGM_ResGW1_Type_TT"));
        this.resGw1TypeCombo = new AquiferComboBox();
        this.loadResGw1Type();
        this.resGw1TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initMaxGw2Type() {
        this.maxGw2TypeLabel = new FormLabel(Messages.getText("LGM_MaxGW2_Type_L"), true);
        this.maxGw2TypeLabel.setToolTipText(Messages.getText("LGM_MaxGW2_Type_TT"));
        this.maxGw2TypeCombo = new AquiferComboBox();
        this.loadMaxGw2Type();
        this.maxGw2TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initPercGw2Type() {
        this.percGw2TypeLabel = new FormLabel(Messages.getText("LGM_PercGW2_Type_L"), true);
        this.percGw2TypeLabel.setToolTipText(Messages.getText("LGM_PercGW2_Type_TT"));
        this.percGw2TypeCombo = new AquiferComboBox();
        this.loadPercGw2Type();
        this.percGw2TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    private void initResGw2Type() {
        this.resGw2TypeLabel = new FormLabel(Messages.getText("LGM_ResGW2_Type_L"), true);
        this.resGw2TypeLabel.setToolTipText(Messages.getText("LGM_ResGW2_Type_TT"));
        this.resGw2TypeCombo = new AquiferComboBox();
        this.loadResGw2Type();
        this.resGw2TypeCombo.addActionListener(event -> this.fireRefresh());
    }

    /**
     * The selector is built for DataType.PERCOLATION_RATE and preselected from the model through
     * loadMaxInfilField before its chooser button is made. The button therefore wraps a selector
     * that already holds the model's grid name.
     */
    private void initMaxInfil() {
        this.maxInfilLabel = new FormLabel(Messages.getText("LGM_MaxInfil_L"), true);
        this.maxInfilLabel.setToolTipText(Messages.getText("LGM_MaxInfil_TT"));
        this.maxInfilField = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
        this.loadMaxInfilField();
        // GridChooserButton receives the selector widget itself, not a grid name. It is the
        // selector's current choice that saveMaxInfilField later reads.
        this.maxInfilGrid = new GridChooserButton(this.maxInfilField);
    }

    /**
     * The field width comes from DataFormats.minimalBlock. The label's units are filled in by
     * loadSoilField, not here.
     */
    private void initSoil() {
        this.soilLabel = new FormLabel(Messages.getText("LGM_Soil_L"), true);
        this.soilLabel.setToolTipText(Messages.getText("LGM_Soil_TT"));
        this.soilField = new ValueField(DataFormats.minimalBlock.getSize());
        this.loadSoilField();
    }

    /**
     * Uses DataType.STORAGE_CAPACITY, as do initTension, initMaxGw1 and initMaxGw2. initSoilPerc,
     * initPercGw1 and initPercGw2 use PERCOLATION_RATE, and initResGw1 and initResGw2 use
     * STORAGE_COEFFICIENT.
     */
    private void initMaxSoil() {
        this.maxSoilLabel = new FormLabel(Messages.getText("LGM_MaxSoil_L"), true);
        this.maxSoilLabel.setToolTipText(Messages.getText("LGM_MaxSoil_TT"));
        this.maxSoilField = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        this.loadMaxSoilField();
        this.maxSoilGrid = new GridChooserButton(this.maxSoilField);
    }

    private void initTension() {
        this.tensionLabel = new FormLabel(Messages.getText("LGM_Tension_L"), true);
        this.tensionLabel.setToolTipText(Messages.getText("LGM_Tension_TT"));
        this.tensionField = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        this.loadTensionField();
        this.tensionGrid = new GridChooserButton(this.tensionField);
    }

    private void initSoilPerc() {
        this.soilPercLabel = new FormLabel(Messages.getText("LGM_SoilPerc_L"), true);
        this.soilPercLabel.setToolTipText(Messages.getText("LGM_SoilPerc_TT"));
        this.soilPercField = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
        this.loadSoilPercField();
        this.soilPercGrid = new GridChooserButton(this.soilPercField);
    }

    /**
     * Same pattern as initSoil: a plain ValueField sized from DataFormats.minimalBlock, with no
     * type combo and no chooser button, filled by loadGw1Field.
     */
    private void initGw1() {
        this.gw1Label = new FormLabel(Messages.getText("LGM_GW1_L"), true);
        this.gw1Label.setToolTipText(Messages.getText("LGM_GW1_TT"));
        this.gw1Field = new ValueField(DataFormats.minimalBlock.getSize());
        this.loadGw1Field();
    }

    private void initMaxGw1() {
        this.maxGw1Label = new FormLabel(Messages.getText("LGM_MaxGW1_L"), true);
        this.maxGw1Label.setToolTipText(Messages.getText("LGM_MaxGW1_TT"));
        this.maxGw1Field = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        this.loadMaxGw1Field();
        this.maxGw1Grid = new GridChooserButton(this.maxGw1Field);
    }

    private void initPercGw1() {
        this.percGw1Label = new FormLabel(Messages.getText("LGM_PercGW1_L"), true);
        this.percGw1Label.setToolTipText(Messages.getText("LGM_PercGW1_TT"));
        this.percGw1Field = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
        this.loadPercGw1Field();
        this.percGw1Grid = new GridChooserButton(this.percGw1Field);
    }

    private void initResGw1() {
        this.resGw1Label = new FormLabel(Messages.getText("LGM_ResGW1_L"), true);
        this.resGw1Label.setToolTipText(Messages.getText("LGM_ResGW1_TT"));
        this.resGw1Field = new GridOptionsComboBox(DataType.STORAGE_COEFFICIENT);
        this.loadResGw1Field();
        this.resGw1Grid = new GridChooserButton(this.resGw1Field);
    }

    /**
     * Same pattern as initGw1, with gw2Field filled by loadGw2Field from getGw2StorageLimits.
     */
    private void initGw2() {
        this.gw2Label = new FormLabel(Messages.getText("LGM_GW2_L"), true);
        this.gw2Label.setToolTipText(Messages.getText("LGM_GW2_TT"));
        this.gw2Field = new ValueField(DataFormats.minimalBlock.getSize());
        this.loadGw2Field();
    }

    private void initMaxGw2() {
        this.maxGw2Label = new FormLabel(Messages.getText("LGM_MaxGW2_L"), true);
        this.maxGw2Label.setToolTipText(Messages.getText("LGM_MaxGW2_TT"));
        this.maxGw2Field = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        this.loadMaxGw2Field();
        this.maxGw2Grid = new GridChooserButton(this.maxGw2Field);
    }

    private void initPercGw2() {
        this.percGw2Label = new FormLabel(Messages.getText("LGM_PercGW2_L"), true);
        this.percGw2Label.setToolTipText(Messages.getText("LGM_PercGW2_TT"));
        this.percGw2Field = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
        this.loadPercGw2Field();
        this.percGw2Grid = new GridChooserButton(this.percGw2Field);
    }

    private void initResGw2() {
        this.resGw2Label = new FormLabel(Messages.getText("LGM_ResGW2_L"), true);
        this.resGw2Label.setToolTipText(Messages.getText("LGM_ResGW2_TT"));
        this.resGw2Field = new GridOptionsComboBox(DataType.STORAGE_COEFFICIENT);
        this.loadResGw2Field();
        this.resGw2Grid = new GridChooserButton(this.resGw2Field);
    }

    /**
     * Each of the ten values editors comes from createValuesTable. They differ only in their label
     * and tooltip message keys.
     */
    private void initMaxInfilValues() {
        this.maxInfilValues = this.createValuesTable("LGM_MaxInfil_Values_L", "LGM_MaxInfil_Values_TT");
    }

    private void initMaxSoilValues() {
        this.maxSoilValues = this.createValuesTable("LGM_MaxSoil_Values_L", "LGM_MaxSoil_Values_TT");
    }

    private void initTensionValues() {
        this.tensionValues = this.createValuesTable("LGM_Tension_Values_L", "LGM_Tension_Values_TT");
    }

    private void initSoilPercValues() {
        this.soilPercValues = this.createValuesTable("LGM_SoilPerc_Values_L", "LGM_SoilPerc_Values_TT");
    }

    private void initMaxGw1Values() {
        this.maxGw1Values = this.createValuesTable("LGM_MaxGW1_Values_L", "LGM_MaxGW1_Values_TT");
    }

    private void initPercGw1Values() {
        this.percGw1Values = this.createValuesTable("LGM_PercGW1_Values_L", "LGM_PercGW1_Values_TT");
    }

    private void initResGw1Values() {
        this.resGw1Values = this.createValuesTable("LGM_ResGW1_Values_L", "LGM_ResGW1_Values_TT");
    }

    private void initMaxGw2Values() {
        this.maxGw2Values = this.createValuesTable("LGM_MaxGW2_Values_L", "LGM_MaxGW2_Values_TT");
    }

    private void initPercGw2Values() {
        this.percGw2Values = this.createValuesTable("LGM_PercGW2_Values_L", "LGM_PercGW2_Values_TT");
    }

    private void initResGw2Values() {
        this.resGw2Values = this.createValuesTable("LGM_ResGW2_Values_L", "LGM_ResGW2_Values_TT");
    }

    /**
     * Called once from initMaxInfilType and again from the listener's onBasinStart. It changes
     * only the combo's selection. The visible rows follow that selection the next time
     * getComponents runs.
     */
    final void loadMaxInfilType() {
        GridType state = this.basin.getSoilInfiltrationRateState();
        this.maxInfilTypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initMaxSoilType and from the listener's onReachStart.
     */
    final void loadMaxSoilType() {
        GridType state = this.basin.getSoilStorageCapacityState();
        this.maxSoilTypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initTensionType and from the listener's onReachEnd.
     */
    final void loadTensionType() {
        GridType state = this.basin.getSoilTensionCapacityState();
        this.tensionTypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initSoilPercType and from the listener's onBasinEnd.
     */
    final void loadSoilPercType() {
        GridType state = this.basin.getSoilPercRateState();
        this.soilPercTypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initMaxGw1Type and from the listener's onElementStart.
     */
    final void loadMaxGw1Type() {
        GridType state = this.basin.getGw1StorageCapacityState();
        this.maxGw1TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initPercGw1Type and from the listener's onElementEnd.
     */
    final void loadPercGw1Type() {
        GridType state = this.basin.getGw1PercRateState();
        this.percGw1TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initResGw1Type and from the listener's onLayerStart.
     */
    final void loadResGw1Type() {
        GridType state = this.basin.getGw1RouteCoeffState();
        this.resGw1TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initMaxGw2Type and from the listener's onLayerEnd.
     */
    final void loadMaxGw2Type() {
        GridType state = this.basin.getGw2StorageCapacityState();
        this.maxGw2TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initPercGw2Type and from the listener's onStepStart.
     */
    final void loadPercGw2Type() {
        GridType state = this.basin.getGw2PercRateState();
        this.percGw2TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initResGw2Type and from the listener's onStepEnd.
     */
    final void loadResGw2Type() {
        GridType state = this.basin.getGw2RouteCoeffState();
        this.resGw2TypeCombo.setSelectedAquifer(state);
    }

    /**
     * Called from initMaxInfil and from the listener's setTitle. It hands the model's grid name to
     * the selector as it is.
     */
    final void loadMaxInfilField() {
        String name = this.basin.getSoilInfiltrationRateGrid();
        this.maxInfilField.setSelectedGrid(name);
    }

    /**
     * A null ParameterValue leaves the units empty and passes an empty string to
     * normalizeNumberString. The field therefore never shows the text "null". loadGw1Field and
     * loadGw2Field behave the same way.
     */
    final void loadSoilField() {
        ParameterValue data = this.basin.getSoilStorageLimits();
        // Each Optional falls back on its own, so the units and the number are both empty strings
        // whenever getSoilStorageLimits returns null.
        String units = Optional.ofNullable(data).map(ParameterValue::getUnits).orElse("");
        String value = NumberUtils
                .normalizeNumberString(
                        Optional.ofNullable(data).map(ParameterValue::toString).orElse("")
                );
        // Units go on the label and only the number goes in the field. saveSoilField later sends
        // the field text alone back to the model.
        this.soilLabel.setUnits(units);
        this.soilField.setValue(value);
    }

    /**
     * Called from initMaxSoil and from the listener's setLabel.
     */
    final void loadMaxSoilField() {
        String name = this.basin.getSoilStorageCapacityGrid();
        this.maxSoilField.setSelectedGrid(name);
    }

    /**
     * Called from initTension and from the listener's setDescription.
     */
    final void loadTensionField() {
        String name = this.basin.getSoilTensionCapacityGrid();
        this.tensionField.setSelectedGrid(name);
    }

    /**
     * Called from initSoilPerc and from the listener's setUnits.
     */
    final void loadSoilPercField() {
        String name = this.basin.getSoilPercRateGrid();
        this.soilPercField.setSelectedGrid(name);
    }

    /**
     * The same conversion as loadSoilField, applied to getGw1StorageLimits. The listener's
     * setRange callback calls it.
     */
    final void loadGw1Field() {
        ParameterValue data = this.basin.getGw1StorageLimits();
        String units = Optional.ofNullable(data).map(ParameterValue::getUnits).orElse("");
        String value = NumberUtils
                .normalizeNumberString(
                        Optional.ofNullable(data).map(ParameterValue::toString).orElse("")
                );
        // The empty unit string from a null value is still passed to setUnits rather than skipped,
        // so the label never keeps units from an earlier load without being given new ones.
        this.gw1Label.setUnits(units);
        this.gw1Field.setValue(value);
    }

    /**
     * Called from initMaxGw1 and from the listener's setSource.
     */
    final void loadMaxGw1Field() {
        String name = this.basin.getGw1StorageCapacityGrid();
        this.maxGw1Field.setSelectedGrid(name);
    }

    /**
     * Called from initPercGw1 and from the listener's setNote.
     */
    final void loadPercGw1Field() {
        String name = this.basin.getGw1PercRateGrid();
        this.percGw1Field.setSelectedGrid(name);
    }

    /**
     * Called from initResGw1 and from the listener's setCode.
     */
    final void loadResGw1Field() {
        String name = this.basin.getGw1RouteCoeffGrid();
        this.resGw1Field.setSelectedGrid(name);
    }

    /**
     * The same as loadGw1Field for getGw2StorageLimits. The listener's setLimit callback calls it.
     */
    final void loadGw2Field() {
        ParameterValue data = this.basin.getGw2StorageLimits();
        String units = Optional.ofNullable(data).map(ParameterValue::getUnits).orElse("");
        String value = NumberUtils
                .normalizeNumberString(
                        Optional.ofNullable(data).map(ParameterValue::toString).orElse("")
                );
        this.gw2Label.setUnits(units);
        this.gw2Field.setValue(value);
    }

    /**
     * Called from initMaxGw2 and from the listener's setKey.
     */
    final void loadMaxGw2Field() {
        String name = this.basin.getGw2StorageCapacityGrid();
        this.maxGw2Field.setSelectedGrid(name);
    }

    /**
     * Called from initPercGw2 and from the listener's setRole.
     */
    final void loadPercGw2Field() {
        String name = this.basin.getGw2PercRateGrid();
        this.percGw2Field.setSelectedGrid(name);
    }

    /**
     * Called from initResGw2 and from the listener's setKind.
     */
    final void loadResGw2Field() {
        String name = this.basin.getGw2RouteCoeffGrid();
        this.resGw2Field.setSelectedGrid(name);
    }

    /**
     * Rebuilt on every call from the current selections, with the soil, gw1 and gw2 value rows
     * placed among the type sections in a fixed order. A type section has three components for its
     * type row plus its detail components, and a value row has three. For example, with all ten
     * types on STATE_GRID the result has 10 × (3 + 3) + 3 × 3 = 69 components. With every type on
     * a choice that is neither SPECIFIED_VALUES nor STATE_GRID it has 10 × 3 + 9 = 39. List.of
     * rejects null elements, so this needs every widget to be set.
     */
    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.maxInfilComponents()));
        components.addAll(List.of(this.soilComponents()));
        components.addAll(List.of(this.maxSoilComponents()));
        components.addAll(List.of(this.tensionComponents()));
        components.addAll(List.of(this.soilPercComponents()));
        components.addAll(List.of(this.gw1Components()));
        components.addAll(List.of(this.maxGw1Components()));
        components.addAll(List.of(this.percGw1Components()));
        components.addAll(List.of(this.resGw1Components()));
        components.addAll(List.of(this.gw2Components()));
        components.addAll(List.of(this.maxGw2Components()));
        components.addAll(List.of(this.percGw2Components()));
        components.addAll(List.of(this.resGw2Components()));
        // toArray with an IntFunction allocates an array exactly as long as the list.
        return components.toArray(i -> new Component[i]);
    }

    /**
     * The type row is the label, the combo and a TableLayout spacer, followed by whatever
     * maxInfilDetailComponents returns for the current selection. The other nine ...Components
     * methods for type sections are built the same way.
     */
    private Component[] maxInfilComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.maxInfilTypeLabel, this.maxInfilTypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.maxInfilDetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] maxSoilComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.maxSoilTypeLabel, this.maxSoilTypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.maxSoilDetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] tensionComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.tensionTypeLabel, this.tensionTypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.tensionDetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] soilPercComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.soilPercTypeLabel, this.soilPercTypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.soilPercDetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] maxGw1Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.maxGw1TypeLabel, this.maxGw1TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.maxGw1DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] percGw1Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.percGw1TypeLabel, this.percGw1TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.percGw1DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] resGw1Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.resGw1TypeLabel, this.resGw1TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.resGw1DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] maxGw2Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.maxGw2TypeLabel, this.maxGw2TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.maxGw2DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] percGw2Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.percGw2TypeLabel, this.percGw2TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.percGw2DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    private Component[] resGw2Components() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.resGw2TypeLabel, this.resGw2TypeCombo, TableLayout.createSpacer()));
        components.addAll(List.of(this.resGw2DetailComponents()));
        return components.toArray(i -> new Component[i]);
    }

    /**
     * The combo's current selection decides the detail rows. SPECIFIED_VALUES shows the values
     * editor's components, and STATE_GRID shows the label, the grid selector and the chooser
     * button. Any other type adds nothing, which leaves only the type row. Because this is a
     * switch on an enum, selectedGridType must not return null.
     */
    private Component[] maxInfilDetailComponents() {
        Component[] detailComponents;
        switch (this.maxInfilTypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.maxInfilValues.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.maxInfilLabel, this.maxInfilField, this.maxInfilGrid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] maxSoilDetailComponents() {
        Component[] detailComponents;
        switch (this.maxSoilTypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.maxSoilValues.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.maxSoilLabel, this.maxSoilField, this.maxSoilGrid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    /**
     * Same three-way choice as maxInfilDetailComponents, using tensionValues or the tension label,
     * selector and button.
     */
    private Component[] tensionDetailComponents() {
        Component[] detailComponents;
        switch (this.tensionTypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.tensionValues.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.tensionLabel, this.tensionField, this.tensionGrid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] soilPercDetailComponents() {
        Component[] detailComponents;
        switch (this.soilPercTypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.soilPercValues.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.soilPercLabel, this.soilPercField, this.soilPercGrid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] maxGw1DetailComponents() {
        Component[] detailComponents;
        switch (this.maxGw1TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.maxGw1Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.maxGw1Label, this.maxGw1Field, this.maxGw1Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] percGw1DetailComponents() {
        Component[] detailComponents;
        switch (this.percGw1TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.percGw1Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.percGw1Label, this.percGw1Field, this.percGw1Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] resGw1DetailComponents() {
        Component[] detailComponents;
        switch (this.resGw1TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.resGw1Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.resGw1Label, this.resGw1Field, this.resGw1Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] maxGw2DetailComponents() {
        Component[] detailComponents;
        switch (this.maxGw2TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.maxGw2Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.maxGw2Label, this.maxGw2Field, this.maxGw2Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    private Component[] percGw2DetailComponents() {
        Component[] detailComponents;
        switch (this.percGw2TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.percGw2Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.percGw2Label, this.percGw2Field, this.percGw2Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    /**
     * The last of the ten detail selectors. Only resGw2Values and the resGw2 label, selector and
     * button differ from the others.
     */
    private Component[] resGw2DetailComponents() {
        Component[] detailComponents;
        switch (this.resGw2TypeCombo.selectedGridType()) {
            case SPECIFIED_VALUES:
                detailComponents = this.resGw2Values.getComponents();
                break;
            case STATE_GRID:
                detailComponents = new Component[]{this.resGw2Label, this.resGw2Field, this.resGw2Grid};
                break;
            default:
                detailComponents = new Component[0];
        }

        return detailComponents;
    }

    /**
     * Value rows have no type combo, so getComponents includes them whatever the selections are.
     */
    private Component[] soilComponents() {
        return new Component[]{this.soilLabel, this.soilField, TableLayout.createSpacer()};
    }

    private Component[] gw1Components() {
        return new Component[]{this.gw1Label, this.gw1Field, TableLayout.createSpacer()};
    }

    private Component[] gw2Components() {
        return new Component[]{this.gw2Label, this.gw2Field, TableLayout.createSpacer()};
    }

    /**
     * Writes each type state before deciding whether to write its grid name, and writes the three
     * value fields every time. Besides direct calls, the values editor's action calls it before
     * its dialog opens.
     */
    @Override
    public void applyValues() {
        this.saveMaxInfilType();
        this.saveSoilField();
        this.saveMaxSoilType();
        this.saveTensionType();
        this.saveSoilPercType();
        this.saveGw1Field();
        this.saveMaxGw1Type();
        this.savePercGw1Type();
        this.saveResGw1Type();
        this.saveGw2Field();
        this.saveMaxGw2Type();
        this.savePercGw2Type();
        this.saveResGw2Type();
    }

    /**
     * Stores the selected state first, then the grid name only when the state is STATE_GRID. For
     * example, with SPECIFIED_VALUES selected, only setSoilInfiltrationRateState is called, and
     * this method leaves alone whatever grid name the model already holds.
     */
    private void saveMaxInfilType() {
        GridType selected = this.maxInfilTypeCombo.selectedGridType();
        this.basin.setSoilInfiltrationRateState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveMaxInfilField();
        }

    }

    /**
     * Same steps as saveMaxInfilType, using setSoilStorageCapacityState and saveMaxSoilField.
     */
    private void saveMaxSoilType() {
        GridType selected = this.maxSoilTypeCombo.selectedGridType();
        this.basin.setSoilStorageCapacityState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveMaxSoilField();
        }

    }

    private void saveTensionType() {
        GridType selected = this.tensionTypeCombo.selectedGridType();
        this.basin.setSoilTensionCapacityState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveTensionField();
        }

    }

    private void saveSoilPercType() {
        GridType selected = this.soilPercTypeCombo.selectedGridType();
        this.basin.setSoilPercRateState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveSoilPercField();
        }

    }

    private void saveMaxGw1Type() {
        GridType selected = this.maxGw1TypeCombo.selectedGridType();
        this.basin.setGw1StorageCapacityState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveMaxGw1Field();
        }

    }

    private void savePercGw1Type() {
        GridType selected = this.percGw1TypeCombo.selectedGridType();
        this.basin.setGw1PercRateState(selected);
        if (selected == GridType.STATE_GRID) {
            this.savePercGw1Field();
        }

    }

    private void saveResGw1Type() {
        GridType selected = this.resGw1TypeCombo.selectedGridType();
        this.basin.setGw1RouteCoeffState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveResGw1Field();
        }

    }

    private void saveMaxGw2Type() {
        GridType selected = this.maxGw2TypeCombo.selectedGridType();
        this.basin.setGw2StorageCapacityState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveMaxGw2Field();
        }

    }

    private void savePercGw2Type() {
        GridType selected = this.percGw2TypeCombo.selectedGridType();
        this.basin.setGw2PercRateState(selected);
        if (selected == GridType.STATE_GRID) {
            this.savePercGw2Field();
        }

    }

    /**
     * Same steps again for the last type, using setGw2RouteCoeffState and saveResGw2Field.
     */
    private void saveResGw2Type() {
        GridType selected = this.resGw2TypeCombo.selectedGridType();
        this.basin.setGw2RouteCoeffState(selected);
        if (selected == GridType.STATE_GRID) {
            this.saveResGw2Field();
        }

    }

    /**
     * Passes the field text to the model exactly as typed, without parsing or trimming. Converting
     * it is left to applySoilStorageText.
     */
    private void saveSoilField() {
        String text = this.soilField.getText();
        this.basin.applySoilStorageText(text);
    }

    private void saveGw1Field() {
        String text = this.gw1Field.getText();
        this.basin.applyGw1StorageText(text);
    }

    /**
     * Same as saveSoilField, for gw2Field and applyGw2StorageText.
     */
    private void saveGw2Field() {
        String text = this.gw2Field.getText();
        this.basin.applyGw2StorageText(text);
    }

    /**
     * Reached only through saveMaxInfilType when the type is STATE_GRID. A null from
     * getSelectedGrid is stored as an empty string, so the model never receives null from here.
     */
    private void saveMaxInfilField() {
        String name = this.maxInfilField.getSelectedGrid();
        this.basin.setSoilInfiltrationRateGrid(name != null ? name : "");
    }

    private void saveMaxSoilField() {
        String name = this.maxSoilField.getSelectedGrid();
        this.basin.setSoilStorageCapacityGrid(name != null ? name : "");
    }

    private void saveTensionField() {
        String name = this.tensionField.getSelectedGrid();
        this.basin.setSoilTensionCapacityGrid(name != null ? name : "");
    }

    private void saveSoilPercField() {
        String name = this.soilPercField.getSelectedGrid();
        this.basin.setSoilPercRateGrid(name != null ? name : "");
    }

    private void saveMaxGw1Field() {
        String name = this.maxGw1Field.getSelectedGrid();
        this.basin.setGw1StorageCapacityGrid(name != null ? name : "");
    }

    private void savePercGw1Field() {
        String name = this.percGw1Field.getSelectedGrid();
        this.basin.setGw1PercRateGrid(name != null ? name : "");
    }

    private void saveResGw1Field() {
        String name = this.resGw1Field.getSelectedGrid();
        this.basin.setGw1RouteCoeffGrid(name != null ? name : "");
    }

    private void saveMaxGw2Field() {
        String name = this.maxGw2Field.getSelectedGrid();
        this.basin.setGw2StorageCapacityGrid(name != null ? name : "");
    }

    private void savePercGw2Field() {
        String name = this.percGw2Field.getSelectedGrid();
        this.basin.setGw2PercRateGrid(name != null ? name : "");
    }

    /**
     * Same null-to-empty rule as saveMaxInfilField, for setGw2RouteCoeffGrid.
     */
    private void saveResGw2Field() {
        String name = this.resGw2Field.getSelectedGrid();
        this.basin.setGw2RouteCoeffGrid(name != null ? name : "");
    }

    /**
     * Builds a ValuesEditor with the localized label and tooltip, the data source file path as its
     * value, and a new dialog listener. The path string is computed once, here, so each editor
     * keeps the path that held while buildComponents ran.
     */
    private ValuesEditor createValuesTable(String labelKey, String tooltipKey) {
        return ValuesEditor.builder()
                .withLabel(Messages.getText(labelKey))
                .withTooltip(Messages.getText(tooltipKey))
                .withValue(this.dataSourcePath())
                .withAction(this.createDialogListener())
                .build();
    }

    private String dataSourcePath() {
        // Looks up the data source file for the basin's parent's basin model through
        // BasinFileLocator and returns it as a string. basin.getParent() must already be usable
        // during construction, because buildComponents reaches this method once for each of the
        // ten values editors.
        return BasinFileLocator.getDataSourceFile(this.basin.getParent().getBasinModel()).toString();
    }

    private ActionListener createDialogListener() {
        // Stores the current edits before the dialog is opened.
        return event -> {
            this.applyValues();
            // The basin record is looked up in ProjectDataRegistry on each click rather than when
            // the listener is made. It is passed to the dialog manager together with the basin's
            // model type.
            BasinModel3 record = ProjectDataRegistry.getBasinRecord();
            Hms.hmsDialogManager().showEditor(record, this.basin.getModelType());
        };
    }
}
