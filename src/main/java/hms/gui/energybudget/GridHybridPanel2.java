/*
 * Shows eight snow parameters of a gridded hybrid snow model as label/field rows and writes edited
 * text back to it. The constructor first creates a listener over the model's processes, then
 * builds each row and fills it from the model straight away; dispose detaches that listener. Each
 * row pairs one basin accessor for loading with a matching one for saving, and getComponents and
 * applyValues walk the rows in the same fixed order. The basin must be non-null, because the
 * constructor and every load and save method call it without a check.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.HybridSnowListener;
import hms.model.basin.snow.SnowModel2;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GridHybridPanel2 extends ModelPanelBase {
    /**
     * Package-private, and read directly by every load and save method below.
     */
    final SnowModel2 basin;
    /**
     * The listener built over basin.getProcesses(); it is kept only so dispose can detach it.
     */
    private final HybridSnowListener model;

    private FormLabel rainThreshLabel;
    private ValueField rainThreshField;
    private FormLabel snowThreshLabel;
    private ValueField snowThreshField;
    private FormLabel baseTempLabel;
    private ValueField baseTempField;
    private FormLabel meltFactorLabel;
    private ValueField meltFactorField;
    private FormLabel maxNegMeltLabel;
    private ValueField maxNegMeltField;
    private FormLabel atiDecayLabel;
    private ValueField atiDecayField;
    private FormLabel windFunctionLabel;
    private ValueField windFunctionField;
    private FormLabel liquidLabel;
    private ValueField liquidField;

    public GridHybridPanel2(SnowModel2 basin) {
        this.basin = basin;
        // createModel dereferences basin, so a null basin fails here before any row is built.
        model = createModel();
        initComponents();
    }

    private HybridSnowListener createModel() {
        return new ConfigurableTable(this, basin.getProcesses());
    }

    @Override
    public void dispose() {
        // Only the listener is detached; the fields keep their last text.
        Optional.ofNullable(model).ifPresent(HybridSnowListener::detach);
    }

    /**
     * This order does not set the screen order, which getComponents decides; it only sets which
     * row loads first.
     */
    private void initComponents() {
        initRainThresh();
        initSnowThresh();
        initBaseTemp();
        initMeltFactor();
        initMaxNegMelt();
        initAtiDecay();
        initWindFunction();
        initLiquid();
    }

    /**
     * Every init step builds a label constructed with true, sets its tooltip, creates a field
     * using the parameter formatter, and then loads the row. The load needs both the label and the
     * field, so it must stay last.
     */
    private void initRainThresh() {
        rainThreshLabel = new FormLabel(Messages.getString("GridHybrid_RainThresh_L"), true);
        rainThreshLabel.setToolTipText(Messages.getString("GridHybrid_RainThresh_TT"));
        rainThreshField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadRainThresh();
    }

    private void initSnowThresh() {
        snowThreshLabel = new FormLabel(Messages.getString("GridHybrid_SnowThresh_L"), true);
        snowThreshLabel.setToolTipText(Messages.getString("GridHybrid_SnowThresh_TT"));
        snowThreshField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadSnowThresh();
    }

    private void initBaseTemp() {
        baseTempLabel = new FormLabel(Messages.getString("GridHybrid_BaseTemp_L"), true);
        baseTempLabel.setToolTipText(Messages.getString("GridHybrid_BaseTemp_TT"));
        baseTempField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadBaseTemp();
    }

    private void initMeltFactor() {
        meltFactorLabel = new FormLabel(Messages.getString("GridHybrid_MeltFactor_L"), true);
        meltFactorLabel.setToolTipText(Messages.getString("GridHybrid_MeltFactor_TT"));
        meltFactorField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadMeltFactor();
    }

    private void initMaxNegMelt() {
        maxNegMeltLabel = new FormLabel(Messages.getString("GridHybrid_MaxNegMeltFactor_L"), true);
        maxNegMeltLabel.setToolTipText(Messages.getString("GridHybrid_MaxNegMeltFactor_TT"));
        maxNegMeltField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadMaxNegMelt();
    }

    private void initAtiDecay() {
        atiDecayLabel = new FormLabel(Messages.getString("GridHybrid_AtiDecay_L"), true);
        atiDecayLabel.setToolTipText(Messages.getString("GridHybrid_AtiDecay_TT"));
        atiDecayField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadAtiDecay();
    }

    private void initWindFunction() {
        windFunctionLabel = new FormLabel(Messages.getString("GridHybrid_WindFunction_L"), true);
        windFunctionLabel.setToolTipText(Messages.getString("GridHybrid_WindFunction_TT"));
        windFunctionField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadWindFunction();
    }

    private void initLiquid() {
        liquidLabel = new FormLabel(Messages.getString("GridHybrid_Liquid_L"), true);
        liquidLabel.setToolTipText(Messages.getString("GridHybrid_Liquid_TT"));
        liquidField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadLiquid();
    }

    /**
     * The rain-threshold row is filled from basin.getAlbedoData(): getValueText becomes the label
     * units and toString becomes the field text. A null parameter sets both to "". Every load
     * except loadAtiDecay follows this shape.
     */
    void loadRainThresh() {
        var param = basin.getAlbedoData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        rainThreshLabel.setUnits(value);
        rainThreshField.setValue(text);
    }

    /**
     * The snow-threshold row reads basin.getLiquidWaterData().
     */
    void loadSnowThresh() {
        var param = basin.getLiquidWaterData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        snowThreshLabel.setUnits(value);
        snowThreshField.setValue(text);
    }

    /**
     * The base-temperature row reads basin.getSnowWaterData().
     */
    void loadBaseTemp() {
        var param = basin.getSnowWaterData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        baseTempLabel.setUnits(value);
        baseTempField.setValue(text);
    }

    /**
     * The melt-factor row reads basin.getColdContentData().
     */
    void loadMeltFactor() {
        var param = basin.getColdContentData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        meltFactorLabel.setUnits(value);
        meltFactorField.setValue(text);
    }

    /**
     * The maxNegMelt row reads basin.getRadiationData().
     */
    void loadMaxNegMelt() {
        var param = basin.getRadiationData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        maxNegMeltLabel.setUnits(value);
        maxNegMeltField.setValue(text);
    }

    // Only the field is loaded here; the label keeps its text.
    void loadAtiDecay() {
        // basin.getDepthData() feeds the atiDecay field, and a null value becomes an empty string.
        String text = Optional.ofNullable(basin.getDepthData()).map(ParameterValue::toString).orElse("");
        atiDecayField.setValue(text);
    }

    /**
     * The wind-function row reads basin.getShadingData().
     */
    void loadWindFunction() {
        var param = basin.getShadingData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        windFunctionLabel.setUnits(value);
        windFunctionField.setValue(text);
    }

    /**
     * The liquid row reads basin.getTemperatureData().
     */
    void loadLiquid() {
        var param = basin.getTemperatureData();
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        liquidLabel.setUnits(value);
        liquidField.setValue(text);
    }

    /**
     * Concatenates eight three-cell rows into 24 components in a fixed order. Each call reuses the
     * same labels and fields but creates fresh spacers.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(rainThreshRow()));
        list.addAll(List.of(snowThreshRow()));
        list.addAll(List.of(baseTempRow()));
        list.addAll(List.of(meltFactorRow()));
        list.addAll(List.of(maxNegMeltRow()));
        list.addAll(List.of(atiDecayRow()));
        list.addAll(List.of(windFunctionRow()));
        list.addAll(List.of(liquidRow()));
        return list.toArray(Component[]::new);
    }

    /**
     * Every row helper returns label, field and spacer, in that order.
     */
    private Component[] rainThreshRow() {
        return new Component[] { rainThreshLabel, rainThreshField, TableLayout.createSpacer() };
    }

    private Component[] snowThreshRow() {
        return new Component[] { snowThreshLabel, snowThreshField, TableLayout.createSpacer() };
    }

    private Component[] baseTempRow() {
        return new Component[] { baseTempLabel, baseTempField, TableLayout.createSpacer() };
    }

    private Component[] meltFactorRow() {
        return new Component[] { meltFactorLabel, meltFactorField, TableLayout.createSpacer() };
    }

    private Component[] maxNegMeltRow() {
        return new Component[] { maxNegMeltLabel, maxNegMeltField, TableLayout.createSpacer() };
    }

    private Component[] atiDecayRow() {
        return new Component[] { atiDecayLabel, atiDecayField, TableLayout.createSpacer() };
    }

    private Component[] windFunctionRow() {
        return new Component[] { windFunctionLabel, windFunctionField, TableLayout.createSpacer() };
    }

    private Component[] liquidRow() {
        return new Component[] { liquidLabel, liquidField, TableLayout.createSpacer() };
    }

    /**
     * Saves run in the same order as the rows. Each one passes the field's raw text to the basin
     * accessor paired with that row's load; for example, the rain-threshold text goes to
     * getAlbedoIndex, matching getAlbedoData.
     */
    @Override
    public void applyValues() {
        saveRainThresh();
        saveSnowThresh();
        saveBaseTemp();
        saveMeltFactor();
        saveMaxNegMelt();
        saveAtiDecay();
        saveWindFunction();
        saveLiquid();
    }

    /**
     * No parsing or validation happens here; the text is handed over as typed.
     */
    private void saveRainThresh() {
        String text = rainThreshField.getText();
        basin.getAlbedoIndex(text);
    }

    /**
     * Pairs with loadSnowThresh through the liquid-water accessors.
     */
    private void saveSnowThresh() {
        String text = snowThreshField.getText();
        basin.getLiquidWaterIndex(text);
    }

    /**
     * Pairs with loadBaseTemp through the snow-water accessors.
     */
    private void saveBaseTemp() {
        String text = baseTempField.getText();
        basin.getSnowWaterIndex(text);
    }

    /**
     * Pairs with loadMeltFactor through the cold-content accessors.
     */
    private void saveMeltFactor() {
        String text = meltFactorField.getText();
        basin.getColdContentIndex(text);
    }

    /**
     * Pairs with loadMaxNegMelt through the radiation accessors.
     */
    private void saveMaxNegMelt() {
        String text = maxNegMeltField.getText();
        basin.getRadiationIndex(text);
    }

    /**
     * Pairs with loadAtiDecay through the depth accessors.
     */
    private void saveAtiDecay() {
        String text = atiDecayField.getText();
        basin.getDepthIndex(text);
    }

    /**
     * Pairs with loadWindFunction through the shading accessors.
     */
    private void saveWindFunction() {
        String text = windFunctionField.getText();
        basin.getShadingIndex(text);
    }

    /**
     * Pairs with loadLiquid through the temperature accessors.
     */
    private void saveLiquid() {
        String text = liquidField.getText();
        basin.getTemperatureIndex(text);
    }
}
