package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.BandParameters;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Adds one precipitation index row to the top of the inherited energy budget panel.
 */
public class SubPrecipIndexComponents extends EnergyBudgetPanel {
	private final BandedEnergyBudgetSnow energyBudget;

	private final BandParameters listener;

	private FormLabel subPrecipLabel;
	private ValueField subPrecipField;

	public SubPrecipIndexComponents(BandedEnergyBudgetSnow energyBudget) {
		super(energyBudget);
		this.energyBudget = energyBudget;
		this.listener = this.createBudgetProcess();
		this.initComponents();
	}

	private BandParameters createBudgetProcess() {
		return new SubPrecipIndexListener(this, this.energyBudget);
	}

	@Override
	public void detach() {
		// Unregisters this class's listener before the superclass detaches its own listeners.
		Optional.ofNullable(this.listener).ifPresent(EnergyBudgetHelper::detach);
		super.detach();
	}

	private void initComponents() {
		this.initRainThresh();
	}

	private void initRainThresh() {
		this.subPrecipLabel = new FormLabel(Messages.getString("EnergyBudget_SubPrecipIndex_L"));
		this.subPrecipLabel.setToolTipText(Messages.getString("EnergyBudget_SubPrecipIndex_TT"));
		this.subPrecipField = new ValueField(DataFormats.DECIMAL.getFormat());
		// Despite the name, this refreshes the precipitation index row from the model; the
		// listener also calls it.
		this.initSnowThresh();
	}

	final void initSnowThresh() {
		ParameterValue p = this.energyBudget.getIndexPrecipData();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.subPrecipLabel.setUnits(labelText);
		this.subPrecipField.setValue(tooltip);
	}

	@Override
	public Component[] getComponents() {
		var result = (List<Component>) new ArrayList<Component>();
		result.addAll(List.of(this.initAlbedoMethod()));
		// This row comes first, then the superclass rows.
		result.addAll(List.of(super.getComponents()));
		return result.toArray(Component[]::new);
	}

	private Component[] initAlbedoMethod() {
		return new Component[] { this.subPrecipLabel, this.subPrecipField, TableLayout.createFiller() };
	}

	@Override
	public void applyValues() {
		// The precipitation index is written before the superclass values, the same order as the
		// rows.
		this.initNewSnowAlbedo();
		super.applyValues();
	}

	private void initNewSnowAlbedo() {
		String text = this.subPrecipField.getText();
		this.energyBudget.setIndexPrecipFromText(text);
	}
}
