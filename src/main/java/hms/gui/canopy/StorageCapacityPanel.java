/*
 * Editor for a GriddedSimpleCanopy. Storage capacity and crop coefficient each have a type combo,
 * and the selected GridType decides what getComponents shows below it: a values editor for
 * SPECIFIED_VALUES, a grid chooser row for STATE_GRID, otherwise nothing. Changing either type
 * combo fires the inherited refresh so the host rebuilds the rows. Canopy updates come back
 * through StorageCapacityModelListener. commit writes the storage text, both types, the grid names
 * only for STATE_GRID, and the two mode combos. Each values editor's action commits the panel and
 * then opens the method editor.
 */
package hms.gui.canopy;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.geo.BasinFileLocator;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.SimultaneousModeCombo;
import hms.gui.choice.TensionMethodBox;
import hms.model.basin.BasinModel3;
import hms.model.basin.GridType;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.SimultaneousMode;
import hms.model.basin.canopy.UptakeMethod;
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
 * Canvas class for representing a gridded simple canopy.
 */
final class StorageCapacityPanel
        extends CanopyComponent {

    private final GriddedSimpleCanopy storage;
    
    /**
     * Observer registered on the canopy when the panel is built; detach removes it.
     */
    private final CanopyUpdater model;
    // components
    private FormLabel canopyLabel;
    private ValueField canopyField;
    private FormLabel initTypeLabel;
    private AquiferComboBox initTypeCombo;
    private ValuesEditor initValuesField;
    private FormLabel maxCanopyLabel;
    private GridOptionsComboBox maxCanopyField;
    private GridChooserButton maxCanopyEditor;
    private FormLabel cropInitLabel;
    private AquiferComboBox cropInitCombo;
    private ValuesEditor cropValuesField;
    private FormLabel cropCoefLabel;
    private GridOptionsComboBox cropCoefField;
    private GridChooserButton cropCoefEditor;
    private FormLabel simultaneousLabel;
    private SimultaneousModeCombo simultaneousCombo;
    private FormLabel plantUptakeLabel;
    private TensionMethodBox plantUptakeCombo;

    /**
     * Create a StorageCapacityPanel object
     */
    StorageCapacityPanel(GriddedSimpleCanopy storage) {
        this.storage = storage;
        this.model = createModel();

        // Each init step creates its component before the matching refresh method uses it, so the
        // order inside initComponents matters.
        initComponents();
    }

    private CanopyUpdater createModel() {
        return new StorageCapacityModelListener(this, storage);
    }

    /**
     * cleanup
     */
    @Override
    public void detach() {
        if (model != null) {
            model.detach();
        }
    }

    /**
     * initialization
     */
    private void initComponents() {
        initCanopy();
        initStorageType();
        initStorageValues();
        initMaxCanopy();
        initCropType();
        initCropValues();
        initCropCoefficient();
        initSimultaneous();
        initPlantUptake();
    }


    private void initCanopy() {
        canopyLabel = new FormLabel(Messages.getString("CSG_Canopy_L"), true);
        canopyLabel.setToolTipText(Messages.getString("CSG_Canopy_TT"));

        canopyField = new ValueField(DataFormats.NUMBER.createFilter());
        refreshCanopy();
    }

    private void initStorageType() {
        initTypeLabel = new FormLabel(Messages.getString("CSG_StorageCapacityInitType_L"), true);
        initTypeLabel.setToolTipText(Messages.getString("CSG_StorageCapacityInitType_TT"));
        initTypeCombo = new AquiferComboBox();
        refreshStorageType();
        // Added after the initial selection, so that selection cannot fire it. A new type changes
        // which values row appears, so the host must re-lay the rows.
        initTypeCombo.addActionListener(e -> refresh());
    }

    private void initStorageValues() {
        // Both values editors get their text from message keys, the basin file path as their
        // value, and the same commit-then-open action.
        initValuesField = createValuesField("CSG_StorageCapacityValues_L", "CSG_StorageCapacityValues_TT");
    }

    private void initMaxCanopy() {
        maxCanopyLabel = new FormLabel(Messages.getString("CSG_MaxCanopy_L"), true);
        maxCanopyLabel.setToolTipText(Messages.getString("CSG_MaxCanopy_TT"));
        maxCanopyField = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        refreshMaxCanopy();
        // The chooser button is built after the grid combo exists, since it is given that combo.
        maxCanopyEditor = new GridChooserButton(maxCanopyField);
    }

    private void initCropType() {
        cropInitLabel = new FormLabel(Messages.getString("CSG_CropCoefficientInitType_L"), true);
        cropInitLabel.setToolTipText(Messages.getString("CSG_CropCoefficientInitType_TT"));
        cropInitCombo = new AquiferComboBox();
        refreshCropType();
        cropInitCombo.addActionListener(e -> refresh());
    }

    private void initCropValues() {
        cropValuesField = createValuesField("CSG_CropCoefficientValues_L", "CSG_CropCoefficientValues_TT");
    }

    private void initCropCoefficient() {
        cropCoefLabel = new FormLabel(Messages.getString("CSG_CropCoefficient_L"), false);
        cropCoefLabel.setToolTipText(Messages.getString("CSG_CropCoefficient_TT"));
        cropCoefField = new GridOptionsComboBox(DataType.CROP_COEFFICIENT);
        refreshCropCoefficient();
        cropCoefEditor = new GridChooserButton(cropCoefField);
    }

    private void initSimultaneous() {
        simultaneousLabel = new FormLabel(Messages.getString("CSM_Simultaneous_L"), false);
        simultaneousLabel.setToolTipText(Messages.getString("CSM_Simultaneous_TT"));
        simultaneousCombo = new SimultaneousModeCombo();
        // No action listener here or on plant uptake: neither choice changes which rows are shown,
        // so no refresh is needed.
        refreshSimultaneous();
    }

    private void initPlantUptake() {
        plantUptakeLabel = new FormLabel(Messages.getString("CSM_PlantUptake_L"), false);
        plantUptakeLabel.setToolTipText(Messages.getString("CSM_PlantUptake_TT"));
        plantUptakeCombo = new TensionMethodBox();
        refreshPlantUptake();
    }

    final void refreshCanopy() {
        ParameterValue range = storage.getStorageRange();
        String label = Optional.ofNullable(range).map(ParameterValue::getUnits).orElse("");
        // The range text is normalized by NumberUtils before display; a null range gives empty
        // units and normalizes an empty string.
        String value = NumberUtils.normalizeNumberString(Optional.ofNullable(range).map(ParameterValue::toString).orElse(""));

        canopyLabel.setUnits(label);
        canopyField.setValue(value);
    }

    final void refreshStorageType() {
        GridType type = storage.getCapacityType();
        initTypeCombo.setSelectedAquifer(type);
    }

    final void refreshMaxCanopy() {
        String grid = storage.getCapacityGrid();
        maxCanopyField.setSelectedGrid(grid);
    }

    final void refreshCropType() {
        GridType type = storage.getCropCoefficientType();
        cropInitCombo.setSelectedAquifer(type);
    }

    final void refreshCropCoefficient() {
        String grid = storage.getCropCoefficientGrid();
        cropCoefField.setSelectedGrid(grid);
    }

    final void refreshSimultaneous() {
        SimultaneousMode mode = SimultaneousMode.fromBoolean(storage.getAllowSimultaneousPrecipEt());
        simultaneousCombo.setSelection(mode.getDisplayString());
    }

    final void refreshPlantUptake() {
        UptakeMethod method = storage.getUptakeMethod().getUptakeMethod();
        plantUptakeCombo.setSelection(method.getDisplayName());
    }

    @Override
    public Component[] getComponents() {
        // Order is storage range, capacity type, capacity values, crop type, crop values,
        // simultaneous, uptake. With capacity STATE_GRID and a crop type that is neither case, the
        // crop values row adds nothing, giving six visible rows.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(canopyRow()));
        components.addAll(List.of(storageTypeRow()));
        components.addAll(List.of(storageValuesRow()));
        components.addAll(List.of(cropTypeRow()));
        components.addAll(List.of(cropValuesRow()));
        components.addAll(List.of(simultaneousRow()));
        components.addAll(List.of(plantUptakeRow()));
        return components.toArray(Component[]::new);
    }

    private Component[] canopyRow() {
        return new Component[]{canopyLabel, canopyField, TableLayout.filler()};
    }

    private Component[] storageTypeRow() {
        return new Component[]{initTypeLabel, initTypeCombo, TableLayout.filler()};
    }

    private Component[] storageValuesRow() {
        GridType type = initTypeCombo.selectedGridType();
        // Switching on a null type throws NullPointerException, so selectedGridType must always
        // return a type.
        return switch (type) {
            case SPECIFIED_VALUES -> specifiedValuesRow();

            case STATE_GRID -> stateGridRow();

            // Any other type adds no components, so the row disappears entirely.
            default -> new Component[]{};
        };

    }

    private Component[] specifiedValuesRow() {
        // The component count here comes from ValuesEditor, unlike the fixed three-cell rows.
        return initValuesField.getComponents();

    }
    private Component[] stateGridRow() {
        // The chooser button fills the third cell where other rows use a filler.
        return new Component[]{maxCanopyLabel, maxCanopyField, maxCanopyEditor};

    }
    private Component[] cropTypeRow() {
        return new Component[]{cropInitLabel, cropInitCombo, TableLayout.filler()};
    }

    private Component[] cropValuesRow() {
        GridType type = cropInitCombo.selectedGridType();
        return switch (type) {
            case SPECIFIED_VALUES -> cropSpecifiedRow();
            case STATE_GRID -> cropGridRow();
            default -> new Component[]{};
        };
    }

    private Component[] cropSpecifiedRow() {
        return cropValuesField.getComponents();

    }

    private Component[] cropGridRow() {
        return new Component[]{cropCoefLabel, cropCoefField, cropCoefEditor};

    }

    private Component[] simultaneousRow() {
        return new Component[]{simultaneousLabel, simultaneousCombo, TableLayout.filler()};
    }

    private Component[] plantUptakeRow() {
        return new Component[]{plantUptakeLabel, plantUptakeCombo, TableLayout.filler()};
    }

    /**
     * Writes the values shown in the components to the canopy.
     */
    @Override
    public void commit() {
        commitCanopy();
        commitStorageType();
        commitCropType();
        commitSimultaneous();
        commitPlantUptake();
    }

    private void commitCanopy() {
        String s = canopyField.getText();
        // The raw field text goes to the canopy as typed; an empty field passes an empty string.
        storage.setStoragePercentText(s);
    }

    private void commitStorageType() {
        GridType type = initTypeCombo.selectedGridType();
        storage.setCapacityType(type);
        // Only STATE_GRID writes a grid name; for other types only the type itself is saved.
        if (type == GridType.STATE_GRID) {
            commitStorageValues();
        }
    }

    private void commitStorageValues() {
        String value = maxCanopyField.getSelectedGrid();
        // A combo with no selection writes an empty string instead of null.
        storage.setCapacityGrid((value != null) ? value : "");
    }

    private void commitCropType() {
        GridType type = cropInitCombo.selectedGridType();
        storage.setCropCoefficientType(type);
        if (type == GridType.STATE_GRID) {
            commitCropValues();
        }
    }

    private void commitCropValues() {
        String value = cropCoefField.getSelectedGrid();
        storage.setCropCoefficientGrid((value != null) ? value : "");
    }

    private void commitSimultaneous() {
        boolean simultaneous = simultaneousCombo.isWetAndDry();
        storage.setAllowSimultaneousPrecipEt(simultaneous);
    }

    private void commitPlantUptake() {
        UptakeMethod method = plantUptakeCombo.getSelectedMethod();
        storage.setUptakeMethod(method);
    }

    private ValuesEditor createValuesField(String labelKey, String tooltipKey) {
            return ValuesEditor.builder()
                    .withLabel(Messages.getString(labelKey))
                    .withTooltip(Messages.getString(tooltipKey))
                    .withValue(fileLocation())
                    .withAction(createActionListener())
                    .build();
    }

    private ActionListener createActionListener() {
        return e -> {
            // Commits first so the canopy holds the panel's current input before the method editor
            // opens on it.
            commit();
            BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
            // Opens the editor for this canopy's method against the project's basin record.
            Hms.hmsDialogManager().showEditorAt(basin, storage.getMethod(), 1);
        };
    }

    private String fileLocation() {
        // Evaluated once for each values editor during init, so the editors keep the path as it
        // was when the panel was built.
        return BasinFileLocator.locate(storage.getBasin().getBasinModel()).toString();
    }
}
