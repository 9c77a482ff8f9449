/*
 * Edits the parameters of one temperature-index elevation band as eight label/field rows.
 * Construction creates a change observer first and then the rows; each init step builds its label
 * and field and fills them with a matching load method. The observer calls those same load methods
 * when the model changes. getComponents lays the rows out in a fixed order, applyValues writes
 * each field's text back through the model's string setters, and dispose releases the observer. A
 * null model is tolerated everywhere: rows load as blank and saves do nothing.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.ElevationBandObserver;
import hms.model.basin.snow.AlternateModelOwner;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.SnowBandListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TempIndexPanel extends SnowEditor {
    /**
     * The model whose values are shown. The observer watches this same object, so loads, saves and
     * change callbacks all address one model.
     */
    private final AlternateModelOwner tempIndexModel;
    /**
     * Held only so dispose can release it; it routes model changes back to the load methods.
     */
    private final ElevationBandObserver modelAdapter;

    private FormLabel percentLabel;
    private ValueField percentField;
    private FormLabel elevLabel;
    private ValueField elevField;
    private FormLabel bandPrecipLabel;
    private ValueField bandPrecipField;
    private FormLabel sweLabel;
    private ValueField sweField;
    private FormLabel ccLabel;
    private ValueField ccField;
    private FormLabel lwLabel;
    private ValueField lwField;
    private FormLabel ccAtiLabel;
    private ValueField ccAtiField;
    private FormLabel meltLabel;
    private ValueField meltField;

    public TempIndexPanel(AlternateModelOwner tempIndexModel) {
        this.tempIndexModel = tempIndexModel;
        // The observer is created before the rows. The load methods it calls need their row's
        // label and field, so they are usable only after the matching init step has run.
        modelAdapter = createAdapter();
        initComponents();
    }

    private ElevationBandObserver createAdapter() {
        return new TempIndexListener2(this, tempIndexModel);
    }

    @Override
    public void dispose() {
        // Nothing beyond releasing the observer happens here; the rows are not cleared.
        Optional.ofNullable(modelAdapter).ifPresent(SnowBandListener::release);
    }

    /**
     * Runs the init steps in display order. Each step both builds and loads its row, so every row
     * holds model values once the constructor returns.
     */
    private void initComponents() {
        initPercent();
        initElev();
        initBandPrecip();
        initSwe();
        initCc();
        initLw();
        initCcAti();
        initMelt();
    }

    private void initPercent() {
        percentLabel = new FormLabel(Messages.getString("TempIndex_Percent_L"), true);
        percentLabel.setToolTipText(Messages.getString("TempIndex_Percent_TT"));
        percentField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadPercent();
    }

    private void initElev() {
        elevLabel = new FormLabel(Messages.getString("TempIndex_Elev_L"), true);
        elevLabel.setToolTipText(Messages.getString("TempIndex_Elev_TT"));
        elevField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadElev();
    }

    private void initBandPrecip() {
        // Built with the single-argument FormLabel constructor, unlike the other seven labels,
        // which pass true.
        bandPrecipLabel = new FormLabel(Messages.getString("TempIndex_BandPrecipIndex_L"));
        bandPrecipLabel.setToolTipText(Messages.getString("TempIndex_BandPrecipIndex_TT"));
        bandPrecipField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadBandPrecip();
    }

    private void initSwe() {
        sweLabel = new FormLabel(Messages.getString("TempIndex_InitSwe_L"), true);
        sweLabel.setToolTipText(Messages.getString("TempIndex_InitSwe_TT"));
        sweField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadSwe();
    }

    private void initCc() {
        ccLabel = new FormLabel(Messages.getString("TempIndex_InitCc_L"), true);
        ccLabel.setToolTipText(Messages.getString("TempIndex_InitCc_TT"));
        ccField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadCc();
    }

    private void initLw() {
        lwLabel = new FormLabel(Messages.getString("TempIndex_InitLw_L"), true);
        lwLabel.setToolTipText(Messages.getString("TempIndex_InitLw_TT"));
        lwField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadLw();
    }

    private void initCcAti() {
        ccAtiLabel = new FormLabel(Messages.getString("TempIndex_InitCcAti_L"), true);
        ccAtiLabel.setToolTipText(Messages.getString("TempIndex_InitCcAti_TT"));
        ccAtiField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadCcAti();
    }

    private void initMelt() {
        meltLabel = new FormLabel(Messages.getString("TempIndex_InitMelt_L"), true);
        meltLabel.setToolTipText(Messages.getString("TempIndex_InitMelt_TT"));
        meltField = new ValueField(DataFormats.PARAMETER.getFormatter());
        loadMelt();
    }

    /**
     * Package-private and final so TempIndexListener2 can call it. The parameter's getValueText
     * becomes the label's units and its toString becomes the field text. With a null model or a
     * null percent, both are set to "", so the row shows blank rather than stale values.
     */
    final void loadPercent() {
        var param = Optional.ofNullable(tempIndexModel).map(BasinSettings::getPercentOfSubbasin).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        percentLabel.setUnits(value);
        percentField.setValue(text);
    }

    /**
     * Elevation is read through a BasinSettings accessor, as are percent and index precipitation.
     */
    final void loadElev() {
        var param = Optional.ofNullable(tempIndexModel).map(BasinSettings::getElevation).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        elevLabel.setUnits(value);
        elevField.setValue(text);
    }

    final void loadBandPrecip() {
        var param = Optional.ofNullable(tempIndexModel).map(BasinSettings::getIndexPrecip).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        bandPrecipLabel.setUnits(value);
        bandPrecipField.setValue(text);
    }

    /**
     * From here on, values come from AlternateModelOwner getters. A null result blanks the row
     * just as the settings-based loads do.
     */
    final void loadSwe() {
        var param = Optional.ofNullable(tempIndexModel).map(AlternateModelOwner::getSweValue).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        sweLabel.setUnits(value);
        sweField.setValue(text);
    }

    final void loadCc() {
        var param = Optional.ofNullable(tempIndexModel).map(AlternateModelOwner::getInitialColdContentValue).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        ccLabel.setUnits(value);
        ccField.setValue(text);
    }

    final void loadLw() {
        var param = Optional.ofNullable(tempIndexModel).map(AlternateModelOwner::getLiquidWaterContentValue).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        lwLabel.setUnits(value);
        lwField.setValue(text);
    }

    final void loadCcAti() {
        var param = Optional.ofNullable(tempIndexModel).map(AlternateModelOwner::getColdContentAtiValue).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        ccAtiLabel.setUnits(value);
        ccAtiField.setValue(text);
    }

    /**
     * The last of the eight loads; a null melt-rate value blanks the row.
     */
    final void loadMelt() {
        var param = Optional.ofNullable(tempIndexModel).map(AlternateModelOwner::getMeltRateAtiValue).orElse((ParameterValue) null);
        String value = Optional.ofNullable(param).map(ParameterValue::getValueText).orElse("");
        String text = Optional.ofNullable(param).map(ParameterValue::toString).orElse("");
        meltLabel.setUnits(value);
        meltField.setValue(text);
    }

    /**
     * Builds eight rows of three cells, 24 components in all, in the same order as initComponents.
     * Labels and fields are the same instances on every call, while each call makes new spacers.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(percentRow()));
        list.addAll(List.of(elevRow()));
        list.addAll(List.of(bandPrecipRow()));
        list.addAll(List.of(sweRow()));
        list.addAll(List.of(ccRow()));
        list.addAll(List.of(lwRow()));
        list.addAll(List.of(ccAtiRow()));
        list.addAll(List.of(meltRow()));
        return list.toArray(Component[]::new);
    }

    /**
     * Every row helper returns this same label, field and spacer shape.
     */
    private Component[] percentRow() {
        return new Component[] { percentLabel, percentField, TableLayout.createSpacer() };
    }

    private Component[] elevRow() {
        return new Component[] { elevLabel, elevField, TableLayout.createSpacer() };
    }

    private Component[] bandPrecipRow() {
        return new Component[] { bandPrecipLabel, bandPrecipField, TableLayout.createSpacer() };
    }

    private Component[] sweRow() {
        return new Component[] { sweLabel, sweField, TableLayout.createSpacer() };
    }

    private Component[] ccRow() {
        return new Component[] { ccLabel, ccField, TableLayout.createSpacer() };
    }

    private Component[] lwRow() {
        return new Component[] { lwLabel, lwField, TableLayout.createSpacer() };
    }

    private Component[] ccAtiRow() {
        return new Component[] { ccAtiLabel, ccAtiField, TableLayout.createSpacer() };
    }

    private Component[] meltRow() {
        return new Component[] { meltLabel, meltField, TableLayout.createSpacer() };
    }

    /**
     * Writes all eight fields back in row order. Each save reads the field's raw text and hands it
     * to a string setter on the model, so parsing and any rejection of bad text happen in the
     * model. With a null model every save is skipped.
     */
    @Override
    public void applyValues() {
        savePercent();
        saveElev();
        saveBandPrecip();
        saveSwe();
        saveCc();
        saveLw();
        saveCcAti();
        saveMelt();
    }

    /**
     * The text is read even when the model is null; only the setter call is skipped.
     */
    private void savePercent() {
        String text = percentField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setPercentFromString(text));
    }

    private void saveElev() {
        String text = elevField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setElevationFromString(text));
    }

    private void saveBandPrecip() {
        String text = bandPrecipField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setIndexPrecipFromString(text));
    }

    /**
     * Uses the text setters of AlternateModelOwner, while percent, elevation and index
     * precipitation use the FromString setters.
     */
    private void saveSwe() {
        String text = sweField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setSweText(text));
    }

    private void saveCc() {
        String text = ccField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setInitialColdContentText(text));
    }

    private void saveLw() {
        String text = lwField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent( m -> m.setLiquidWaterContentText(text));
    }

    private void saveCcAti() {
        String text = ccAtiField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setColdContentAtiText(text));
    }

    private void saveMelt() {
        String text = meltField.getText();
        Optional.ofNullable(tempIndexModel).ifPresent(m -> m.setMeltRateAtiText(text));
    }
}
