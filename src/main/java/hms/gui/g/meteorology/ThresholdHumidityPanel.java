/*
 * Text-field editor for the precipitation-index humidity method: precipitation rate threshold, wet
 * humidity and dry humidity, each with a unit label. The constructor reads the unit system once,
 * attaches a HumidityListener, and then builds the rows. Model changes reach the fields through
 * the listener calling the update methods. commit writes each field's raw text to the model, and
 * dispose detaches the listener.
 */
package hms.gui.g.meteorology;

import static hms.Messages.getString;

import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.met.gage.PrecipIndexHumidityListener;
import hms.model.met.gage.PrecipIndexHumidityMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The panel to edit threshold humidity properties.
 *
 */
public class ThresholdHumidityPanel extends MetDataView {

    private final PrecipIndexHumidityMethod model;
    private final PrecipIndexHumidityListener controller;
    /**
     * Read once at construction, so the unit labels keep that unit system even if the model's
     * later changes.
     */
    private final int period;

    // Components
    private FormLabel thresholdField;
    private ValueField thresholdInput;
    private FormLabel wetHumidityField;
    private ValueField wetHumidityInput;
    private FormLabel dryHumidityField;
    private ValueField dryHumidityInput;

    /**
     * The constructor creates the threshold humidity panel
     *
     * @param model the model to view
     **/
    ThresholdHumidityPanel(PrecipIndexHumidityMethod model) {
        this.model = model;
        this.period = model.getUnitSystem();
        // The listener is attached before the fields exist.
        this.controller = createController();
        initComponents();
    }

    private PrecipIndexHumidityListener createController() {
        return new HumidityListener(this, model);
    }

    @Override
    public void dispose() {
        // Detaching stops the model's change callbacks from calling the update methods on this
        // panel.
        controller.detach();
    }

    private void initComponents() {
        this.initThreshold();
        this.initWetHumidity();
        this.initDryHumidity();
    }

    private void initThreshold() {
        // The unit label comes from the parameter for the stored unit system and is set once on
        // the label.
        String thresholdValue = model.getPrecipRateThreshold().getUnitsLabel(period);
        thresholdField = new FormLabel(getString("PIHPrecipitationRateThreshold"), true);
        thresholdField.setUnits(thresholdValue);
        thresholdField.setToolTipText(getString("PIHPrecipitationRateThreshold_TT"));
        // Created without text; updateThreshold fills it from the model straight away.
        thresholdInput = new ValueField(DataFormats.DateTextFilter.newInstance());
        updateThreshold();
    }

    private void initWetHumidity() {
        String humidityValue = model.getWetHumidity().getUnitsLabel(period);
        wetHumidityField = new FormLabel(getString("PIHWetHumidity"), true);
        wetHumidityField.setUnits(humidityValue);
        wetHumidityField.setToolTipText(getString("PIHWetHumidity_TT"));
        // The initial text is written again by updateWetHumidity just below, so both come from the
        // same model value.
        wetHumidityInput = new ValueField(model.getWetHumidity().toString(),
                DataFormats.DateTextFilter.newInstance());
        updateWetHumidity();
    }

    private void initDryHumidity() {
        String humidityValue = model.getDryHumidity().getUnitsLabel(period);
        dryHumidityField = new FormLabel(getString("PIHDryHumidity"), true);
        dryHumidityField.setUnits(humidityValue);
        dryHumidityField.setToolTipText(getString("PIHDryHumidity_TT"));
        dryHumidityInput = new ValueField(model.getDryHumidity().toString(),
                DataFormats.DateTextFilter.newInstance());
        updateDryHumidity();
    }

    @Override
    public void updateFields() {
        updateThreshold();
        updateWetHumidity();
        updateDryHumidity();
    }

    /**
     * Final and package-visible so HumidityListener can call it when the threshold changes; it
     * shows the parameter's toString text.
     */
    final void updateThreshold() {
        String thresholdText = model.getPrecipRateThreshold().toString();
        thresholdInput.setValue(thresholdText);
    }

    final void updateWetHumidity() {
        String wetHumidityText = model.getWetHumidity().toString();
        wetHumidityInput.setValue(wetHumidityText);
    }

    final void updateDryHumidity() {
        String dryHumidityText = model.getDryHumidity().toString();
        dryHumidityInput.setValue(dryHumidityText);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(thresholdRow()));
        components.addAll(List.of(wetRow()));
        components.addAll(List.of(dryRow()));
        // Three rows of three components give nine, filling the three-column layout.
        return components.toArray(Component[]::new);
    }

    private Component[] thresholdRow() {
        return new Component[]{
                thresholdField,
                thresholdInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] wetRow() {
        return new Component[]{
                wetHumidityField,
                wetHumidityInput,
                TableLayout.createSpacer()
        };
    }

    private Component[] dryRow() {
        return new Component[]{
                dryHumidityField,
                dryHumidityInput,
                TableLayout.createSpacer()
        };
    }

    @Override
    public void commit() {
        // Writes all three fields in row order, whether or not each was edited.
        applyThreshold();
        applyWetHumidity();
        applyDryHumidity();
    }

    private void applyThreshold() {
        String thresholdValue = thresholdInput.getText();
        // The raw field text is passed as it is; turning it into a value is left to the model
        // setter.
        model.setPrecipRateThreshold(thresholdValue);
    }

    private void applyWetHumidity() {
        String humidityValue = wetHumidityInput.getText();
        model.setWetHumidity(humidityValue);
    }

    private void applyDryHumidity() {
        String humidityValue = dryHumidityInput.getText();
        model.setDryHumidity(humidityValue);
    }

    @Override
    public boolean isModified() {
        // Short-circuits at the first field that reports a change.
        return thresholdInput.isModified()
                || wetHumidityInput.isModified()
                || dryHumidityInput.isModified();
    }

}
