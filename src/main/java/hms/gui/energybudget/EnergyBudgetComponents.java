/*
 * Builds a label and value field for each of eleven parameters of an energy-budget elevation band,
 * from band percent to liquid water, and moves values both ways between them and the band.
 * Construction fills every field from the band through the update methods. The listener created in
 * the constructor calls those same update methods, so each row refreshes one by one. getComponents
 * returns the rows as a flat list for a table layout. applyValues writes all field text back into
 * the band in the same fixed order, and detach releases the listener.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.BandParameterListener;
import hms.model.basin.snow.EnergyBudgetElevationBand;
import hms.model.basin.snow.SnowBandListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class EnergyBudgetComponents extends SnowEditor {
	/**
	 * The band being edited. The update methods read from it, the apply methods write to it, and
	 * the listener is built around it.
	 */
	private final EnergyBudgetElevationBand energyBudget;

	/**
	 * Routes per-parameter change callbacks to the matching update method on this editor. Held so
	 * that detach can release it.
	 */
	private final BandParameterListener listener;

	/**
	 * Each parameter has a label that shows its units and a field that shows its value. Every pair
	 * is created in its init method and filled by its update method.
	 */
	private FormLabel bandPercentLabel;
	private ValueField bandPercentField;

	private FormLabel bandElevationLabel;
	private ValueField bandElevationField;

	private FormLabel bandSlopeLabel;
	private ValueField bandSlopeField;

	private FormLabel bandAspectLabel;
	private ValueField bandAspectField;

	private FormLabel bandPrecipLabel;
	private ValueField bandPrecipField;

	private FormLabel sweLabel;
	private ValueField sweField;

	private FormLabel depthLabel;
	private ValueField depthField;

	private FormLabel surfaceTemperatureLabel;
	private ValueField surfaceTemperatureField;

	private FormLabel packTemperatureLabel;
	private ValueField packTemperatureField;

	private FormLabel albedoLabel;
	private ValueField albedoField;

	private FormLabel liquidLabel;
	private ValueField liquidField;

	/**
	 * The band must be stored before the listener and the components are made, since both read it.
	 * Every init step calls an update that dereferences the band.
	 */
	public EnergyBudgetComponents(EnergyBudgetElevationBand budget) {
		this.energyBudget = budget;
		this.listener = this.createListener();
		// This step creates the labels and fields that the update methods write to. Any update run
		// before it would find them still null.
		this.initComponents();
	}

	private BandParameterListener createListener() {
		return new EnergyBudgetListener(this, this.energyBudget);
	}

	@Override
	public void detach() {
		// The listener is always assigned in the constructor, so the null guard only matters if
		// detach runs on an object whose construction did not finish.
		Optional.ofNullable(this.listener).ifPresent(SnowBandListener::release);
	}

	/**
	 * The order here only affects construction. Display order is fixed separately by
	 * getComponents.
	 */
	private void initComponents() {
		this.initBandPercent();
		this.initBandElevation();
		this.initBandSlope();
		this.initBandAspect();
		this.initBandPrecipIndex();
		this.initSwe();
		this.initDepth();
		this.initSurfaceTemperature();
		this.initPackTemperature();
		this.initAlbedo();
		this.initLiquid();
	}

	private void initBandPercent() {
		// Each init method follows the same steps: localized label text, a tooltip, a field using
		// the shared decimal format, and then one update so the field starts out showing the
		// band's current value.
		this.bandPercentLabel = new FormLabel(Messages.getString("EnergyBudget_BandPercent_L"), true);
		this.bandPercentLabel.setToolTipText(Messages.getString("EnergyBudget_BandPercent_TT"));
		this.bandPercentField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateBandPercent();
	}

	private void initBandElevation() {
		this.bandElevationLabel = new FormLabel(Messages.getString("EnergyBudget_BandElevation_L"), true);
		this.bandElevationLabel.setToolTipText(Messages.getString("EnergyBudget_BandElevation_TT"));
		this.bandElevationField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateBandElevation();
	}

	private void initBandSlope() {
		this.bandSlopeLabel = new FormLabel(Messages.getString("EnergyBudget_BandSlope_L"), true);
		this.bandSlopeLabel.setToolTipText(Messages.getString("EnergyBudget_BandSlope_TT"));
		this.bandSlopeField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateBandSlope();
	}

	private void initBandAspect() {
		this.bandAspectLabel = new FormLabel(Messages.getString("EnergyBudget_BandAspect_L"), true);
		this.bandAspectLabel.setToolTipText(Messages.getString("EnergyBudget_BandAspect_TT"));
		this.bandAspectField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateBandAspect();
	}

	private void initBandPrecipIndex() {
		// Unlike the other labels, this one uses the single-argument FormLabel constructor.
		this.bandPrecipLabel = new FormLabel(Messages.getString("EnergyBudget_BandPrecipIndex_L"));
		this.bandPrecipLabel.setToolTipText(Messages.getString("EnergyBudget_BandPrecipIndex_TT"));
		this.bandPrecipField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateBandPrecipIndex();
	}

	private void initSwe() {
		this.sweLabel = new FormLabel(Messages.getString("EnergyBudget_InitSwe_L"), true);
		this.sweLabel.setToolTipText(Messages.getString("EnergyBudget_InitSwe_TT"));
		this.sweField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateSwe();
	}

	private void initDepth() {
		this.depthLabel = new FormLabel(Messages.getString("EnergyBudget_InitDepth_L"), true);
		this.depthLabel.setToolTipText(Messages.getString("EnergyBudget_InitDepth_TT"));
		this.depthField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateDepth();
	}

	private void initSurfaceTemperature() {
		this.surfaceTemperatureLabel = new FormLabel(Messages.getString("EnergyBudget_InitSurfaceTemperature_L"), true);
		this.surfaceTemperatureLabel.setToolTipText(Messages.getString("EnergyBudget_InitSurfaceTemperature_TT"));
		this.surfaceTemperatureField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateSurfaceTemperature();
	}

	private void initPackTemperature() {
		this.packTemperatureLabel = new FormLabel(Messages.getString("EnergyBudget_InitPackTemperature_L"), true);
		this.packTemperatureLabel.setToolTipText(Messages.getString("EnergyBudget_InitPackTemperature_TT"));
		this.packTemperatureField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updatePackTemperature();
	}

	private void initAlbedo() {
		this.albedoLabel = new FormLabel(Messages.getString("EnergyBudget_InitAlbedo_L"), true);
		this.albedoLabel.setToolTipText(Messages.getString("EnergyBudget_InitAlbedo_TT"));
		this.albedoField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateAlbedo();
	}

	private void initLiquid() {
		this.liquidLabel = new FormLabel(Messages.getString("EnergyBudget_InitLiquid_L"), true);
		this.liquidLabel.setToolTipText(Messages.getString("EnergyBudget_InitLiquid_TT"));
		this.liquidField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateLiquid();
	}

	/**
	 * Refreshes one row from the band. A null parameter leaves the units blank and the field empty
	 * instead of failing. Otherwise the units go to the label and the value's toString goes into
	 * the field, despite the variable's name. It is package-private and final so the listener can
	 * call it. The nine update methods that follow use the same steps for their own getters.
	 */
	final void updateBandPercent() {
		ParameterValue p = this.energyBudget.getPercentOfSubbasin();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.bandPercentLabel.setUnits(labelText);
		this.bandPercentField.setValue(tooltip);
	}

	final void updateBandElevation() {
		ParameterValue p = this.energyBudget.getElevation();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.bandElevationLabel.setUnits(labelText);
		this.bandElevationField.setValue(tooltip);
	}

	final void updateBandSlope() {
		ParameterValue p = this.energyBudget.getSlope();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.bandSlopeLabel.setUnits(labelText);
		this.bandSlopeField.setValue(tooltip);
	}

	final void updateBandAspect() {
		ParameterValue p = this.energyBudget.getAspect();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.bandAspectLabel.setUnits(labelText);
		this.bandAspectField.setValue(tooltip);
	}

	final void updateBandPrecipIndex() {
		// The band's index-precipitation value feeds this row. Null is handled the same way as in
		// the other rows.
		ParameterValue p = this.energyBudget.getIndexPrecip();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.bandPrecipLabel.setUnits(labelText);
		this.bandPrecipField.setValue(tooltip);
	}

	final void updateSwe() {
		ParameterValue p = this.energyBudget.getSwe();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.sweLabel.setUnits(labelText);
		this.sweField.setValue(tooltip);
	}

	final void updateDepth() {
		ParameterValue p = this.energyBudget.getSnowDepth();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.depthLabel.setUnits(labelText);
		this.depthField.setValue(tooltip);
	}

	final void updateSurfaceTemperature() {
		ParameterValue p = this.energyBudget.getSurfaceTemperature();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.surfaceTemperatureLabel.setUnits(labelText);
		this.surfaceTemperatureField.setValue(tooltip);
	}

	final void updatePackTemperature() {
		ParameterValue p = this.energyBudget.getPackTemperature();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.packTemperatureLabel.setUnits(labelText);
		this.packTemperatureField.setValue(tooltip);
	}

	/**
	 * Only the field is refreshed here. Unlike the rows above, the label's units are not set, so
	 * the label keeps the text given at construction.
	 */
	final void updateAlbedo() {
		var p = this.energyBudget.getAlbedo();
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.albedoField.setValue(tooltip);
	}

	/**
	 * Same as updateAlbedo: the field text comes from the liquid-water value, or is blank if that
	 * value is null.
	 */
	final void updateLiquid() {
		var p = this.energyBudget.getLiquidWater();
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.liquidField.setValue(tooltip);
	}

	@Override
	public Component[] getComponents() {
		var result = (List<Component>) new ArrayList<Component>();
		result.addAll(List.of(this.bandPercentComponents()));
		result.addAll(List.of(this.bandElevationComponents()));
		result.addAll(List.of(this.bandSlopeComponents()));
		result.addAll(List.of(this.bandAspectComponents()));
		result.addAll(List.of(this.bandPrecipComponents()));
		result.addAll(List.of(this.sweComponents()));
		result.addAll(List.of(this.depthComponents()));
		result.addAll(List.of(this.surfaceTemperatureComponents()));
		result.addAll(List.of(this.packTemperatureComponents()));
		result.addAll(List.of(this.albedoComponents()));
		result.addAll(List.of(this.liquidComponents()));
		return result.toArray(Component[]::new);
	}

	/**
	 * The row helpers below differ only in which label and field they return.
	 */
	private Component[] bandPercentComponents() {
		return new Component[] { this.bandPercentLabel, this.bandPercentField, TableLayout.createFiller() };
	}

	private Component[] bandElevationComponents() {
		return new Component[] { this.bandElevationLabel, this.bandElevationField, TableLayout.createFiller() };
	}

	private Component[] bandSlopeComponents() {
		return new Component[] { this.bandSlopeLabel, this.bandSlopeField, TableLayout.createFiller() };
	}

	private Component[] bandAspectComponents() {
		return new Component[] { this.bandAspectLabel, this.bandAspectField, TableLayout.createFiller() };
	}

	private Component[] bandPrecipComponents() {
		return new Component[] { this.bandPrecipLabel, this.bandPrecipField, TableLayout.createFiller() };
	}

	private Component[] sweComponents() {
		return new Component[] { this.sweLabel, this.sweField, TableLayout.createFiller() };
	}

	private Component[] depthComponents() {
		return new Component[] { this.depthLabel, this.depthField, TableLayout.createFiller() };
	}

	private Component[] surfaceTemperatureComponents() {
		return new Component[] { this.surfaceTemperatureLabel, this.surfaceTemperatureField, TableLayout.createFiller() };
	}

	private Component[] packTemperatureComponents() {
		return new Component[] { this.packTemperatureLabel, this.packTemperatureField, TableLayout.createFiller() };
	}

	private Component[] albedoComponents() {
		return new Component[] { this.albedoLabel, this.albedoField, TableLayout.createFiller() };
	}

	private Component[] liquidComponents() {
		return new Component[] { this.liquidLabel, this.liquidField, TableLayout.createFiller() };
	}

	@Override
	public void applyValues() {
		this.applyBandPercent();
		this.applyBandElevation();
		this.applyBandSlope();
		this.applyBandAspect();
		this.applyBandPrecipIndex();
		this.applySwe();
		this.applyDepth();
		this.applySurfaceTemperature();
		this.applyPackTemperature();
		this.applyAlbedo();
		this.applyLiquid();
	}

	private void applyBandPercent() {
		String text = this.bandPercentField.getText();
		this.energyBudget.setPercentFromString(text);
	}

	private void applyBandElevation() {
		String text = this.bandElevationField.getText();
		this.energyBudget.setElevationFromString(text);
	}

	private void applyBandSlope() {
		String text = this.bandSlopeField.getText();
		// Slope, aspect, SWE, depth, the two temperatures, albedo and liquid water use plain
		// setters that take text. Percent, elevation and precip index use the ...FromString
		// variants.
		this.energyBudget.setSlope(text);
	}

	private void applyBandAspect() {
		String text = this.bandAspectField.getText();
		this.energyBudget.setAspect(text);
	}

	private void applyBandPrecipIndex() {
		String text = this.bandPrecipField.getText();
		this.energyBudget.setIndexPrecipFromString(text);
	}

	private void applySwe() {
		String text = this.sweField.getText();
		this.energyBudget.setSwe(text);
	}

	private void applyDepth() {
		String text = this.depthField.getText();
		this.energyBudget.setSnowDepth(text);
	}

	private void applySurfaceTemperature() {
		String text = this.surfaceTemperatureField.getText();
		this.energyBudget.setSurfaceTemperature(text);
	}

	private void applyPackTemperature() {
		String text = this.packTemperatureField.getText();
		this.energyBudget.setPackTemperature(text);
	}

	private void applyAlbedo() {
		String text = this.albedoField.getText();
		this.energyBudget.setAlbedo(text);
	}

	private void applyLiquid() {
		String text = this.liquidField.getText();
		this.energyBudget.setLiquidWater(text);
	}
}
