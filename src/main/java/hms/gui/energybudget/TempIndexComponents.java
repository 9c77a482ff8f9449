/*
 * Adds one index-precipitation row to the temperature-index base panel it extends. Its listener
 * refreshes that row when the model's index-precip data changes. getComponents, applyValues and
 * detach each handle this row first and then call the parent class.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.basin.snow.SnowBandParameter;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TempIndexComponents extends TempIndexBase {
	private final BandedTemperatureIndexSnow tempIndexState;

	private final SnowBandParameter listener;

	private FormLabel tempIndexLabel;
	private ValueField tempIndexField;

	public TempIndexComponents(BandedTemperatureIndexSnow tempIndex) {
		// The parent constructor runs first. The model and the listener are stored before
		// initComponents, because updateTempIndex reads the model.
		super(tempIndex);
		this.tempIndexState = tempIndex;
		this.listener = this.createListener();
		this.initComponents();
	}

	private SnowBandParameter createListener() {
		return new TempIndexListener(this, this.tempIndexState);
	}

	@Override
	public void detach() {
		// Detaches this class's listener before the parent detaches its own.
		Optional.ofNullable(this.listener).ifPresent(EnergyBudgetHelper::detach);
		super.detach();
	}

	private void initComponents() {
		this.initTempIndex();
	}

	private void initTempIndex() {
		this.tempIndexLabel = new FormLabel(Messages.getString("TempIndex_SubPrecipIndex_L"));
		this.tempIndexLabel.setToolTipText(Messages.getString("TempIndex_SubPrecipIndex_TT"));
		this.tempIndexField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateTempIndex();
	}

	/**
	 * Package-private and final so the listener can call it. A null value results in blank units
	 * and an empty field.
	 */
	final void updateTempIndex() {
		ParameterValue p = this.tempIndexState.getIndexPrecipData();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.tempIndexLabel.setUnits(labelText);
		this.tempIndexField.setValue(tooltip);
	}

	@Override
	public Component[] getComponents() {
		var result = (List<Component>) new ArrayList<Component>();
		// This row is placed before all of the parent's rows.
		result.addAll(List.of(this.tempIndexComponents()));
		result.addAll(List.of(super.getComponents()));
		return result.toArray(Component[]::new);
	}

	private Component[] tempIndexComponents() {
		return new Component[] { this.tempIndexLabel, this.tempIndexField, TableLayout.createFiller() };
	}

	@Override
	public void applyValues() {
		// The field text is passed to the model as it stands, before the parent applies its own
		// values.
		this.applyTempIndex();
		super.applyValues();
	}

	private void applyTempIndex() {
		String text = this.tempIndexField.getText();
		this.tempIndexState.setIndexPrecipByName(text);
	}
}
