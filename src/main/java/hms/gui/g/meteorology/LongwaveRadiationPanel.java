/*
 * Editor rows for the Stefan-Boltzmann longwave method: one combo box for atmospheric emissivity
 * and one for saturation vapor pressure, each beside its label. The constructor attaches a
 * controller to the model and then builds the components. updateFields copies the model's choices
 * into the combos, save writes the combo selections back, and isModified reports whether either
 * combo changed. dispose detaches the controller.
 */
package hms.gui.g.meteorology;

import static hms.Messages.getString;

import hms.gui.choice.RadiationComboBox2;
import hms.gui.choice.RadiationComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.met.radiation.AtmosphericEmissivityType;
import hms.model.met.radiation.SaturationVaporPressureType;
import hms.model.met.radiation.longwave.StefanBoltzmannLongwaveMethod;
import hms.model.met.radiation.longwave.StefanBoltzmannLongwaveMethodAdapter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Provides components to modify a Stefan Boltzmann Longwave data form.
 *
 */
public class LongwaveRadiationPanel extends RefreshablePanel {

    // Model
    private final StefanBoltzmannLongwaveMethod model;
    /**
     * Kept only so detachFromModel can detach it.
     */
    private final StefanBoltzmannLongwaveMethodAdapter controller;

    // Components
    private FormLabel emissivityLabel;
    /**
     * Selection is matched by display name on load and read back as an AtmosphericEmissivityType
     * on save.
     */
    private RadiationComboBox2 emissivityInput;
    private FormLabel vaporLabel;
    /**
     * Selection is matched by display name on load and read back as a SaturationVaporPressureType
     * on save.
     */
    private RadiationComboBox vaporInput;

    /**
     * The constructor creates a Stefan Boltzmann Longwave panel
     *
     * @param model is the model to view
     **/
    LongwaveRadiationPanel(StefanBoltzmannLongwaveMethod model) {
        this.model = model;
        // The controller is attached before the components exist.
        this.controller = createController();
        initComponents();
    }

    private StefanBoltzmannLongwaveMethodAdapter createController() {
        return new LongwaveController(this, model);
    }

    @Override
    public void dispose() {
        // Detaching stops the model's callbacks from reaching this panel after it closes.
        controller.detach();
    }

    private void initComponents() {
        this.initEmissivity();
        this.initVapor();
    }

    private void initEmissivity() {
        emissivityLabel = new FormLabel(getString("StefanBoltzmannLongwave_AtmosphericEmissivity_L"));
        emissivityLabel.setToolTipText(getString("StefanBoltzmannLongwave_AtmosphericEmissivity_TT"));
        emissivityInput = new RadiationComboBox2();
        // Selecting right after construction makes the combo start at the model's current value.
        updateEmissivity();
    }

    private void initVapor() {
        vaporLabel = new FormLabel(getString("StefanBoltzmannLongwave_SaturationVaporPressure_L"));
        vaporLabel.setToolTipText(getString("StefanBoltzmannLongwave_SaturationVaporPressure_TT"));
        vaporInput = new RadiationComboBox();
        updateVapor();
    }

    @Override
    public void updateFields() {
        updateEmissivity();
        updateVapor();
    }

    private void updateEmissivity() {
        // A null setting becomes an empty name; for example, with no emissivity set,
        // setSelectedName receives "".
        String emissivity = Optional.ofNullable(model.getAtmosphericEmissivity())
                .map(AtmosphericEmissivityType::displayName)
                .orElse("");
        // The combo matches by display name, so this string must equal the enum's displayName
        // text.
        emissivityInput.setSelectedName(emissivity);
    }

    private void updateVapor() {
        String vaporPressure = Optional.ofNullable(model.getSaturationVaporPressure())
                .map(SaturationVaporPressureType::displayName)
                .orElse("");
        vaporInput.setSelectedName(vaporPressure);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        // Each row adds three components to fill the three-column layout, so the two rows give
        // six.
        components.addAll(List.of(emissivityRow()));
        components.addAll(List.of(vaporRow()));
        return components.toArray(Component[]::new);
    }

    private Component[] emissivityRow() {
        return new Component[]{
                emissivityLabel,
                emissivityInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] vaporRow() {
        return new Component[]{
                vaporLabel,
                vaporInput,
                TableLayout.createSpacer()
        };
    }

    @Override
    public void save() {
        // Both settings are written on every save, whether or not each combo was changed.
        applyEmissivity();
        applyVapor();
    }

    private void applyEmissivity() {
        this.model.setAtmosphericEmissivity(emissivityInput.selectedEmissivityType());
    }

    private void applyVapor() {
        this.model.setSaturationVaporPressure(vaporInput.selectedVaporPressureType());
    }

    @Override
    public boolean isModified() {
        // Short-circuits: if the emissivity combo reports a change, the vapor combo is not asked.
        return emissivityInput.isModified()
                || vaporInput.isModified();
    }

}
