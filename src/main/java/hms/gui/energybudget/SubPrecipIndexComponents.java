/*
 * Adds a sub-basin precip-index row on top of the energy-budget panel it extends. Its own listener
 * refreshes that row when the model's index-precip data changes. Component listing, applying and
 * detaching each handle this row first and then hand off to the parent class.
 */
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

public class SubPrecipIndexComponents extends EnergyBudgetPanel {
	private final BandedEnergyBudgetSnow energyBudget;

	private final BandParameters listener;

	private FormLabel subPrecipLabel;
	private ValueField subPrecipField;

	public SubPrecipIndexComponents(BandedEnergyBudgetSnow energyBudget) {
		// The parent constructor runs before this class stores the model, the listener is made
		// after that, and the row is built last. refreshSubPrecipIndex needs both the model and
		// the row's widgets.
		super(energyBudget);
		this.energyBudget = energyBudget;
		this.listener = this.createIndexListener();
		this.initComponents();
	}

	private BandParameters createIndexListener() {
		return new SubPrecipIndexListener(this, this.energyBudget);
	}

	@Override
	public void detach() {
		// The local listener is detached first, and then the parent tears down its own part.
		Optional.ofNullable(this.listener).ifPresent(EnergyBudgetHelper::detach);
		super.detach();
	}

	private void initComponents() {
		this.initSubPrecipIndex();
	}

	private void initSubPrecipIndex() {
		this.subPrecipLabel = new FormLabel(Messages.getString("EnergyBudget_SubPrecipIndex_L"));
		this.subPrecipLabel.setToolTipText(Messages.getString("EnergyBudget_SubPrecipIndex_TT"));
		this.subPrecipField = new ValueField(DataFormats.DECIMAL.getFormat());
		// The listener also calls this refresh.
		this.refreshSubPrecipIndex();
	}

	/**
	 * Package-private and final so the listener can call it. A null value leaves the units blank
	 * and the field empty.
	 */
	final void refreshSubPrecipIndex() {
		ParameterValue p = this.energyBudget.getIndexPrecipData();
		String labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		String valueText = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.subPrecipLabel.setUnits(labelText);
		this.subPrecipField.setValue(valueText);
	}

	@Override
	public Component[] getComponents() {
		// The row from this class comes first, followed by all of the parent's components, so it
		// is shown at the top.
		List<Component> result = new ArrayList<Component>();
		result.addAll(List.of(this.subPrecipIndexRow()));
		result.addAll(List.of(super.getComponents()));
		return result.toArray(Component[]::new);
	}

	private Component[] subPrecipIndexRow() {
		return new Component[] { this.subPrecipLabel, this.subPrecipField, TableLayout.createFiller() };
	}

	@Override
	public void applyValues() {
		// The index value is written before the parent applies its values.
		this.applySubPrecipIndex();
		super.applyValues();
	}

	private void applySubPrecipIndex() {
		String text = this.subPrecipField.getText();
		this.energyBudget.setIndexPrecipFromText(text);
	}
}
