/*
 * Edits five parameters of a linear deficit-constant loss rate, each with a label and a value
 * field. Construction fills every field through its update method. The listener built in the
 * constructor calls the same update methods later, so each row stays current with the loss rate.
 * getComponents returns the rows for a table layout, applyValues writes the field text back in a
 * fixed order, and detach detaches the listener.
 */
package hms.gui.loss.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LinearDeficitListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Linear Deficit Component Panel.
 */
public class LinearDcComponents extends LossRateComponents {
	/**
	 * The loss rate being edited. Every update reads from it and every apply writes to it.
	 */
	private final LinearDeficitConstantLoss lossRate;

	/**
	 * Forwards changes to individual parameters into the update methods below.
	 */
	private final LinearDeficitListener listener;

	private FormLabel initLabel;
	private ValueField initField;

	private FormLabel maxLabel;
	private ValueField maxField;

	private FormLabel constLabel;
	private ValueField constField;

	private FormLabel decayLabel;
	private ValueField decayField;

	private FormLabel imperviousLabel;
	private ValueField imperviousField;

	/**
	 * The loss rate must be assigned before the listener and the rows are made, since both read
	 * it.
	 */
	public LinearDcComponents(LinearDeficitConstantLoss linearLossRate) {
		this.lossRate = linearLossRate;
		this.listener = this.createListener();
		this.initComponents();
	}

	private LinearDeficitListener createListener() {
		return new LinearDcListener(this, this.lossRate);
	}

	@Override
	public void detach() {
		// The listener is assigned in the constructor, so this check only matters if construction
		// did not finish.
		if (this.listener != null) {
			this.listener.detach();
		}
	}

	/**
	 * The order follows the rows: initial, maximum, constant, decay, impervious.
	 */
	private void initComponents() {
		this.initInitValue();
		this.initMaxValue();
		this.initConstValue();
		this.initDecayValue();
		this.initImperviousValue();
	}

	private void initInitValue() {
		// Each init method creates the label with units support, a tooltip, and a
		// decimal-formatted field, and then runs its update once so the field starts with the
		// current value.
		this.initLabel = new FormLabel(Messages.getString("LLinearDC_Init_L"), true);
		this.initLabel.setToolTipText(Messages.getString("LLinearDC_Init_TT"));
		this.initField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateInitValue();
	}

	private void initMaxValue() {
		this.maxLabel = new FormLabel(Messages.getString("LLinearDC_Max_L"), true);
		this.maxLabel.setToolTipText(Messages.getString("LLinearDC_Max_TT"));
		this.maxField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateMaxValue();
	}

	private void initConstValue() {
		this.constLabel = new FormLabel(Messages.getString("LLinearDC_Const_L"), true);
		this.constLabel.setToolTipText(Messages.getString("LLinearDC_Const_TT"));
		this.constField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateConstValue();
	}

	private void initDecayValue() {
		this.decayLabel = new FormLabel(Messages.getString("LLinearDC_Decay_L"), true);
		this.decayLabel.setToolTipText(Messages.getString("LLinearDC_Decay_TT"));
		this.decayField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateDecayValue();
	}

	private void initImperviousValue() {
		this.imperviousLabel = new FormLabel(Messages.getString("LLinearDC_Imperv_L"), true);
		this.imperviousLabel.setToolTipText(Messages.getString("LLinearDC_Imperv_TT"));
		this.imperviousField = new ValueField(DataFormats.DECIMAL.getFormat());
		this.updateImperviousValue();
	}

	/**
	 * A null value results in blank units and an empty field. Otherwise the units go to the label
	 * and the value's toString goes into the field, even though the variable is named tooltip. It
	 * is package-private and final so the listener can call it.
	 */
	final void updateInitValue() {
		var p = this.lossRate.getInitialDeficit();
		var labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		var tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.initLabel.setUnits(labelText);
		this.initField.setValue(tooltip);
	}

	final void updateMaxValue() {
		var p = this.lossRate.getMaximumDeficit();
		var labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		var tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.maxLabel.setUnits(labelText);
		this.maxField.setValue(tooltip);
	}

	final void updateConstValue() {
		// The "const" row shows the percolation rate. applyConstValue writes it back through
		// setConstantRate.
		var p = this.lossRate.getPercolationRate();
		var labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		var tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.constLabel.setUnits(labelText);
		this.constField.setValue(tooltip);
	}

	final void updateDecayValue() {
		// The decay row reads getDecayFactorValue and writes back through parseDecayFactor.
		var p = this.lossRate.getDecayFactorValue();
		var labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		var tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.decayLabel.setUnits(labelText);
		this.decayField.setValue(tooltip);
	}

	final void updateImperviousValue() {
		var p = this.lossRate.getPercentImperviousArea();
		var labelText = Optional.ofNullable(p).map(ParameterValue::getUnits).orElse("");
		var tooltip = Optional.ofNullable(p).map(ParameterValue::toString).orElse("");
		this.imperviousLabel.setUnits(labelText);
		this.imperviousField.setValue(tooltip);
	}

	@Override
	public Component[] getComponents() {
		// Five rows of label, field and filler give 15 components in a fixed order, and the layout
		// depends on that three-cell rhythm.
		var result = (List<Component>) new ArrayList<Component>();
		result.addAll(List.of(this.initComponentsArray()));
		result.addAll(List.of(this.maxComponents()));
		result.addAll(List.of(this.constComponents()));
		result.addAll(List.of(this.decayComponents()));
		result.addAll(List.of(this.imperviousComponents()));
		return result.toArray(Component[]::new);
	}

	private Component[] initComponentsArray() {
		// Named initComponentsArray so it does not clash with the private initComponents method
		// that builds the widgets.
		return new Component[] { this.initLabel, this.initField, TableLayout.createFiller() };
	}

	private Component[] maxComponents() {
		return new Component[] { this.maxLabel, this.maxField, TableLayout.createFiller() };
	}

	private Component[] constComponents() {
		return new Component[] { this.constLabel, this.constField, TableLayout.createFiller() };
	}

	private Component[] decayComponents() {
		return new Component[] { this.decayLabel, this.decayField, TableLayout.createFiller() };
	}

	private Component[] imperviousComponents() {
		return new Component[] { this.imperviousLabel, this.imperviousField, TableLayout.createFiller() };
	}

	@Override
	public void applyValues() {
		this.applyInitValue();
		this.applyMaxValue();
		this.applyConstValue();
		this.applyDecayValue();
		this.applyImperviousValue();
	}

	private void applyInitValue() {
		String val = this.initField.getText();
		this.lossRate.setInitialDeficit(val);
	}

	private void applyMaxValue() {
		String val = this.maxField.getText();
		this.lossRate.setMaximumDeficit(val);
	}

	private void applyConstValue() {
		String val = this.constField.getText();
		this.lossRate.setConstantRate(val);
	}

	private void applyDecayValue() {
		String val = this.decayField.getText();
		this.lossRate.parseDecayFactor(val);
	}

	private void applyImperviousValue() {
		String parameterValue = this.imperviousField.getText();
		this.lossRate.setImperviousPercent(parameterValue);
	}
}
