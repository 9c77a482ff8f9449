/*
 * Editor for a non-gridded SimpleCanopy. It builds a label and an input for each canopy property
 * and fills each input from the canopy through a refresh method. It exposes them through
 * getComponents as three-cell rows: label, input, filler. The initial-method combo decides whether
 * the depth row or the percent row is shown, and which of the two commit writes. Changes in the
 * three combos call the inherited refresh so the host re-requests the rows. Canopy changes arrive
 * through CanopyMethodModelListener and update single fields.
 */
package hms.gui.canopy;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.choice.CanopyInitialMethodList;
import hms.gui.choice.SimultaneousModeCombo;
import hms.gui.choice.TensionMethodBox;
import hms.model.basin.canopy.BasinChild;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyObserver;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.canopy.SimultaneousMode;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Canvas class for representing SimpleCanopy
 */
public class CanopyMethodPanel extends CanopyComponent {
    private final SimpleCanopy canopy;
    /**
     * Observer registered on the canopy when the panel is built; detach removes it.
     */
    private final CanopyObserver model;
     // canopy initial storage method
    private FormLabel initMethodLabel;
    private CanopyInitialMethodList initMethodCombo;
    private FormLabel canopyLabel;
    private ValueField canopyField;
    private FormLabel depthLabel;
    private ValueField depthField;
    private FormLabel maxCanopyLabel;
    private ValueField maxCanopyField;
    private FormLabel cropCoefLabel;
    private ValueField cropCoefField;
    private FormLabel simultaneousLabel;
    private SimultaneousModeCombo simultaneousCombo;
    private FormLabel plantUptakeLabel;
    private TensionMethodBox plantUptakeCombo;

    /**
     * Creates a new CanopyMethodPanel object
     */
    public CanopyMethodPanel(SimpleCanopy canopy) {

        super();
        this.canopy = canopy;
        this.model = createModel();
        // Each init step creates its field before calling the matching refresh method, because the
        // refresh methods use the field without a null check.
        initComponents();
    }

    private CanopyObserver createModel() {
        return new CanopyMethodModelListener(this, canopy);
    }

    /**
     * cleanup
     */
    @Override
    public void detach() {
        Optional.ofNullable(model).ifPresent(BasinChild::detach);
    }

    /**
     * initialization
     */
    private void initComponents() {
        initInitMethod();
        initCanopy();
        initDepth();
        initMaxCanopy();
        initCropCoefficient();
        initSimultaneous();
        initPlantUptake();
    }

    /**
     * initialization
     */
    private void initCropCoefficient() {
        cropCoefLabel = new FormLabel(Messages.getString("CSM_CropCoef_L"), false);
        cropCoefLabel.setToolTipText(Messages.getString("CSM_CropCoef_TT"));
        cropCoefField = new ValueField(DataFormats.NUMBER.createFilter());
        refreshCropCoefficient();

    }

    private void initInitMethod() {
        initMethodLabel = new FormLabel(Messages.getString("CSM_Canopy_Initial_Method_L"), false);
        initMethodLabel.setToolTipText(Messages.getString("CSM_Canopy_Initial_Method_TT"));
        initMethodCombo = new CanopyInitialMethodList();
        refreshInitMethod();
        // Added after the initial selection, so setting it here cannot reach the listener. Later
        // changes swap the depth and percent rows, so the host must rebuild.
        initMethodCombo.addActionListener(e -> refresh());
    }
    private void initCanopy() {
        canopyLabel = new FormLabel(Messages.getString("CSM_Canopy_L"), true);
        canopyLabel.setToolTipText(Messages.getString("CSM_Canopy_TT"));
        canopyField = new ValueField(DataFormats.NUMBER.createFilter());
        refreshCanopy();
    }
    private void initDepth() {
        depthLabel = new FormLabel(Messages.getString("CSM_Canopy_L"), true);
        depthLabel.setToolTipText(Messages.getString("CSM_Canopy_TT"));
        depthField = new ValueField(DataFormats.NUMBER.createFilter());
        refreshDepth();
    }
    private void initMaxCanopy() {
        maxCanopyLabel = new FormLabel(Messages.getString("CSM_MaxCanopy_L"), true);
        maxCanopyLabel.setToolTipText(Messages.getString("CSM_MaxCanopy_TT"));
        maxCanopyField = new ValueField(DataFormats.NUMBER.createFilter());
        refreshMaxCanopy();
    }

    private void initSimultaneous() {
        simultaneousLabel = new FormLabel(Messages.getString("CSM_Simultaneous_L"), false);
        simultaneousLabel.setToolTipText(Messages.getString("CSM_Simultaneous_TT"));
        simultaneousCombo = new SimultaneousModeCombo();
        refreshSimultaneous();
        simultaneousCombo.addActionListener(e -> refresh());
    }

    private void initPlantUptake() {
        plantUptakeLabel = new FormLabel(Messages.getString("CSM_PlantUptake_L"), false);
        plantUptakeLabel.setToolTipText(Messages.getString("CSM_PlantUptake_TT"));
        plantUptakeCombo = new TensionMethodBox();
        refreshPlantUptake();
        plantUptakeCombo.addActionListener(e -> refresh());
    }

    final void refreshCropCoefficient() {
        // A null coefficient shows as an empty field instead of failing.
        String value = Optional.ofNullable(canopy.getCropCoefficientCopy()).map(ParameterValue::toString).orElse("");
        cropCoefField.setValue(value);
    }

    final void refreshInitMethod() {
        CanopyInitialMethod initMethod = canopy.getStorageMode();
        // getStorageMode must not return null, since getDisplayString is called on it unchecked;
        // the combo is matched by display text.
        initMethodCombo.setSelection(initMethod.getDisplayString());
    }

    final void refreshCanopy() {
        ParameterValue initialStorageParm = canopy.getInitialStoragePercentCopy();
        // Units go to the label and the number to the field; a null parameter blanks both.
        String label = Optional.ofNullable(initialStorageParm).map(ParameterValue::getUnits).orElse("");
        String value = Optional.ofNullable(initialStorageParm).map(ParameterValue::toString).orElse("");
        canopyLabel.setUnits(label);
        canopyField.setValue(value);
    }
    final void refreshDepth() {
        ParameterValue initialStorageDepth = canopy.getInitialStorageDepthCopy();
        String label = Optional.ofNullable(initialStorageDepth).map(ParameterValue::getUnits).orElse("");
        String value = Optional.ofNullable(initialStorageDepth).map(ParameterValue::toString).orElse("");

        depthLabel.setUnits(label);
        depthField.setValue(value);
    }

    final void refreshMaxCanopy() {
        ParameterValue storageCapacity = canopy.getStorageCapacityCopy();
        String label = Optional.ofNullable(storageCapacity).map(ParameterValue::getUnits).orElse("");
        String value = Optional.ofNullable(storageCapacity).map(ParameterValue::toString).orElse("");
        maxCanopyLabel.setUnits(label);
        maxCanopyField.setValue(value);
    }

    final void refreshSimultaneous() {
        // The stored boolean is mapped to a mode, and the combo is selected by that mode's display
        // text.
        SimultaneousMode mode = SimultaneousMode.fromBoolean(canopy.getAllowSimultaneousPrecipEt());
        simultaneousCombo.setSelection(mode.getDisplayString());
    }

    final void refreshPlantUptake() {
        // Both calls are dereferenced without checks, so the canopy must always carry a plant
        // uptake with a method.
        UptakeMethod method = canopy.getUptakeMethod().getUptakeMethod();
        plantUptakeCombo.setSelection(method.getDisplayName());
    }

    @Override
    public Component[] getComponents() {
        // Rows are rebuilt on every call in a fixed order: init method, then depth or percent,
        // crop coefficient, max canopy, simultaneous, plant uptake. That makes six rows of three
        // components each, 18 in all.
        List<Component> components = new ArrayList<>(List.of(initMethodRow()));
        var initMethod = initMethodCombo.selectedInitialMethod();
        // DEPTH shows the depth row; every other initial method shows the percent row. The choice
        // follows the combo's current selection, not the canopy.
        switch (initMethod) {
            case DEPTH -> components.addAll(List.of(depthRow()));
            default -> components.addAll(List.of(canopyRow()));
        }
        components.addAll(List.of(cropCoefficientRow()));
        components.addAll(List.of(maxCanopyRow()));
        components.addAll(List.of(simultaneousRow()));
        components.addAll(List.of(plantUptakeRow()));

        return components.toArray(Component[]::new);
    }

    private Component[] cropCoefficientRow() {
        return new Component[]{cropCoefLabel, cropCoefField, TableLayout.filler()};

    }

    private Component[] simultaneousRow() {
        return new Component[]{simultaneousLabel, simultaneousCombo, TableLayout.filler()};
    }

    private Component[] plantUptakeRow() {
        return new Component[]{plantUptakeLabel, plantUptakeCombo, TableLayout.filler()};
    }

    private Component[] initMethodRow() {
        return new Component[]{initMethodLabel, initMethodCombo, TableLayout.filler()};
    }
    private Component[] canopyRow() {
        return new Component[]{canopyLabel, canopyField, TableLayout.filler()};
    }
    private Component[] depthRow() {
        return new Component[]{depthLabel, depthField, TableLayout.filler()};
    }
    private Component[] maxCanopyRow() {
        return new Component[]{maxCanopyLabel, maxCanopyField, TableLayout.filler()};
    }

    /**
     * Writes the values shown in the components to the canopy.
     */
    @Override
    public void commit() {
        // Only the storage value for the selected method is written; the hidden field's text is
        // left out.
        var canopyInitMethod = initMethodCombo.selectedInitialMethod();
        switch (canopyInitMethod) {
            case DEPTH -> commitDepth();
            default -> commitCanopyInitial();
        }
        // Puts the combo back on the method chosen above, so a refreshInitMethod call triggered by
        // the storage write cannot leave a different selection on screen.
        initMethodCombo.setSelection(canopyInitMethod.getDisplayString());

        // Text fields are passed to the canopy setters as typed, an empty string included.
        commitMaxCanopy();

        commitCropCoefficient();
        commitSimultaneous();

        commitPlantUptake();
    }

    private void commitPlantUptake() {
        // The combo selections are written directly as an uptake method and as a boolean.
        UptakeMethod method = plantUptakeCombo.getSelectedMethod();
        canopy.setUptakeMethod(method);
    }

    private void commitSimultaneous() {
        boolean simultaneous = simultaneousCombo.isWetAndDry();
        canopy.setAllowSimultaneousPrecipEt(simultaneous);
    }

    private void commitCropCoefficient() {
        String value = cropCoefField.getText();
        canopy.setCropCoefficient(value);
    }

    private void commitCanopyInitial() {
        String value = canopyField.getText();
        canopy.setInitialStoragePercent(value);
    }
    private void commitDepth() {
        String value = depthField.getText();
        canopy.setInitialStorageDepth(value);
    }

    private void commitMaxCanopy() {
        String value = maxCanopyField.getText();
        canopy.setStorageCapacity(value);
    }
}
