/*
 * Shows and edits the six burn-related parameters of a PakLee infiltration limit as rows of a
 * form. The constructor builds an adapter on the model, then creates each label and field and
 * fills it from the model. After that the adapter calls the package-private update methods
 * whenever a model value changes. getComponents hands the rows to a table layout, apply writes
 * every field's text back to the model, and destroy detaches the listener.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.surface.InfiltrationListener;
import hms.model.basin.surface.PakLeeInfiltration;
import hms.model.data.DataFormats;
import hms.util.DateFormatter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class BurnInfiltrationPanel extends InfiltrationLimitComponents
{

	/**
	 * The limit being edited; every update method reads from it and every apply method writes to
	 * it.
	 */
	private final PakLeeInfiltration infiltrationLimit;
	/**
	 * Adapter that routes model change events to the update methods; kept so destroy can detach
	 * it.
	 */
	private final InfiltrationListener modelListener;

	// Components
	private FormLabel burnDateLabel;
	private ValueField burnDateValue;

	private FormLabel percentBurnLabel;
	private ValueField percentBurnValue;

	private FormLabel initialRateLabel;
	private ValueField initialRateValue;

	private FormLabel maximumRateLabel;
	private ValueField maximumRateValue;

	private FormLabel rainIntensityLabel;
	private ValueField rainIntensityValue;

	private FormLabel dryDurationLabel;
	private ValueField dryDurationValue;

	public BurnInfiltrationPanel(PakLeeInfiltration infiltrationLimit)
	{
		this.infiltrationLimit = infiltrationLimit;
		// The update methods this listener calls use the fields that initComponents creates below.
		this.modelListener = createModel();

		// Creates the rows in display order; each init step also loads the model's current value
		// into its field.
		initComponents();
	}

	private InfiltrationListener createModel()
	{
		return new BurnInfiltrationAdapter(this, infiltrationLimit);
	}

	@Override
	public void destroy()
	{
		// Stops model notifications from reaching this panel; GridInfiltrationPanel and
		// SubbasinInfiltrationPanel call it when they replace or dispose the method editor.
		Optional.ofNullable(modelListener).ifPresent(InfiltrationListener::detach);
	}

	private void initComponents()
	{
		initBurnDate();
		initPercentBurn();
		initInitialRate();
		initMaximumRate();
		initRainIntensity();
		initDryDuration();
	}

	private void initBurnDate()
	{
		burnDateLabel = new FormLabel(Messages.getString("ILMPL_BurnDate_L"), true);
		burnDateLabel.setToolTipText(Messages.getString("ILMPL_BurnDate_TT"));

		burnDateValue = new ValueField(DataFormats.TEXT_FIELD.get());

		// Loads the model's current date now; later changes arrive through the adapter.
		updateBurnDate();
	}

	private void initPercentBurn()
	{
		percentBurnLabel = new FormLabel(Messages.getString("ILMPL_PercentBurn_L"), true);
		percentBurnLabel.setToolTipText(Messages.getString("ILMPL_PercentBurn_TT"));

		percentBurnValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updatePercentBurn();
	}

	private void initInitialRate()
	{
		initialRateLabel = new FormLabel(Messages.getString("ILMPL_InitialRate_L"), true);
		initialRateLabel.setToolTipText(Messages.getString("ILMPL_InitialRate_TT"));

		initialRateValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateInitialRate();
	}

	private void initMaximumRate()
	{
		maximumRateLabel = new FormLabel(Messages.getString("ILMPL_MaximumRate_L"), true);
		maximumRateLabel.setToolTipText(Messages.getString("ILMPL_MaximumRate_TT"));

		maximumRateValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateMaximumRate();
	}

	private void initRainIntensity()
	{
		rainIntensityLabel = new FormLabel(Messages.getString("ILMPL_RainIntenThres_L"), true);
		rainIntensityLabel.setToolTipText(Messages.getString("ILMPL_RainIntenThres_TT"));

		rainIntensityValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateRainIntensity();
	}

	private void initDryDuration()
	{
		dryDurationLabel = new FormLabel(Messages.getString("ILMPL_DryDuration_L"), true);
		dryDurationLabel.setToolTipText(Messages.getString("ILMPL_DryDuration_TT"));

		dryDurationValue = new ValueField(DataFormats.TEXT_FIELD.get());

		updateDryDuration();
	}

	final void updateBurnDate()
	{
		final var burnDate = infiltrationLimit.getBurnDate();
		// A null burn date shows as an empty field. Otherwise DateFormatter renders it, and its
		// parseDate reads the text back in applyBurnDate.
		final var toDisplay = Optional.ofNullable(burnDate).map(time -> DateFormatter.format(time)).orElse("");

		burnDateValue.setValue(toDisplay);
	}

	final void updatePercentBurn()
	{
		// If getPercentBurn() returns null, both units and data become "", so the label shows no
		// units and the field is cleared. Otherwise the label takes the value's units and the
		// field its toString text. The next four update methods repeat this pattern.
		final var value = infiltrationLimit.getPercentBurn();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		percentBurnLabel.setUnits(units);
		percentBurnValue.setValue(data);
	}


	final void updateInitialRate()
	{
		final var value = infiltrationLimit.getInitialRate();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		initialRateLabel.setUnits(units);
		initialRateValue.setValue(data);
	}

	final void updateMaximumRate()
	{
		final var value = infiltrationLimit.getMaximumRate();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		maximumRateLabel.setUnits(units);
		maximumRateValue.setValue(data);
	}

	final void updateRainIntensity()
	{
		// This row shows the model's rain intensity threshold.
		final var value = infiltrationLimit.getRainIntensityThreshold();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		rainIntensityLabel.setUnits(units);
		rainIntensityValue.setValue(data);
	}

	final void updateDryDuration()
	{
		final var value = infiltrationLimit.getDryDuration();
		final var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
		final var data = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

		dryDurationLabel.setUnits(units);
		dryDurationValue.setValue(data);
	}

	@Override
	public Component[] getComponents()
	{
		// Each row contributes three cells: label, field and an empty cell in the third column,
		// where other panels place a chooser button. The six rows therefore give 18 components in
		// display order.
		final var list = new ArrayList<Component>();

		list.addAll(List.of(burnDateComponents()));
		list.addAll(List.of(percentBurnComponents()));
		list.addAll(List.of(initialRateComponents()));
		list.addAll(List.of(maximumRateComponents()));
		list.addAll(List.of(rainIntensityComponents()));
		list.addAll(List.of(dryDurationComponents()));

		// The generator sizes the array to the list, 18 here.
		return list.toArray(it -> new Component[it]);
	}

	private Component[] burnDateComponents()
	{
		return new Component[]{burnDateLabel, burnDateValue, TableLayout.emptyCell()};
	}

	private Component[] percentBurnComponents()
	{
		return new Component[]{percentBurnLabel, percentBurnValue, TableLayout.emptyCell()};
	}

	private Component[] initialRateComponents()
	{
		return new Component[]{initialRateLabel, initialRateValue, TableLayout.emptyCell()};
	}

	private Component[] maximumRateComponents()
	{
		return new Component[]{maximumRateLabel, maximumRateValue, TableLayout.emptyCell()};
	}

	private Component[] rainIntensityComponents()
	{
		return new Component[]{rainIntensityLabel, rainIntensityValue, TableLayout.emptyCell()};
	}

	private Component[] dryDurationComponents()
	{
		return new Component[]{dryDurationLabel, dryDurationValue, TableLayout.emptyCell()};
	}

	@Override
	public void apply()
	{
		// Writes the fields back in row order. The five parameter values go to the model's setters
		// as raw text for them to interpret.
		applyBurnDate();
		applyPercentBurn();
		applyInitialRate();
		applyMaximumRate();
		applyRainIntensity();
		applyDryDuration();
	}

	private void applyPercentBurn()
	{
		infiltrationLimit.setPercentBurn(percentBurnValue.getText());
	}

	private void applyInitialRate()
	{
		infiltrationLimit.setInitialRate(initialRateValue.getText());
	}

	private void applyMaximumRate()
	{
		infiltrationLimit.setMaximumRate(maximumRateValue.getText());
	}

	private void applyRainIntensity()
	{
		infiltrationLimit.setRainIntensityThreshold(rainIntensityValue.getText());
	}

	private void applyDryDuration()
	{
		infiltrationLimit.setDryDuration(dryDurationValue.getText());
	}

	private void applyBurnDate()
	{
		// The date is parsed with DateFormatter, the inverse of the formatting in updateBurnDate,
		// before it reaches the model.
		final var value = DateFormatter.parseDate(burnDateValue.getText());
		infiltrationLimit.setBurnDate(value);
	}

}
