/*
 * Edits a MetSimTemperature2: the disaggregation method, the minimum and maximum temperature
 * grids, how the time of maximum daily temperature is given, and a time shift. Each control is
 * built once and loaded by a matching refresh method, which TemperaturePanelListener also calls
 * when the model changes. Changing the disaggregation method, the time-of-max method or the shift
 * type fires a Refresh property change so listeners rebuild the layout from getComponents.
 * getComponents then shows only the rows the current choices need. save writes every control back
 * and clears whichever time-of-max input the chosen method leaves unused.
 */
package hms.gui.g.meteorology;

import hms.Messages;
import hms.gui.choice.DataTypeBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.choice.TemperatureDisaggBox;
import hms.gui.choice.TimeOfMaxMethodBox;
import hms.gui.button.GridChooserButton;
import hms.gui.button.PairedDataPatternChooserButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.gridded.TimeOfMaxTempMethod;
import hms.model.met.temperature.DisaggregationMethod;
import hms.model.met.temperature.MetSimTemperature2;
import hms.model.met.temperature.MetSimTemperatureParameter;
import hms.model.met.temperature.TemperatureSettings;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.SpinnerNumberModel;

/**
 * A panel for entering data required to disaggregate observed temperature data.
 */
public class TemperaturePanel extends ParameterEditor {
    /**
     * Model being edited. The refresh methods read it and the save methods write it.
     */
    private final MetSimTemperature2 model;

    /**
     * Model listener created in the constructor and unregistered in dispose.
     */
    private final TemperatureSettings listener3;

    private FormLabel disaggLabel;
    private TemperatureDisaggBox disaggCombo;

    private FormLabel minTempLabel;
    private GridOptionsComboBox minTempGrid;
    private GridChooserButton minTempChooser;

    private FormLabel maxTempLabel;
    private GridOptionsComboBox maxTempGrid;
    private GridChooserButton maxTempChooser;

    private FormLabel timeOfMaxMethodLabel;
    private TimeOfMaxMethodBox timeOfMaxMethodCombo;

    private FormLabel timeOfMaxLabel;
    private ValueField timeOfMaxField;

    private FormLabel timeOfMaxPatternLabel;
    private PatternValueChooser timeOfMaxPatternCombo;
    private PairedDataPatternChooserButton timeOfMaxPatternChooser;

    private FormLabel shiftMethodLabel;
    private DataTypeBox shiftMethodCombo;
    private FormLabel shiftLabel;
    private SpinnerEditorWidget shiftSpinner;

    /**
     * As a field initializer it runs before the constructor body, so it exists before any
     * control's action listener can call fireRefresh.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Construct a panel for editing MetSimTemperature objects.
     *
     * @param model A MetSimTemperature to edit.
     */
    TemperaturePanel(final MetSimTemperature2 model) {
        // Set before createListener and buildControls, because both read it.
        this.model = model;
        this.listener3 = createListener();
        buildControls();
    }

    private TemperatureSettings createListener() {
        return new TemperaturePanelListener(this, model);
    }

    @Override
    public void dispose() {
        // Unregisters from the model first, then disposes the two grid combos and the pattern
        // chooser. The other controls have no dispose step here.
        listener3.unregister();
        minTempGrid.dispose();
        maxTempGrid.dispose();
        timeOfMaxPatternCombo.dispose();
    }

    /**
     * Create all the controls on the panel.
     */
    private void buildControls() {
        // Each build method also loads its control from the model. Row order comes from
        // getComponents, not from this sequence.
        buildDisaggregation();
        buildMinTemperature();
        buildMaxTemperature();

        buildTimeOfMaxMethod();
        buildTimeOfMaxTemperature();
        buildTimeOfMaxPattern();

        buildShift();
    }

    private void buildDisaggregation() {
        disaggLabel = new FormLabel(Messages.getText("MetSimTemperature_Disagg_L"), false); //$NON-NLS-1$
        disaggLabel.setToolTipText(Messages.getText("MetSimTemperature_Disagg_TT")); //$NON-NLS-1$
        disaggCombo = new TemperatureDisaggBox();
        refreshDisaggregation();
        disaggCombo.addActionListener(e -> fireRefresh());
    }

    private void buildMinTemperature() {
        minTempLabel = new FormLabel(Messages.getText("MetSimTemperature_MinTemperatureGrids_L"), false); //$NON-NLS-1$
        minTempLabel.setToolTipText(Messages.getText("MetSimTemperature_MinTemperatureGrids_TT")); //$NON-NLS-1$
        // Both grid combos offer temperature grids. The minimum and maximum combos differ only in
        // the model field they load and save.
        minTempGrid = new GridOptionsComboBox(DataType.TEMPERATURE);
        refreshMinTemperature();
        minTempChooser = new GridChooserButton(minTempGrid);
    }

    private void buildMaxTemperature() {
        maxTempLabel = new FormLabel(Messages.getText("MetSimTemperature_MaxTemperatureGrids_L"), false); //$NON-NLS-1$
        maxTempLabel.setToolTipText(Messages.getText("MetSimTemperature_MaxTemperatureGrids_TT")); //$NON-NLS-1$
        maxTempGrid = new GridOptionsComboBox(DataType.TEMPERATURE);
        refreshMaxTemperature();
        maxTempChooser = new GridChooserButton(maxTempGrid);
    }

    /**
     * Build GUI code for the user to select how the time of maximum temperature
     * value should be determined. Includes annual patttern or fixed value.
     */
    private void buildTimeOfMaxMethod() {
        timeOfMaxMethodLabel = new FormLabel(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperatureMethod_L")); //$NON-NLS-1$
        timeOfMaxMethodLabel.setToolTipText(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperatureMethod_TT")); //$NON-NLS-1$
        timeOfMaxMethodCombo = new TimeOfMaxMethodBox();
        refreshTimeOfMaxMethod();
        // A new time-of-max method fires a refresh because it decides whether the fixed field or
        // the pattern row is shown.
        timeOfMaxMethodCombo.addActionListener(e -> fireRefresh());
    }

    private void buildTimeOfMaxTemperature() {
        // Units are read from the model only here. refreshTimeOfMaxTemperature later updates the
        // value but not the label units.
        final String unit = model.getTimeOfMaxParam().getUnits();
        timeOfMaxLabel = new FormLabel(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperature_L")); //$NON-NLS-1$
        timeOfMaxLabel.setToolTipText(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperature_TT")); //$NON-NLS-1$
        timeOfMaxLabel.setUnits(unit);
        timeOfMaxField = new ValueField(DataFormats.NUMERIC.create());
        refreshTimeOfMaxTemperature();
    }

    private void buildTimeOfMaxPattern() {
        timeOfMaxPatternLabel = new FormLabel(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperaturePattern_L"), true); //$NON-NLS-1$
        timeOfMaxPatternLabel.setToolTipText(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperaturePattern_TT")); //$NON-NLS-1$
        timeOfMaxPatternCombo = new PatternValueChooser(MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE);
        refreshTimeOfMaxPattern();
        timeOfMaxPatternChooser = new PairedDataPatternChooserButton(timeOfMaxPatternCombo);
        timeOfMaxPatternChooser.setToolTipText(Messages.getText("MetSimTemperature_TimeOfMaxDailyTemperaturePattern_Chooser_TT")); //$NON-NLS-1$
    }

    private void buildShift() {
        shiftMethodLabel = new FormLabel(Messages.getText("Grid_Shift_Method_L"), false); //$NON-NLS-1$
        shiftMethodLabel.setToolTipText(Messages.getText("Grid_Shift_Method_TT")); //$NON-NLS-1$
        shiftMethodCombo = new DataTypeBox();
        // Unlike the other builders, this listener is attached before refreshShift runs below, so
        // an action event from the initial selection reaches fireRefresh. The shift type decides
        // whether the spinner row appears.
        shiftMethodCombo.addActionListener(e -> fireRefresh());

        shiftLabel = new FormLabel(Messages.getText("Grid_Shift_L"), false); //$NON-NLS-1$
        shiftLabel.setToolTipText(Messages.getText("Grid_Shift_TT")); //$NON-NLS-1$
        // The spinner starts at 0 and allows whole steps from -24 to 24. refreshShift below then
        // loads the model's value.
        shiftSpinner = new SpinnerEditorWidget(new SpinnerNumberModel(0, -24, 24, 1));

        refreshShift();
    }

    @Override
    public void updateFields() {
        // Reloads every control from the model, whether or not its row is currently shown.
        refreshDisaggregation();
        refreshMinTemperature();
        refreshMaxTemperature();
        refreshTimeOfMaxMethod();
        refreshTimeOfMaxTemperature();
        refreshTimeOfMaxPattern();
        refreshShift();
    }

    final void refreshDisaggregation() {
        // A null method becomes an empty name. refreshTimeOfMaxMethod uses the same mapping.
        final String method = Optional.ofNullable(model.getDisaggregationMethod()).map(m -> m.getDisplayString()).orElse("");
        disaggCombo.selectByName(method);
    }

    final void refreshMinTemperature() {
        final String item = model.getMinTemperatureGridName();
        // A null grid name is shown as ComboBox.NONE_LABEL, as are the maximum grid and the
        // pattern.
        final String name = item == null ? ComboBox.NONE_LABEL : item;
        minTempGrid.selectByName(name);
    }

    final void refreshMaxTemperature() {
        final String item = model.getMaxTemperatureGridName();
        final String name = item == null ? ComboBox.NONE_LABEL : item;
        maxTempGrid.selectByName(name);
    }

    final void refreshTimeOfMaxMethod() {
        final String method = Optional.ofNullable(model.getTimeOfMaxMethod()).map(m -> m.getDisplayString()).orElse("");
        timeOfMaxMethodCombo.selectByName(method);
    }

    final void refreshTimeOfMaxTemperature() {
        final String temperature = model.getTimeOfMaxParam().toString();
        timeOfMaxField.resetText(temperature);
    }

    final void refreshTimeOfMaxPattern() {
        final String pattern = model.getTimeOfMaxPattern();
        final String name = pattern == null ? ComboBox.NONE_LABEL : pattern;
        timeOfMaxPatternCombo.selectByName(name);
    }

    final void refreshShift() {
        final TimeShiftType type = model.getDisaggregationKind();
        shiftMethodCombo.selectByName(type.getDisplayString());

        // The model value is divided by 60 with integer division, so any remainder is dropped. For
        // example, 150 shows as 2, and saveShift writes it back as 120.
        final int minute = model.getTemperatureDisaggregation() / 60;
        shiftSpinner.setValue(minute);
        shiftSpinner.setOriginalValue(minute);
    }

    @Override
    public Component[] getComponents() {
        final List<Component> algorithms = new ArrayList<>();
        // Top rows come first, then the shift rows. Example: BOHN_2013 with a fixed time of max
        // and a specified shift gives 15 top components (3 disaggregation, 3 minimum, 3 maximum, 3
        // method, 3 fixed) plus 6 shift components, 21 in all. Any other method with a
        // non-specified shift gives 3 + 3 = 6.
        algorithms.addAll(List.of(buildTopComponents()));
        algorithms.addAll(List.of(shiftComponents()));
        return algorithms.toArray(Component[]::new);
    }

    /**
     * Assemble components for the top part of the user interface.
     *
     * @return the top components of the user interface.
     */
    private Component[] buildTopComponents() {
        final List<Component> algorithms = new ArrayList<>(List.of(disaggComponents()));

        final Object instructions = disaggCombo.getSelectedName();
        // The displayed text is compared with BOHN_2013's display string. For any other method,
        // only the disaggregation row is shown.
        if (DisaggregationMethod.BOHN_2013.getDisplayString().equals(instructions)) {
            algorithms.addAll(List.of(minTempComponents()));
            algorithms.addAll(List.of(maxTempComponents()));
            algorithms.addAll(List.of(timeOfMaxComponents()));
        }

        return algorithms.toArray(Component[]::new);
    }

    private Component[] disaggComponents() {
        return new Component[] { disaggLabel, disaggCombo, TableLayout.createFiller() };
    }

    private Component[] minTempComponents() {
        return new Component[] { minTempLabel, minTempGrid, minTempChooser };
    }

    private Component[] maxTempComponents() {
        return new Component[] { maxTempLabel, maxTempGrid, maxTempChooser };
    }

    private Component[] timeOfMaxComponents() {
        final List<Component> algorithms = new ArrayList<>(List.of(timeOfMaxMethodComponents()));
        final TimeOfMaxTempMethod method = timeOfMaxMethodCombo.getSelectedMethod();
        // If the method is neither fixed value nor annual pattern, only the method row appears.
        if (method == TimeOfMaxTempMethod.FIXED_VALUE) {
            algorithms.addAll(List.of(fixedTimeOfMaxComponents()));
        } else if (method == TimeOfMaxTempMethod.ANNUAL_PATTERN) {
            algorithms.addAll(List.of(patternTimeOfMaxComponents()));
        }
        return algorithms.toArray(Component[]::new);
    }

    private Component[] timeOfMaxMethodComponents() {
        return new Component[] { timeOfMaxMethodLabel, timeOfMaxMethodCombo, TableLayout.createFiller() };
    }

    private Component[] fixedTimeOfMaxComponents() {
        return new Component[] { timeOfMaxLabel, timeOfMaxField, TableLayout.createFiller() };
    }

    private Component[] patternTimeOfMaxComponents() {
        return new Component[] { timeOfMaxPatternLabel, timeOfMaxPatternCombo, timeOfMaxPatternChooser };
    }

    private Component[] shiftComponents() {
        final List<Component> algorithms = new ArrayList<>();

        algorithms.add(shiftMethodLabel);
        algorithms.add(shiftMethodCombo);
        algorithms.add(TableLayout.createFiller());

        // Only the specified shift type adds the spinner row.
        if (shiftMethodCombo.getSelectedType().equals(TimeShiftType.SPECIFIED)) {
            algorithms.add(shiftLabel);
            algorithms.add(shiftSpinner);
            algorithms.add(TableLayout.createFiller());
        }

        return algorithms.toArray(Component[]::new);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
        // Controls in hidden rows are included, so an edit left in a row that is no longer shown
        // still counts as a change.
        return disaggCombo.isModified() || minTempGrid.isModified() || maxTempGrid.isModified() || timeOfMaxMethodCombo.isModified()
                || timeOfMaxField.isModified() || timeOfMaxPatternCombo.isModified() || shiftMethodCombo.isModified()
                || shiftSpinner.isModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save() {
        // Every control is saved whether or not its row is visible, except the two time-of-max
        // inputs. For those, the fixed and pattern save methods each act only when their own
        // method is selected.
        saveDisaggregation();
        saveMinTemperature();
        saveMaxTemperature();

        // The method is saved first. Then at most one of the next two calls writes, depending on
        // which method is selected.
        saveTimeOfMaxMethod();
        saveFixedTimeOfMax();
        savePatternTimeOfMax();

        saveShift();
    }

    private void saveDisaggregation() {
        final DisaggregationMethod method = disaggCombo.getSelectedMethod();
        model.setDisaggregationMethod(method);
    }

    private void saveMinTemperature() {
        final String item = minTempGrid.getSelectedName();
        // A null selection is stored as an empty grid name.
        model.setMinTemperatureGridName(item == null ? "" : item);
    }

    private void saveMaxTemperature() {
        final String item = maxTempGrid.getSelectedName();
        model.setMaxTemperatureGridName(item == null ? "" : item);
    }

    private void saveTimeOfMaxMethod() {
        final TimeOfMaxTempMethod method = timeOfMaxMethodCombo.getSelectedMethod();
        model.setTimeOfMaxMethod(method);
    }

    private void saveFixedTimeOfMax() {
        if (timeOfMaxMethodCombo.getSelectedMethod() != TimeOfMaxTempMethod.FIXED_VALUE) {
            return;
        }

        final String instant = timeOfMaxField.getText();
        // The raw field text is handed to the model unchanged.
        model.setTimeOfMaxParam(instant);
        // Clear out superfluous information
        model.setTimeOfMaxPattern("");
    }

    private void savePatternTimeOfMax() {
        if (timeOfMaxMethodCombo.getSelectedMethod() != TimeOfMaxTempMethod.ANNUAL_PATTERN) {
            return;
        }

        final String name = timeOfMaxPatternCombo.getSelectedName();
        // Clear out superfluous information
        model.setTimeOfMaxParam("");
        // The name is passed on as returned, without the null-to-empty mapping that the grid saves
        // use.
        model.setTimeOfMaxPattern(name);
    }

    private void saveShift() {
        // A new TimeShiftMethod is built from the selected type on each save. The spinner value
        // times 60 is stored even when the spinner row is hidden, so 3 is written as 180.
        final TimeShiftMethod method = TimeShiftMethod.create(shiftMethodCombo.getSelectedType());
        method.setTimeShift(shiftSpinner.getIntValue() * 60);
        model.setDisaggregationSettings(method);
    }

    /**
     * Alert listeners that the spine of the model has changed.
     */
    @Override
    void fireRefresh() {
        // With both values null, PropertyChangeSupport does not suppress the event, so each call
        // reaches every registered listener.
        changeSupport.firePropertyChange("Refresh", null, null); //$NON-NLS-1$
    }

    @Override
    public void addListener(final PropertyChangeListener listener) {
        // Listeners registered here receive the Refresh events fired by the disaggregation,
        // time-of-max method and shift type combos.
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
