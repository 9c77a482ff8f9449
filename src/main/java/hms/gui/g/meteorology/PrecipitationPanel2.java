/*
 * Edits a MetSimPrecipMethod. A GridShiftPanel supplies the shared base settings, and this panel
 * adds a disaggregation method choice plus storm duration and time-to-peak inputs. Each control is
 * built once and loaded from the model by a matching refresh method, which
 * PrecipitationPanelListener also calls when the model changes. Changing the method,
 * characteristic or a pattern fires a refresh so the host asks getComponents again, and that shows
 * only the rows the current choices need. save commits the base panel, then writes back only the
 * storm inputs of the selected characteristic and blanks the alternatives.
 */
package hms.gui.g.meteorology;

import hms.Messages;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.MetUnitBox;
import hms.gui.choice.MetUnitTypeBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.button.GridChooserButton;
import hms.gui.button.PairedDataPatternChooserButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;
import hms.model.met.gridded.DisaggMethod;
import hms.model.met.gridded.MetSimPrecipMethod;
import hms.model.met.gridded.NoOpMetListener;
import hms.model.met.gridded.PrecipParameter2;
import hms.model.met.gridded.StormCharacteristic;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A panel for entering data required to disaggregate observed precipitation
 * data.
 */
public class PrecipitationPanel2 extends PrecipitationEditor {
	/**
	 * Model being edited. Every refresh method reads it and every save method writes it.
	 */
	private final MetSimPrecipMethod model;

	/**
	 * Model listener that routes change events to the refresh methods. It is kept so dispose can
	 * unregister it.
	 */
	private final NoOpMetListener listener2;

	/**
	 * Package-visible so PrecipitationPanelListener can refresh its data name and shift. Its
	 * components come first in getComponents.
	 */
	final GridShiftPanel baseSettingsPanel;

	private FormLabel disaggLabel;
	private MetUnitTypeBox disaggCombo;

	private FormLabel characteristicLabel;
	private MetUnitBox characteristicCombo;

	private FormLabel fixedDurationLabel;
	private ValueField fixedDurationField;

	private FormLabel fixedTimeToPeakLabel;
	private ValueField fixedTimeToPeakField;

	private FormLabel durationPatternLabel;
	private PatternValueChooser durationPatternCombo;
	private PairedDataPatternChooserButton durationPatternChooser;

	private FormLabel timeToPeakPatternLabel;
	private PatternValueChooser timeToPeakPatternCombo;
	private PairedDataPatternChooserButton timeToPeakPatternChooser;

	private FormLabel durationGridLabel;
	private GridOptionsComboBox durationGrid;
	private GridChooserButton durationGridChooser;

	private FormLabel timeToPeakGridLabel;
	private GridOptionsComboBox timeToPeakGrid;
	private GridChooserButton timeToPeakGridChooser;

	/**
	 * Create a panel to edit disaggregation data for precipitation.
	 *
	 * @param metSim Data to edit.
	 */
	PrecipitationPanel2(final MetSimPrecipMethod metSim) {
		// Assigned first because createListener and every build method read it.
		model = metSim;

		baseSettingsPanel = new GridShiftPanel(metSim);
		// The inherited listener is attached to the base panel, and dispose detaches the same
		// instance.
		baseSettingsPanel.addListener(listener);

		// The listener's callbacks call the refresh methods, which dereference the controls
		// created by buildControls on the next line.
		listener2 = createListener();

		buildControls();
	}

	private NoOpMetListener createListener() {
		return new PrecipitationPanelListener(this, model);
	}

	@Override
	public void dispose() {
		// Releases the base panel and the model listener, then disposes the two pattern combos and
		// the two grid combos. The other controls have no dispose step here.
		baseSettingsPanel.dispose();
		baseSettingsPanel.removeListener(listener);
		listener2.unregister();

		if (durationPatternCombo != null) {
			durationPatternCombo.dispose();
		}
		if (durationGrid != null) {
			durationGrid.dispose();
		}
		if (timeToPeakPatternCombo != null) {
			timeToPeakPatternCombo.dispose();
		}
		if (timeToPeakGrid != null) {
			timeToPeakGrid.dispose();
		}
	}

	/**
	 * Build order does not set row order, because getComponents decides that. Each build method
	 * also loads its own control from the model.
	 */
	private void buildControls() {
		buildDisaggregation();
		buildCharacteristic();

		buildFixedDuration();
		buildDurationPattern();
		buildDurationGrid();

		buildFixedTimeToPeak();
		buildTimeToPeakPattern();
		buildTimeToPeakGrid();
	}

	private void buildFixedDuration() {
		// Units are read from the model only here, at build time. refreshFixedDuration later
		// updates the value but not the label units.
		final String unit = model.getStormDuration().getUnits();
		fixedDurationLabel = new FormLabel(Messages.getText("MetSimPrecip_StormDuration_Fixed_L"), false); //$NON-NLS-1$
		fixedDurationLabel.setToolTipText(Messages.getText("MetSimPrecip_StormDuration_Fixed_TT")); //$NON-NLS-1$
		fixedDurationLabel.setUnits(unit);
		fixedDurationField = new ValueField(DataFormats.NUMERIC.create());
		refreshFixedDuration();
	}

	private void buildFixedTimeToPeak() {
		final String unit = model.getStormTimeToPeak().getUnits();
		fixedTimeToPeakLabel = new FormLabel(Messages.getText("MetSimPrecip_StormTimeToPeak_Fixed_L"), false); //$NON-NLS-1$
		fixedTimeToPeakLabel.setToolTipText(Messages.getText("MetSimPrecip_StormTimeToPeak_Fixed_TT")); //$NON-NLS-1$
		fixedTimeToPeakLabel.setUnits(unit);
		fixedTimeToPeakField = new ValueField(DataFormats.NUMERIC.create());
		refreshFixedTimeToPeak();
	}

	private void buildTimeToPeakPattern() {
		timeToPeakPatternLabel = new FormLabel(Messages.getText("MetSimPrecip_StormTimeToPeak_Pattern_L"), false); //$NON-NLS-1$
		timeToPeakPatternLabel.setToolTipText(Messages.getText("MetSimPrecip_StormTimeToPeak_Pattern_TT")); //$NON-NLS-1$
		timeToPeakPatternCombo = new PatternValueChooser(PrecipParameter2.STORM_TIME_TO_PEAK);
		timeToPeakPatternChooser = new PairedDataPatternChooserButton(timeToPeakPatternCombo);
		refreshTimeToPeakPattern();
		// The listener is attached after the initial refresh. Later changes to the pattern choice
		// fire a refresh so the host lays the panel out again.
		timeToPeakPatternCombo.addActionListener(e -> fireRefresh());
	}

	private void buildDurationPattern() {
		durationPatternLabel = new FormLabel(Messages.getText("MetSimPrecip_StormDuration_Pattern_L"), false); //$NON-NLS-1$
		durationPatternLabel.setToolTipText(Messages.getText("MetSimPrecip_StormDuration_Pattern_TT")); //$NON-NLS-1$
		durationPatternCombo = new PatternValueChooser(PrecipParameter2.STORM_DURATION);
		durationPatternChooser = new PairedDataPatternChooserButton(durationPatternCombo);
		refreshDurationPattern();
		durationPatternCombo.addActionListener(e -> fireRefresh());
	}

	/**
	 * Unlike the pattern combos, the grid combos get no action listener, so choosing a different
	 * grid does not fire a refresh.
	 */
	private void buildTimeToPeakGrid() {
		timeToPeakGridLabel = new FormLabel(Messages.getText("MetSimPrecip_StormTimeToPeak_Grid_L"), false); //$NON-NLS-1$
		timeToPeakGridLabel.setToolTipText(Messages.getText("MetSimPrecip_StormTimeToPeak_Grid_TT")); //$NON-NLS-1$
		timeToPeakGrid = new GridOptionsComboBox(DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
		refreshTimeToPeakGrid();
		timeToPeakGridChooser = new GridChooserButton(timeToPeakGrid);
	}

	private void buildDurationGrid() {
		durationGridLabel = new FormLabel(Messages.getText("MetSimPrecip_StormDuration_Grid_L"), false); //$NON-NLS-1$
		durationGridLabel.setToolTipText(Messages.getText("MetSimPrecip_StormDuration_Grid_TT")); //$NON-NLS-1$
		durationGrid = new GridOptionsComboBox(DataType.PRECIPITATION_STORM_DURATION);
		refreshDurationGrid();
		durationGridChooser = new GridChooserButton(durationGrid);
	}

	private void buildDisaggregation() {
		disaggLabel = new FormLabel(Messages.getText("MetSimPrecip_Disagg_L"), false); //$NON-NLS-1$
		disaggLabel.setToolTipText(Messages.getText("MetSimPrecip_Disagg_TT")); //$NON-NLS-1$
		disaggCombo = new MetUnitTypeBox();
		refreshDisaggregation();
		// A new method fires a refresh because the method decides whether any storm rows appear at
		// all.
		disaggCombo.addActionListener(e -> fireRefresh());
	}

	private void buildCharacteristic() {
		characteristicLabel = new FormLabel(Messages.getText("MetSimPrecip_StormCharacteristic_L"), false); //$NON-NLS-1$
		characteristicLabel.setToolTipText(Messages.getText("MetSimPrecip_StormCharacteristic_TT")); //$NON-NLS-1$
		characteristicCombo = new MetUnitBox();
		refreshCharacteristic();
		// A new characteristic fires a refresh because it picks which pair of storm rows is shown:
		// fixed, pattern or grid.
		characteristicCombo.addActionListener(e -> fireRefresh());
	}

	@Override
	public void updateFields() {
		// Reloads all eight controls from the model, including those in rows that are currently
		// hidden.
		refreshDisaggregation();
		refreshCharacteristic();
		refreshFixedDuration();
		refreshDurationPattern();
		refreshDurationGrid();
		refreshFixedTimeToPeak();
		refreshTimeToPeakPattern();
		refreshTimeToPeakGrid();
	}

	final void refreshDisaggregation() {
		// A null method maps to an empty name, which is passed to selectByName as is.
		// refreshCharacteristic uses the same mapping.
		final String method = Optional.ofNullable(model.getTemporalMethod()).map(m -> m.getDisplayName()).orElse("");
		disaggCombo.selectByName(method);
	}

	final void refreshCharacteristic() {
		final String method = Optional.ofNullable(model.getStormMethod()).map(m -> m.getDisplayName()).orElse("");
		characteristicCombo.selectByName(method);
	}

	final void refreshFixedDuration() {
		final String duration = model.getStormDuration().toString();
		fixedDurationField.resetText(duration);
	}

	final void refreshDurationPattern() {
		final String pattern = model.getDurationPattern();
		// A null name is shown as ComboBox.NONE_LABEL. The duration grid and both time-to-peak
		// choices use the same mapping.
		final String name = pattern == null ? ComboBox.NONE_LABEL : pattern;
		durationPatternCombo.selectByName(name);
	}

	final void refreshDurationGrid() {
		final String pattern = model.getDurationGrid();
		final String name = pattern == null ? ComboBox.NONE_LABEL : pattern;
		durationGrid.selectByName(name);
	}

	final void refreshFixedTimeToPeak() {
		final String timeToPeak = model.getStormTimeToPeak().toString();
		fixedTimeToPeakField.resetText(timeToPeak);
	}

	final void refreshTimeToPeakPattern() {
		final String pattern = model.getTimeToPeakPattern();
		final String name = pattern == null ? ComboBox.NONE_LABEL : pattern;
		timeToPeakPatternCombo.selectByName(name);
	}

	final void refreshTimeToPeakGrid() {
		final String pattern = model.getTimeToPeakGrid();
		final String name = pattern == null ? ComboBox.NONE_LABEL : pattern;
		timeToPeakGrid.selectByName(name);
	}

	@Override
	public Component[] getComponents() {
		final List<Component> algorithms = new ArrayList<>();
		// Base settings components come first, followed by the disaggregation rows.
		algorithms.addAll(List.of(baseSettingsPanel.getComponents()));
		algorithms.addAll(List.of(buildComponentList()));
		return algorithms.toArray(Component[]::new);
	}

	/**
	 * Each row adds three components: a label, its editor, and either a chooser button or a
	 * filler. Example: with the BOHN_2019 method and the grid characteristic, the list holds the
	 * disaggregation, characteristic, duration grid and time-to-peak grid rows, 12 components.
	 * With any other method it holds only the first 3.
	 */
	private Component[] buildComponentList() {
		final List<Component> algorithms = new ArrayList<>();

		algorithms.add(disaggLabel);
		algorithms.add(disaggCombo);
		algorithms.add(TableLayout.createFiller());

		// The selected name is compared as text with BOHN_2019's label, so the storm rows appear
		// only when the two strings match exactly.
		final Object source = disaggCombo.getSelectedName();
		if (DisaggMethod.BOHN_2019.getLabel().equals(source)) {
			algorithms.addAll(List.of(characteristicComponents()));

			// If the selection matches none of the three characteristics, only the characteristic
			// row is added.
			final String option = characteristicCombo.getSelectedName();
			if (StormCharacteristic.FIXED_VALUE.getLabel().equals(option)) {
				algorithms.addAll(List.of(fixedDurationComponents()));
				algorithms.addAll(List.of(fixedTimeToPeakComponents()));
			} else if (StormCharacteristic.ANNUAL_PATTERN.getLabel().equals(option)) {
				algorithms.addAll(List.of(durationPatternComponents()));
				algorithms.addAll(List.of(timeToPeakPatternComponents()));
			} else if (StormCharacteristic.GRID.getLabel().equals(option)) {
				algorithms.addAll(List.of(durationGridComponents()));
				algorithms.addAll(List.of(timeToPeakGridComponents()));
			}
		}

		return algorithms.toArray(Component[]::new);
	}

	private Component[] characteristicComponents() {
		return new Component[] { characteristicLabel, characteristicCombo,
				TableLayout.createFiller() };
	}

	private Component[] fixedDurationComponents() {
		return new Component[] { fixedDurationLabel, fixedDurationField,
				TableLayout.createFiller() };
	}

	private Component[] fixedTimeToPeakComponents() {
		return new Component[] { fixedTimeToPeakLabel, fixedTimeToPeakField,
				TableLayout.createFiller() };
	}

	private Component[] durationPatternComponents() {
		return new Component[] { durationPatternLabel, durationPatternCombo,
				durationPatternChooser };
	}

	private Component[] timeToPeakPatternComponents() {
		return new Component[] { timeToPeakPatternLabel, timeToPeakPatternCombo,
				timeToPeakPatternChooser };
	}

	private Component[] durationGridComponents() {
		return new Component[] { durationGridLabel, durationGrid,
				durationGridChooser };
	}

	private Component[] timeToPeakGridComponents() {
		return new Component[] { timeToPeakGridLabel, timeToPeakGrid,
				timeToPeakGridChooser };
	}

	@Override
	public void save() {
		// The base settings are committed first. Each storm save method then checks the selected
		// characteristic itself, so for each quantity at most one of its fixed, pattern and grid
		// save methods writes.
		baseSettingsPanel.commit();
		// Disaggregation method and characteristic are saved whatever is shown, even when the
		// storm rows are hidden.
		saveDisaggregation();
		saveCharacteristic();
		saveFixedTimeToPeak();
		saveTimeToPeakPattern();
		saveTimeToPeakGrid();
		saveFixedDuration();
		saveDurationPattern();
		saveDurationGrid();
	}

	private void saveDisaggregation() {
		final DisaggMethod method = disaggCombo.getSelectedUnitType();
		model.setTemporalMethod(method);
	}

	private void saveCharacteristic() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		model.setStormMethod(method);
	}

	private void saveFixedTimeToPeak() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		// If no characteristic is selected, none of the six storm save methods writes, so the
		// stored storm values are left as they were.
		if (method != StormCharacteristic.FIXED_VALUE) {
			return;
		}

		final String timeToPeak = fixedTimeToPeakField.getText();
		// The raw field text is handed to the model unchanged.
		model.setStormTimeToPeak(timeToPeak);

		// Wipe out the other fields.
		model.setTimeToPeakPattern("");
		model.setTimeToPeakGrid("");
	}

	private void saveTimeToPeakPattern() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		if (method != StormCharacteristic.ANNUAL_PATTERN) {
			return;
		}

		final String item = timeToPeakPatternCombo.getSelectedName();

		// Wipe out the other fields.
		model.setStormTimeToPeak("");

		// A null selection is stored as an empty name, the same blank the other save methods write
		// into unused fields.
		model.setTimeToPeakPattern(item == null ? "" : item);
		model.setTimeToPeakGrid("");
	}

	private void saveTimeToPeakGrid() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		if (method != StormCharacteristic.GRID) {
			return;
		}

		final String item = timeToPeakGrid.getSelectedName();

		// Wipe out the other fields.
		model.setStormTimeToPeak("");
		model.setTimeToPeakPattern("");

		model.setTimeToPeakGrid(item == null ? "" : item);
	}

	private void saveFixedDuration() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		if (method != StormCharacteristic.FIXED_VALUE) {
			return;
		}

		final String duration = fixedDurationField.getText();
		model.setStormDuration(duration);

		// Wipe out the other fields.
		model.setDurationPattern("");
		model.setDurationGrid("");
	}

	private void saveDurationPattern() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		if (method != StormCharacteristic.ANNUAL_PATTERN) {
			return;
		}

		final String item = durationPatternCombo.getSelectedName();

		// Wipe out the other fields.
		model.setStormDuration("");

		model.setDurationPattern(item == null ? "" : item);
		model.setDurationGrid("");
	}

	private void saveDurationGrid() {
		final StormCharacteristic method = characteristicCombo.getSelectedUnit();
		if (method != StormCharacteristic.GRID) {
			return;
		}

		final String item = durationGrid.getSelectedName();

		// Wipe out the other fields.
		model.setStormDuration("");
		model.setDurationPattern("");

		model.setDurationGrid(item == null ? "" : item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isModified() {
		// Controls in hidden rows are checked as well, so an edit left in a row that is no longer
		// shown still counts as a change.
		return baseSettingsPanel.isModified() || disaggCombo.isModified()
				|| characteristicCombo.isModified() || fixedTimeToPeakField.isModified()
				|| timeToPeakPatternCombo.isModified() || timeToPeakGrid.isModified()
				|| fixedDurationField.isModified() || durationPatternCombo.isModified()
				|| durationGrid.isModified();
	}
}
