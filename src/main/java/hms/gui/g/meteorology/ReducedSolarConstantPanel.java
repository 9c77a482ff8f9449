/*
 * Editor rows for the reduced solar constant shortwave method: solar declination, aspect
 * reduction, earth distance reduction and atmospheric absorption, each a label beside a choice
 * box. The constructor attaches a controller to the model and then builds each row from the
 * model's current setting. updateFields copies the model into the boxes, applyChanges writes all
 * four selections back, and isModified reports whether any box changed. This class overrides
 * applyChanges and detachFromModel directly instead of save and dispose.
 */
package hms.gui.g.meteorology;

import static hms.Messages.getString;

import hms.gui.choice.RadiationModeBox;
import hms.gui.choice.RadiationModelComboBox;
import hms.gui.choice.RadiationTypeBox;
import hms.gui.choice.RadiationModelCombo;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.met.radiation.AspectReductionType;
import hms.model.met.radiation.AtmosphericAbsorptionType;
import hms.model.met.radiation.EarthDistanceReductionType;
import hms.model.met.radiation.RadiationModel;
import hms.model.met.radiation.shortwave.ReducedSolarConstantComponent;
import hms.model.met.radiation.shortwave.ReducedSolarConstantStub;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Provides components to modify a Reduced Solar Constant data form.
 *
 */
public class ReducedSolarConstantPanel extends RadiationEditor {

    // Model
    private final ReducedSolarConstantComponent model;
    /**
     * Held so detachFromModel can detach it when the panel closes.
     */
    private final ReducedSolarConstantStub controller;

    // Components
    private FormLabel declinationField;
    /**
     * Read back as a RadiationModel through selectedModel when changes are applied.
     */
    private RadiationModelCombo declinationInput;
    private FormLabel aspectField;
    /**
     * Read back as an AspectReductionType through getSelectedType.
     */
    private RadiationTypeBox aspectInput;
    private FormLabel distanceField;
    /**
     * Read back as an EarthDistanceReductionType through selectedRadiationModel.
     */
    private RadiationModelComboBox distanceInput;
    private FormLabel absorptionField;
    /**
     * Read back as an AtmosphericAbsorptionType through getSelectedMode.
     */
    private RadiationModeBox absorptionInput;

    /**
     * The constructor creates a Reduced Solar Constant Shortwave panel
     *
     * @param model is the model to view
     **/
    ReducedSolarConstantPanel(ReducedSolarConstantComponent model) {
        this.model = model;
        // The controller is attached before the components exist.
        this.controller = createController();
        initComponents();
    }

    private ReducedSolarConstantStub createController() {
        return new ReducedSolarConstantController(this, model);
    }

    @Override
    public void detachFromModel() {
        // Detaching stops the model's callbacks from reaching this panel once it closes.
        controller.detach();
    }

    private void initComponents() {
        this.initDeclination();
        this.initAspect();
        this.initDistance();
        this.initAbsorption();
    }

    private void initDeclination() {
        declinationField = new FormLabel(getString("ReducedSolarConstantShortwave_SolarDeclination_L"));
        declinationField.setToolTipText(getString("ReducedSolarConstantShortwave_SolarDeclination_TT"));
        declinationInput = new RadiationModelCombo();
        String label = RadiationModel.HANDBOOK_OF_HYDROLOGY.displayName();
        // Clearing the default items leaves the handbook method as the only choice offered.
        declinationInput.removeAllItems();
        declinationInput.addItem(label);
        declinationInput.setSelectedName(label);
        // Re-selects from the model afterwards, so a null declination selects "" rather than the
        // handbook entry.
        updateDeclination();
    }

    private void initAspect() {
        aspectField = new FormLabel(getString("ReducedSolarConstantShortwave_AspectReduction_L"));
        aspectField.setToolTipText(getString("ReducedSolarConstantShortwave_AspectReduction_TT"));
        aspectInput = new RadiationTypeBox();
        updateAspect();
    }

    private void initDistance() {
        distanceField = new FormLabel(getString("ReducedSolarConstantShortwave_EarthDistanceReduction_L"));
        distanceField.setToolTipText(getString("ReducedSolarConstantShortwave_EarthDistanceReduction_TT"));
        distanceInput = new RadiationModelComboBox();
        updateDistance();
    }

    private void initAbsorption() {
        absorptionField = new FormLabel(getString("ReducedSolarConstantShortwave_AtmosphericAbsorption_L"));
        absorptionField.setToolTipText(getString("ReducedSolarConstantShortwave_AtmosphericAbsorption_TT"));
        absorptionInput = new RadiationModeBox();
        updateAbsorption();
    }

    @Override
    public void updateFields() {
        updateDeclination();
        updateAspect();
        updateDistance();
        updateAbsorption();
    }

    private void updateDeclination() {
        // A null setting maps to an empty name, so the box is asked to select "".
        String declination = Optional.ofNullable(model.getDeclinationMethod())
                .map(RadiationModel::displayName)
                .orElse("");
        declinationInput.setSelectedName(declination);
    }

    private void updateAspect() {
        String aspectReduction = Optional.ofNullable(model.getAspectReduction())
                .map(AspectReductionType::displayName)
                .orElse("");
        aspectInput.setSelectedName(aspectReduction);
    }

    private void updateDistance() {
        String distanceReduction = Optional.ofNullable(model.getEarthDistanceReduction())
                .map(EarthDistanceReductionType::displayName)
                .orElse("");
        distanceInput.setSelectedName(distanceReduction);
    }

    private void updateAbsorption() {
        String absorption = Optional.ofNullable(model.getAtmosphericAbsorption())
                .map(AtmosphericAbsorptionType::displayName)
                .orElse("");
        absorptionInput.setSelectedName(absorption);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(declinationRow()));
        components.addAll(List.of(aspectRow()));
        components.addAll(List.of(distanceRow()));
        components.addAll(List.of(absorptionRow()));
        // Four rows of three components each give twelve, filling the three-column layout row by
        // row.
        return components.toArray(Component[]::new);
    }

    private Component[] declinationRow() {
        return new Component[]{
                declinationField,
                declinationInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] aspectRow() {
        return new Component[]{
                aspectField,
                aspectInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] distanceRow() {
        return new Component[]{
                distanceField,
                distanceInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] absorptionRow() {
        return new Component[]{
                absorptionField,
                absorptionInput,
                TableLayout.createSpacer()
        };
    }

    @Override
    public void applyChanges() {
        // All four settings are written in row order, whether or not each box was changed.
        applyDeclination();
        applyAspect();
        applyDistance();
        applyAbsorption();
    }

    private void applyDeclination() {
        model.setDeclinationMethod(declinationInput.selectedModel());
    }

    private void applyAspect() {
        model.setAspectReduction(aspectInput.getSelectedType());
    }

    private void applyDistance() {
        model.setEarthDistanceReduction(distanceInput.selectedRadiationModel());
    }

    private void applyAbsorption() {
        model.setAtmosphericAbsorption(absorptionInput.getSelectedMode());
    }

    @Override
    public boolean isModified() {
        // Short-circuits at the first box that reports a change; later boxes are not asked.
        return declinationInput.isModified()
                || aspectInput.isModified()
                || distanceInput.isModified()
                || absorptionInput.isModified();
    }

}
