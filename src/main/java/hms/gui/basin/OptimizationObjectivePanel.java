/*
 * Edits the objective of an optimization trial in a Swing form: goal, location, time series,
 * statistic, transform and, for a Min goal, a start and end date and time. Each combo's choices
 * depend on the ones above it. The goal feeds location, goal and location feed the time series
 * list, and goal, series, location and the trial's search type feed the statistic list;
 * actionPerformed replays that chain when an upper choice changes. Values are read from the
 * TrialProject and its Objective on build and reload, and are written back only in apply, which
 * detaches the trial and objective listeners while it writes and re-creates them afterwards. Most
 * populate and select methods take an immediate flag: true changes the controls now, and false
 * defers the work to the Swing event thread through invokeLater.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveStatistic;
import hms.model.transform.SimulationModel;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * A panel for editing optimization objective parameters.
 */
public class OptimizationObjectivePanel extends BasePanel implements ActionListener {

    /**
     * Source of basin proxies for the location, series and statistic lookups, and of the
     * optimization manager whose savePermitted result gates editing. Set to null by dispose.
     */
    protected Project project;
    /**
     * The trial whose goal, location, time series type and statistic fill the form and are written
     * by apply; its Objective supplies the transform and the time window. Set to null by dispose,
     * so deferred work that touches it must check the disposed flag first.
     */
    protected TrialProject trial;
    /**
     * Shows the trial name in bold beside the static Trial label. The name is read once in
     * initComponents, and no method in this class sets it again.
     */
    protected JLabel trialNameLabel;
    /**
     * Each FormLabel here is added to the panel immediately before the control that follows it, so
     * labels and controls alternate in the component list and in the two layout columns.
     */
    protected FormLabel goalLabel;
    protected ComboBox<String> goalCombo;
    protected FormLabel locationLabel;
    protected ComboBox<String> locationCombo;
    protected FormLabel timeSeriesLabel;
    protected ComboBox<String> timeSeriesCombo;
    protected FormLabel statisticLabel;
    protected ComboBox<String> statisticCombo;
    /**
     * The four date and time pairs are always created but are only in the panel while the goal is
     * Min. Because they exist whatever the goal, apply, needsSave and updateEnabledState can read
     * them without null checks.
     */
    protected FormLabel startDateLabel;
    protected ValueField startDateField;
    protected FormLabel startTimeLabel;
    protected ValueField startTimeField;
    protected FormLabel endDateLabel;
    protected ValueField endDateField;
    protected FormLabel endTimeLabel;
    protected ValueField endTimeField;
    /**
     * Transform choices are a fixed list of three and do not depend on goal, location or series,
     * so no other combo's change rebuilds them.
     */
    protected FormLabel transformLabel;
    protected ComboBox<String> transformCombo;
    /**
     * Listener built over the trial with this panel. It is created in the constructor and again at
     * the end of apply, and it is disposed in apply and in dispose.
     */
    private TrialListener trialListener;
    /**
     * Listener over the trial's current Objective. It is null whenever the trial has none.
     * reloadModelInfo and apply replace it so that it follows the Objective instance the trial
     * returns at that time.
     */
    private ObjectiveListener modelListener;

    /**
     * Constructor
     *
     * @param project The project.
     * @param trial   The trial to edit.
     */
    public OptimizationObjectivePanel(Project project, TrialProject trial) {
        this.project = project;
        this.trial = trial;
        // The trial listener is created whether or not the trial has an objective.
        this.trialListener = new TrialListener(this, this.trial, this);

        Objective objective = this.trial.getObjective();
        // A trial without an objective gets no objective listener. modelListener then stays null,
        // and dispose, apply and reloadModelInfo all check for that before use.
        if (objective != null) {
            this.modelListener = new ObjectiveListener(this, objective, this);
        }

        // Components are built last, after project and trial are set, because every populate and
        // select step reads one or both of them.
        initComponents();
    }

    /**
     * Determine whether changes have been made to this panel.
     *
     * @param type The node type to check for modifications.
     * @return True if modifications for this node exist, false otherwise.
     */
    @Override
    public boolean needsSave(NodeType type) {
        // Only the TRIAL_OBJECTIVE node type is tracked here. Any other type answers false even
        // when the controls hold edits.
        if (type.equals(NodeType.TRIAL_OBJECTIVE)) {
            // True as soon as any of the nine editors reports a change. The select methods record
            // each loaded value through setOriginalValue alongside the selection, so this check
            // measures edits against what was last loaded.
            return (goalCombo.isModified() ||
                    locationCombo.isModified() ||
                    timeSeriesCombo.isModified() ||
                    statisticCombo.isModified() ||
                    startDateField.isModified() ||
                    startTimeField.isModified() ||
                    endDateField.isModified() ||
                    endTimeField.isModified() ||
                    transformCombo.isModified());
        }

        return false;
    }

    /**
     * Dispose this object.
     */
    @Override
    public void dispose() {
        // Both listeners are disposed and cleared before the model references are dropped. The
        // null checks let a second call pass without touching an already disposed listener.
        if (trialListener != null) {
            trialListener.dispose();
            trialListener = null;
        }

        if (modelListener != null) {
            modelListener.dispose();
            modelListener = null;
        }

        project = null;
        trial = null;
        // Deferred tasks posted by the select methods test this flag and return early, because
        // trial is null from this point on.
        disposed = true;
    }

    /**
     * Reloads the objective from the trial and re-establishes the objective
     * listener.
     */
    protected void reloadModelInfo() {
        // Unhook the listener, if any.
        if (modelListener != null) {
            // The old listener is removed first so that an objective the trial no longer returns
            // stops being watched by this panel.
            modelListener.dispose();
            modelListener = null;
        }

        // The objective is fetched afresh because the trial may now return a different instance.
        // If it returns null, no listener is attached and modelListener stays null.
        Objective objective = trial.getObjective();
        if (objective != null) {
            // Listen for objective changes.
            modelListener = new ObjectiveListener(this, objective, this);
        }
    }

    /**
     * Initialize GUI components.
     */
    public void initComponents() {
        Font oldFont = getFont();
        // A bold copy of the panel's current font, with the same face and size, is shared by the
        // static Trial label and the trial-name label.
        Font boldFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());

        // Create the Trial static label.
        JLabel lblTrial = new JLabel(Messages.getMessage("OptimizationTrial_Name_L"));
        lblTrial.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblTrial.setFont(boldFont);
        lblTrial.setToolTipText(Messages.getMessage("OptimizationTrial_Name_TT"));

        // Create the label for the trial name.
        trialNameLabel = new JLabel(trial.getName());
        trialNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        trialNameLabel.setFont(boldFont);

        // Create the Goal row
        goalLabel = new FormLabel(Messages.getMessage("OptimizationObjective_Goal_L"), false);
        goalLabel.setToolTipText(Messages.getMessage("OptimizationObjective_Goal_TT"));
        goalCombo = new ComboBox<>(DataFormats.DATE_FORMAT.getFormatter());
        // The goal combo is filled and selected first because the location, time series and
        // statistic lists built next all read its selection.
        populateGoalChoices();
        selectGoal(true);

        // Listen for goal changes.
        goalCombo.setActionCommand("goal");
        // The listener is attached only after the initial selection, so building the form does not
        // run the cascade in actionPerformed.
        goalCombo.addActionListener(this);

        // Create the Location row.
        locationLabel = new FormLabel(Messages.getMessage("OptimizationObjective_Location_L"), false);
        locationLabel.setToolTipText(Messages.getMessage("OptimizationObjective_Location_TT"));
        locationCombo = new ComboBox<>(DataFormats.DATE_FORMAT.getFormatter());
        // Location choices depend on the goal just selected: for Min only elements with data or
        // precipitation, for Max every element in the basin.
        populateLocationChoices();
        // selectLocation must follow the populate call, because setting a new model discards any
        // previous selection.
        selectLocation(true);

        // Listen for location changes.
        locationCombo.setActionCommand("location");
        locationCombo.addActionListener(this);

        // Create the Time Series row.
        timeSeriesLabel = new FormLabel(Messages.getMessage("OptimizationObjective_TimeSeries_L"), false);
        timeSeriesLabel.setToolTipText(Messages.getMessage("OptimizationObjective_TimeSeries_TT"));
        timeSeriesCombo = new ComboBox<>(DataFormats.DATE_FORMAT.getFormatter());
        // Needs both the goal and the location selection in place, since it looks up the selected
        // location in the basin to decide the extra series.
        populateTimeSeriesChoices(true);
        selectTimeSeries(true);

        // Listen for time series changes.
        timeSeriesCombo.setActionCommand("timeseries");
        timeSeriesCombo.addActionListener(this);

        // Create the Statistic row.
        statisticLabel = new FormLabel(Messages.getMessage("OptimizationObjective_Statistic_L"), false);
        statisticLabel.setToolTipText(Messages.getMessage("OptimizationObjective_Statistic_TT"));
        statisticCombo = new ComboBox<>(DataFormats.DATE_FORMAT.getFormatter());
        // The statistic list reads goal, series and location, so it is built after all three are
        // selected. It gets no action listener; needsSave and apply read it.
        populateStatisticChoices(true);
        selectStatistic(true);

        // Create the Transform row.
        Objective objective = trial.getObjective();
        transformLabel = new FormLabel(Messages.getMessage("OptimizationObjective_Transform_L"), false);
        transformLabel.setToolTipText(Messages.getMessage("OptimizationObjective_Transform_TT"));
        transformCombo = new ComboBox<>(DataFormats.DATE_FORMAT.getFormatter());
        populateTransformChoices(true);
        // selectTransform reads the objective again itself. With no objective it leaves the combo
        // at whatever the new model selected by default.
        selectTransform(true);

        // Create the Start Date fields. Use the objective, default to the Trial.
        HecTime start = new HecTime();
        if (objective != null) {
            start.set(objective.getStartTime());
        }
        if (!start.isDefined()) {
            start.set(trial.getStartTime());
        }
        // Date and time are formatted separately so that each goes into its own field.
        String sdt = DataUtil.formatDate(start);
        String stt = DataUtil.formatTime(start);

        startDateLabel = new FormLabel(Messages.getMessage("OptimizationObjective_StartDate_L"), true);
        startDateLabel.setToolTipText(Messages.getMessage("OptimizationObjective_StartDate_TT"));
        // A field gets text only if the time is defined and the formatted text is non-empty;
        // otherwise it starts blank. The same rule is repeated for the time field and for both end
        // fields.
        if (start.isDefined() && (sdt != null) && (sdt.length() > 0)) {
            startDateField = new ValueField(sdt, DataFormats.DATE_TEXT_FILTER.getFormatter());
        }
        else {
            startDateField = new ValueField("", DataFormats.DATE_TEXT_FILTER.getFormatter());
        }

        startTimeLabel = new FormLabel(Messages.getMessage("OptimizationObjective_StartTime_L"), true);
        startTimeLabel.setToolTipText(Messages.getMessage("OptimizationObjective_StartTime_TT"));
        if (start.isDefined() && (stt != null) && (stt.length() > 0)) {
            startTimeField = new ValueField(stt, DataFormats.DATE_TEXT_FILTER.getFormatter());
        }
        else {
            startTimeField = new ValueField("", DataFormats.DATE_TEXT_FILTER.getFormatter());
        }

        // Create the End Date fields. Use the objective, default to the Trial.
        HecTime end = new HecTime();
        if (objective != null) {
            end.set(objective.getEndTime());
        }
        if (!end.isDefined()) {
            end.set(trial.getEndTime());
        }
        String edt = DataUtil.formatDate(end);
        String ett = DataUtil.formatTime(end);

        endDateLabel = new FormLabel(Messages.getMessage("OptimizationObjective_EndDate_L"), true);
        endDateLabel.setToolTipText(Messages.getMessage("OptimizationObjective_EndDate_TT"));
        if (end.isDefined() && (edt != null) && (edt.length() > 0)) {
            endDateField = new ValueField(edt, DataFormats.DATE_TEXT_FILTER.getFormatter());
        }
        else {
            endDateField = new ValueField("", DataFormats.DATE_TEXT_FILTER.getFormatter());
        }

        endTimeLabel = new FormLabel(Messages.getMessage("OptimizationObjective_EndTime_L"), true);
        endTimeLabel.setToolTipText(Messages.getMessage("OptimizationObjective_EndTime_TT"));
        if (end.isDefined() && (ett != null) && (ett.length() > 0)) {
            endTimeField = new ValueField(ett, DataFormats.DATE_TEXT_FILTER.getFormatter());
        }
        else {
            endTimeField = new ValueField("", DataFormats.DATE_TEXT_FILTER.getFormatter());
        }

        // Create GUI layout.
        TableLayout layout = new TableLayout(10, 2);
        // The first two rows, trial name and goal, get row weights 0.75 and 0.5.
        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.5);
        layout.setColumnAnchor(0, TableLayout.LABEL_CONSTRAINT);
        layout.setColumnAnchor(1, TableLayout.FIELD_CONSTRAINT);
        layout.setRowAnchor(0, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(1, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(2, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(3, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(4, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(5, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(6, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(7, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(8, TableLayout.DEFAULT_CONSTRAINT);
        layout.setRowAnchor(9, TableLayout.DEFAULT_CONSTRAINT);
        layout.setInsets(12, 4, 4, 4);
        layout.setColumnCount(2);
        layout.setInsets(4);
        layout.setCellAnchor(0, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(1, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(2, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(3, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(4, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(5, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(6, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(7, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(8, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellAnchor(9, 0, TableLayout.CELL_CONSTRAINT);
        layout.setCellFill(0, 0, TableLayout.CELL_CONSTRAINT);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        setLayout(layout);

        // Add components.
        add(lblTrial);
        add(trialNameLabel);
        add(goalLabel);
        add(goalCombo);
        add(locationLabel);
        add(locationCombo);
        add(timeSeriesLabel);
        add(timeSeriesCombo);
        add(statisticLabel);
        add(statisticCombo);
        add(transformLabel);
        add(transformCombo);
        // Both run immediately because the panel is being built on the calling thread. The date
        // rows are added for a Min goal and then the enabled state is set.
        updateTimeRows(true);
        updateEnabledState(true);
    }

    /**
     * Update the time-related rows, based on the value of the goal choice.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void updateTimeRows(boolean immediate) {
        if (immediate) {
            // Always remove the old components.
            while (getComponentCount() > 12) {
                remove(12);
            }

            // Is the goal "Min"?
            String value = (String) goalCombo.getSelectedItem();
            // Only a Min goal shows the time window. With Max the date rows stay removed; apply
            // writes the window only for error statistics.
            if (value.compareTo(Messages.getMessage("OptimizationObjective_Goal_Min")) == 0) {
                // Add the time rows back.
                add(startDateLabel);
                // Re-added in start date, start time, end date, end time order, label before field
                // each time, filling the four layout rows after the fixed six.
                add(startDateField);
                add(startTimeLabel);
                add(startTimeField);
                add(endDateLabel);
                add(endDateField);
                add(endTimeLabel);
                add(endTimeField);
            }

            // invalidate and validate redo the layout after the component list changed, and
            // repaint clears the removed rows from the screen.
            invalidate();
            validate();
            repaint();
        } else {
            // The deferred path hands the work to a ClearTimeRowsTask run on the event thread.
            SwingUtilities.invokeLater(new ClearTimeRowsTask(this));
        }
    }

    /**
     * Update the enabled state of the components in this panel.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void updateEnabledState(boolean immediate) {
        if (immediate) {
            // When the optimization manager does not permit saving, every editor is disabled,
            // whatever the search type or list contents.
            if (project.getOptimizationManager().savePermitted()) {
                // A MARKOV search keeps the goal fixed at Min (its lists rebuilt for it), so the goal
                // combo is disabled even while the other controls stay editable.
                if (trial.getSearchType().equals(SearchType.MARKOV)) {
                    // This selection can differ from the trial's stored goal until apply runs;
                    // apply saves any non-Max label as MINIMIZE.
                    goalCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Goal_Min"));
                    goalCombo.setEnabled(false);
                }
                else {
                    goalCombo.setEnabled(true);
                }
                // An empty location list leaves the combo disabled. This happens, for example,
                // when the trial has no basin name or no element qualifies for the current goal.
                if (locationCombo.getModel().getSize() > 0) {
                    locationCombo.setEnabled(true);
                }
                else {
                    locationCombo.setEnabled(false);
                }
                // The other editors are enabled unconditionally when saving is permitted, even if
                // their lists are empty.
                timeSeriesCombo.setEnabled(true);
                statisticCombo.setEnabled(true);
                transformCombo.setEnabled(true);
                startDateField.setEnabled(true);
                startTimeField.setEnabled(true);
                endDateField.setEnabled(true);
                endTimeField.setEnabled(true);
            }
            else {
                goalCombo.setEnabled(false);
                locationCombo.setEnabled(false);
                timeSeriesCombo.setEnabled(false);
                statisticCombo.setEnabled(false);
                transformCombo.setEnabled(false);
                startDateField.setEnabled(false);
                startTimeField.setEnabled(false);
                endDateField.setEnabled(false);
                endTimeField.setEnabled(false);
            }
        } else {
            // Permission and search type are read now, on the calling thread, and passed to the
            // task. The later update uses these snapshots rather than values read when it runs.
            final boolean savePermitted = project.getOptimizationManager().savePermitted();
            final SearchType searchType = trial.getSearchType();
            SwingUtilities.invokeLater(new EnableStateTask(this, savePermitted, searchType));
        }
    }

    /**
     * Populate the Goal combo box. These are immediate actions.
     */
    private void populateGoalChoices() {
        // Fixed two-entry list, Min first. The labels come from Messages and are compared as
        // strings throughout the class, so every comparison depends on these same message keys.
        Vector<String> values = new Vector<>();
        values.add(Messages.getMessage("OptimizationObjective_Goal_Min"));
        values.add(Messages.getMessage("OptimizationObjective_Goal_Max"));
        goalCombo.setModel(new DefaultComboBoxModel<>(values));
    }

    /**
     * Perform the default selection of the Goal combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void selectGoal(boolean immediate) {
        if (immediate) {
            // Only GoalType.MAXIMIZE selects Max. Null, MINIMIZE and any other value all select
            // Min, and the choice is also recorded as the original value.
            GoalType type = trial.getGoalType();

            if (type == null) {
                goalCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Goal_Min"));
                goalCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Goal_Min"));
            } else if (type.equals(GoalType.MAXIMIZE)) {
                goalCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Goal_Max"));
                goalCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Goal_Max"));
            } else if (type.equals(GoalType.MINIMIZE)) {
                goalCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Goal_Min"));
                goalCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Goal_Min"));
            } else {
                // The default.
                goalCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Goal_Min"));
                goalCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Goal_Min"));
            }
        } else {
            // The goal type is read now and handed to a GoalSelectionTask for the event thread.
            final GoalType type = trial.getGoalType();
            SwingUtilities.invokeLater(new GoalSelectionTask(this, type));
        }
    }

    /**
     * Populate the Location combo box based on the selected goal. These are
     * immediate actions.
     */
    private void populateLocationChoices() {
        Vector<String> values = new Vector<>();
        // With a null or empty basin name no basin is opened, and the combo gets an empty model.
        String basinName = trial.getBasinName();

        if ((basinName != null) && (basinName.length() > 0)) {
            BasinModel3 basinProxy = project.getBasinProxy(basinName);

            try {
                // The model is acquired inside try so that release in finally runs even if listing
                // the elements throws.
                BasinModel2 basinModel = basinProxy.acquireModel();

                // A "Min" goal lists only elements with an available series and
                // subbasins with precipitation; otherwise all elements are listed.
                String value = (String) goalCombo.getSelectedItem();

                if (value.compareTo(Messages.getMessage("OptimizationObjective_Goal_Min")) == 0) {
                    for (BasinElement2 current : basinModel.listElements(ElementType.UNSPECIFIED)) {
                        // An element with an available series is listed. Subbasins get a second
                        // chance below.
                        if (current.isSeriesAvailable()) {
                            values.add(current.getName());
                        }

                        if (ElementType.SUBBASIN.equals(current.getElementType())) {
                            Subbasin subbasin = (Subbasin) current;
                            // A subbasin with precipitation enabled is listed even without an
                            // available series. The contains check keeps a subbasin that passed
                            // both tests from appearing twice.
                            if ((subbasin.isPrecipitationEnabled()) && (!values.contains(subbasin.getName()))) {
                                values.add(subbasin.getName());
                            }
                        }
                    }
                } else {
                    for (BasinElement2 element : basinModel.listElements(ElementType.UNSPECIFIED)) {
                        // For Max every element is listed, in the order listElements returns them.
                        // This list is not sorted.
                        values.add(element.getName());
                    }
                }
            } finally {
                basinProxy.release();
            }
        }

        // Replaces the old model, so the previous selection is lost and selectLocation must run
        // afterwards.
        locationCombo.setModel(new DefaultComboBoxModel<>(values));
    }

    /**
     * Perform the default selection of the Location combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void selectLocation(boolean immediate) {
        if (immediate) {
            String locationName = trial.getLocationName();

            // A stored non-empty location name is selected as is. Otherwise the first list entry
            // is used when the list is not empty.
            if ((locationName != null) && (locationName.length() > 0)) {
                locationCombo.setSelectedItem(locationName);
                locationCombo.setOriginalValue(locationName);
            } else if (locationCombo.getModel().getSize() > 0) {
                @SuppressWarnings("unchecked")
                DefaultComboBoxModel<Object> locationModel = (DefaultComboBoxModel) locationCombo.getModel();
                locationCombo.setSelectedItem(locationModel.getElementAt(0));
                locationCombo.setOriginalValue(locationModel.getElementAt(0));
            }

            // Second pass: if nothing ended up selected after the first pass, the first entry is
            // used. An empty list leaves the selection null, which apply stores as an empty name.
            if ((locationCombo.getSelectedItem() == null) && (locationCombo.getModel().getSize() > 0)) {
                @SuppressWarnings("unchecked")
                DefaultComboBoxModel<Object> locationModel = (DefaultComboBoxModel) locationCombo.getModel();
                locationCombo.setSelectedItem(locationModel.getElementAt(0));
                locationCombo.setOriginalValue(locationModel.getElementAt(0));
            }
        } else {
            final String locationName = trial.getLocationName();
            // The location name is captured now. The selection itself runs later and is skipped if
            // the panel has been disposed by then.
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }

                if ((locationName != null) && (locationName.length() > 0)) {
                    locationCombo.setSelectedItem(locationName);
                    locationCombo.setOriginalValue(locationName);
                } else if (locationCombo.getModel().getSize() > 0) {
                    @SuppressWarnings("unchecked")
                    DefaultComboBoxModel<Object> locationModel = (DefaultComboBoxModel) locationCombo.getModel();
                    locationCombo.setSelectedItem(locationModel.getElementAt(0));
                    locationCombo.setOriginalValue(locationModel.getElementAt(0));
                }

                if ((locationCombo.getSelectedItem() == null) && (locationCombo.getModel().getSize() > 0)) {
                    @SuppressWarnings("unchecked")
                    DefaultComboBoxModel<Object> locationModel = (DefaultComboBoxModel) locationCombo.getModel();
                    locationCombo.setSelectedItem(locationModel.getElementAt(0));
                    locationCombo.setOriginalValue(locationModel.getElementAt(0));
                }
            });
        }
    }

    /**
     * Populate the Time Series combo box based on the model components and the
     * selected goal.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    private void populateTimeSeriesChoices(boolean immediate) {
        if (immediate) {
            Vector<String> values = new Vector<>();

            String value = (String) goalCombo.getSelectedItem();

            // Max goal: discharge is always offered. A reservoir location whose route element has
            // pool elevation adds pool elevation, and a subbasin location adds precipitation.
            if (value.compareTo(Messages.getMessage("OptimizationObjective_Goal_Max")) == 0) {
                values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));

                String basinName = trial.getBasinName();
                String loc = (String) locationCombo.getSelectedItem();

                // Without both a basin name and a location, only discharge is offered.
                if ((basinName != null) && (basinName.length() > 0) && (loc != null) && (loc.length() > 0)) {
                    BasinModel3 basinProxy = project.getBasinProxy(basinName);

                    try {
                        BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                        if (element.getElementType().equals(ElementType.RESERVOIR)) {
                            Reservoir reservoir = (Reservoir) element;
                            if (reservoir.getRouteElement().hasPoolElevation()) {
                                values.add(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
                            }
                        } else if (element.getElementType().equals(ElementType.SUBBASIN)) {
                            Subbasin subbasin = (Subbasin) element;
                            values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
                        }
                    } finally {
                        // Released in finally whether or not the element lookup and type checks
                        // succeed.
                        basinProxy.release();
                    }
                }
            } else {
                // Min goal: discharge is always offered. A subbasin whose snow method is neither
                // NONE nor UNDEFINED adds snow water equivalent.
                values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));

                String basinName = trial.getBasinName();
                String loc = (String) locationCombo.getSelectedItem();

                if ((basinName != null) && (!basinName.isEmpty()) && (loc != null) && (!loc.isEmpty())) {
                    BasinModel3 basinProxy = project.getBasinProxy(basinName);

                    try {
                        BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                        if (ElementType.SUBBASIN.equals(element.getElementType())) {
                            Subbasin subbasin = (Subbasin) element;
                            SnowMethod method = subbasin.getSnowMethod();
                            if ((!method.equals(SnowMethod.NONE)) && (!method.equals(SnowMethod.UNDEFINED))) {
                                values.add(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
                            }
                        }
                    } finally {
                        basinProxy.release();
                    }
                }
            }

            // Sorted with the shared DataUtil order, so the list order is not the order of the
            // adds above.
            Collections.sort(values, DataUtil.getSortOrder());
            timeSeriesCombo.setModel(new DefaultComboBoxModel<>(values));
        } else {
            // Unlike the deferred populateStatisticChoices, this deferred version reads the goal,
            // location and basin name when it runs, not when it is scheduled.
            SwingUtilities.invokeLater(() -> {
                Vector<String> values = new Vector<>();

                String value = (String) goalCombo.getSelectedItem();

                if (value.compareTo(Messages.getMessage("OptimizationObjective_Goal_Max")) == 0) {
                    values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));

                    String basinName = trial.getBasinName();
                    String loc = (String) locationCombo.getSelectedItem();

                    if ((basinName != null) && (basinName.length() > 0) && (loc != null) && (loc.length() > 0)) {
                        BasinModel3 basinProxy = project.getBasinProxy(basinName);

                        try {
                            BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                            if (element.getElementType().equals(ElementType.RESERVOIR)) {
                                Reservoir reservoir = (Reservoir) element;
                                if (reservoir.getRouteElement().hasPoolElevation()) {
                                    values.add(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
                                }
                            } else if (element.getElementType().equals(ElementType.SUBBASIN)) {
                                Subbasin subbasin = (Subbasin) element;
                                values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
                            }
                        } finally {
                            basinProxy.release();
                        }
                    }
                } else {
                    values.add(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));

                    String basinName = trial.getBasinName();
                    String loc = (String) locationCombo.getSelectedItem();

                    if ((basinName != null) && (!basinName.isEmpty()) && (loc != null) && (!loc.isEmpty())) {
                        BasinModel3 basinProxy = project.getBasinProxy(basinName);

                        try {
                            BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                            if (ElementType.SUBBASIN.equals(element.getElementType())) {
                                Subbasin subbasin = (Subbasin) element;
                                SnowMethod method = subbasin.getSnowMethod();
                                if ((!method.equals(SnowMethod.NONE)) && (!method.equals(SnowMethod.UNDEFINED))) {
                                    values.add(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
                                }
                            }
                        } finally {
                            basinProxy.release();
                        }
                    }
                }

                Collections.sort(values, DataUtil.getSortOrder());
                timeSeriesCombo.setModel(new DefaultComboBoxModel<>(values));
            });
        }
    }

    /**
     * Perform the default selection of the Time Series combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void selectTimeSeries(final boolean immediate) {
        if (immediate) {
            // Maps the trial's stored type to a series label: PEAK_STAGE to pool elevation,
            // PRECIPITATION_TOTAL to precipitation, SWE_ERROR to snow water equivalent, and every
            // other type, including null and UNDEFINED, to discharge.
            ObjectiveType type = trial.getTimeSeriesType();

            if ((type == null) || (type.equals(ObjectiveType.UNDEFINED))) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
            } else if (type.equals(ObjectiveType.PEAK_STAGE)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
            } else if (type.equals(ObjectiveType.FLOW_VOLUME)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
            } else if (type.equals(ObjectiveType.PEAK_FLOW)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
            } else if (type.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
            } else if (type.equals(ObjectiveType.FLOW_ERROR)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
            } else if (type.equals(ObjectiveType.SWE_ERROR)) {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
            } else {
                timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
            }
        } else {
            // The type is captured when scheduled. The selection runs later and is skipped once
            // the panel is disposed.
            final ObjectiveType type = trial.getTimeSeriesType();

            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }

                if ((type == null) || (type.equals(ObjectiveType.UNDEFINED))) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                } else if (type.equals(ObjectiveType.PEAK_STAGE)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev"));
                } else if (type.equals(ObjectiveType.FLOW_VOLUME)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                } else if (type.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation"));
                } else if (type.equals(ObjectiveType.PEAK_FLOW)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                } else if (type.equals(ObjectiveType.FLOW_ERROR)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                } else if (type.equals(ObjectiveType.SWE_ERROR)) {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_SWE"));
                } else {
                    timeSeriesCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                    timeSeriesCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge"));
                }
            });
        }
    }

    /**
     * Populate the Statistic combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    final void populateStatisticChoices(boolean immediate) {
        if (immediate) {
            Vector<String> values = new Vector<>();

            // Both selections must already be set; they decide which branch below builds the list.
            String goal = (String) goalCombo.getSelectedItem();
            String ts = (String) timeSeriesCombo.getSelectedItem();

            // A Max goal lists response statistics. A pool elevation series yields only peak pool,
            // and a precipitation series yields only total precipitation.
            if (goal.compareTo(Messages.getMessage("OptimizationObjective_Goal_Max")) == 0) {
                if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev")) == 0) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
                } else if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation")) == 0) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
                } else {
                    // Any other series, such as discharge.
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));

                    String bn = trial.getBasinName();
                    String loc = (String) locationCombo.getSelectedItem();

                    if ((bn != null) && (bn.length() > 0) && (loc != null) && (loc.length() > 0)) {
                        BasinModel3 basinProxy = project.getBasinProxy(bn);

                        try {
                            BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                            // A location with an available series also offers four goodness-of-fit
                            // statistics: R2, index of agreement, normalized Nash-Sutcliffe and
                            // modified Kling-Gupta.
                            if (element.isSeriesAvailable()) {
                                values.add(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                                values.add(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                                values.add(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                                values.add(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                            }
                        } finally {
                            basinProxy.release();
                        }
                    }
                }
            } else {
                // Error Objectives.
                SearchType searchType = trial.getSearchType();

                if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL)) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                }
                if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.SUM_SQUARED_RESIDUALS)) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                }
                if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR)) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                }
                if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER)) {
                    values.add(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                }

                // The five statistics in this block are offered only for discharge. For example,
                // with the snow water equivalent series selected, at most the four statistics
                // above appear.
                if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge")) == 0) {
                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                    }

                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                    }

                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.MEAN_SQUARED_RESIDUAL)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                    }

                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.RMS_ERROR)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    }

                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                    }
                }
            }

            // The model is replaced after sorting, so selectStatistic must run afterwards to
            // restore a selection.
            Collections.sort(values, DataUtil.getSortOrder());
            statisticCombo.setModel(new DefaultComboBoxModel<>(values));
        } else {
            // The deferred path snapshots search type, location, goal and series now. Only the
            // basin name is read when the task runs.
            final SearchType searchType = trial.getSearchType();
            final String loc = (String) locationCombo.getSelectedItem();
            final String goal = (String) goalCombo.getSelectedItem();
            final String ts = (String) timeSeriesCombo.getSelectedItem();

            SwingUtilities.invokeLater(() -> {
                Vector<String> values = new Vector<>();

                if (goal.compareTo(Messages.getMessage("OptimizationObjective_Goal_Max")) == 0) {
                    if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_PoolElev")) == 0) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
                    } else if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Precipitation")) == 0) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
                    } else {
                        // Any other series, such as discharge.
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));

                        String bn = trial.getBasinName();

                        if ((bn != null) && (bn.length() > 0) && (loc != null) && (loc.length() > 0)) {
                            BasinModel3 basinProxy = project.getBasinProxy(bn);

                            try {
                                BasinElement2 element = basinProxy.acquireModel().findElementByName(loc);

                                if (element.isSeriesAvailable()) {
                                    values.add(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                                    values.add(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                                    values.add(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                                    values.add(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                                }
                            } finally {
                                basinProxy.release();
                            }
                        }
                    }
                } else {
                    // Error Objectives.
                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                    }
                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.SUM_SQUARED_RESIDUALS)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                    }
                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                    }
                    if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER)) {
                        values.add(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                    }

                    if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge")) == 0) {
                        if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS)) {
                            values.add(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                        }

                        if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW)) {
                            values.add(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                        }

                        if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.MEAN_SQUARED_RESIDUAL)) {
                            values.add(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                        }

                        if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.RMS_ERROR)) {
                            values.add(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                        }

                        if (TrialProject.supportsStatistic(searchType, ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR)) {
                            values.add(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                        }
                    }
                }

                Collections.sort(values, DataUtil.getSortOrder());
                statisticCombo.setModel(new DefaultComboBoxModel<>(values));
            });
        }
    }

    /**
     * Perform the default selection of the Statistic combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void selectStatistic(boolean immediate) {
        if (immediate) {
            // The choice starts from the trial's stored type. Response types map to their single
            // statistic, error types look up the objective's own statistic, and everything else
            // gets RMSE.
            ObjectiveType type = trial.getTimeSeriesType();

            // Select first value based on the type of objective function.
            if ((type == null) || (type.equals(ObjectiveType.UNDEFINED))) {
                String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                statisticCombo.setSelectedItem(value);
                statisticCombo.setOriginalValue(value);
            } else if (type.equals(ObjectiveType.PEAK_STAGE)) {
                statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
                statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
            } else if (type.equals(ObjectiveType.PEAK_FLOW)) {
                statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
                statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
            } else if (type.equals(ObjectiveType.FLOW_VOLUME)) {
                statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));
                statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));
            } else if (type.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
                statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
            } else if (type.equals(ObjectiveType.FLOW_ERROR) || type.equals(ObjectiveType.SWE_ERROR)) {
                // For error types the statistic comes from the objective. Without an objective it
                // stays UNSPECIFIED_OBJECTIVE_FUNCTION, and RMSE is chosen.
                ObjectiveStatistic statistic = ObjectiveStatistic.UNSPECIFIED_OBJECTIVE_FUNCTION;
                Objective objective = trial.getObjective();
                String ts = (String) timeSeriesCombo.getSelectedItem();

                if (objective != null) {
                    statistic = objective.getStatistic();
                }

                if ((statistic == null) || (statistic.equals(ObjectiveStatistic.UNSPECIFIED_OBJECTIVE_FUNCTION))) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                } else if (statistic.equals(ObjectiveStatistic.MAX_ABSOLUTE_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MaxAbs"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MaxAbs"));
                } else if (statistic.equals(ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                } else if (statistic.equals(ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                } else if (statistic.equals(ObjectiveStatistic.VARIANCE_ABSOLUTE_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_VarianceAbs"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_VarianceAbs"));
                } else if (statistic.equals(ObjectiveStatistic.MAX_SQUARED_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MaxSquare"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MaxSquare"));
                } else if (statistic.equals(ObjectiveStatistic.SUM_SQUARED_RESIDUALS)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                } else if (statistic.equals(ObjectiveStatistic.MEAN_SQUARED_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                } else if (statistic.equals(ObjectiveStatistic.VARIANCE_SQUARED_RESIDUAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_VarianceSquare"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_VarianceSquare"));
                } else if (statistic.equals(ObjectiveStatistic.FIRST_LAG_AUTOCORRELATION)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_LagAuto"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_LagAuto"));
                } else if (statistic.equals(ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW) && (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge")) == 0)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                } else if (statistic.equals(ObjectiveStatistic.RMS_ERROR)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                } else if (statistic.equals(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                } else if (statistic.equals(ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                } else if (statistic.equals(ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                } else if (statistic.equals(ObjectiveStatistic.COEFFICIENT_OF_DETERMINATION)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                } else if (statistic.equals(ObjectiveStatistic.INDEX_AGREEMENT)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                } else if (statistic.equals(ObjectiveStatistic.NORMALIZED_NASH_SUTCLIFFE)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                } else if (statistic.equals(ObjectiveStatistic.RELATIVE_INDEX_AGREEMENT)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RelIndexAgree"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RelIndexAgree"));
                } else if (statistic.equals(ObjectiveStatistic.RELATIVE_NASH_SUTCLIFFE)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RelNashSutcliffe"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RelNashSutcliffe"));
                } else if (statistic.equals(ObjectiveStatistic.PERCENT_BIAS)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PercentBias"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PercentBias"));
                } else if (statistic.equals(ObjectiveStatistic.MODIFIED_KLING_GUPTA)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                } else {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                }
            } else {
                String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                statisticCombo.setSelectedItem(value);
                statisticCombo.setOriginalValue(value);
            }

            // If no selection, use the "safe" root mean square error.
            if (statisticCombo.getSelectedIndex() < 0) {
                String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                statisticCombo.setSelectedItem(value);
                statisticCombo.setOriginalValue(value);
            }
        } else {
            // The type is captured when scheduled. The objective and the series selection are read
            // when the task runs, after the disposed check.
            final ObjectiveType type = trial.getTimeSeriesType();

            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }

                // Select first value based on the type of objective function.
                if ((type == null) || (type.equals(ObjectiveType.UNDEFINED))) {
                    String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                    statisticCombo.setSelectedItem(value);
                    statisticCombo.setOriginalValue(value);
                } else if (type.equals(ObjectiveType.PEAK_STAGE)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool"));
                } else if (type.equals(ObjectiveType.PEAK_FLOW)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge"));
                } else if (type.equals(ObjectiveType.FLOW_VOLUME)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume"));
                } else if (type.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                    statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
                    statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal"));
                } else if (type.equals(ObjectiveType.FLOW_ERROR) || type.equals(ObjectiveType.SWE_ERROR)) {
                    ObjectiveStatistic statistic = ObjectiveStatistic.UNSPECIFIED_OBJECTIVE_FUNCTION;
                    Objective objective = trial.getObjective();
                    // Read at run time, so it reflects the series selection present when the task
                    // executes.
                    String ts = (String) timeSeriesCombo.getSelectedItem();

                    if (objective != null) {
                        statistic = objective.getStatistic();
                    }

                    if ((statistic == null) || (statistic.equals(ObjectiveStatistic.UNSPECIFIED_OBJECTIVE_FUNCTION))) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    } else if (statistic.equals(ObjectiveStatistic.MAX_ABSOLUTE_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MaxAbs"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MaxAbs"));
                    } else if (statistic.equals(ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_SumAbs"));
                    } else if (statistic.equals(ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs"));
                    } else if (statistic.equals(ObjectiveStatistic.VARIANCE_ABSOLUTE_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_VarianceAbs"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_VarianceAbs"));
                    } else if (statistic.equals(ObjectiveStatistic.MAX_SQUARED_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MaxSquare"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MaxSquare"));
                    } else if (statistic.equals(ObjectiveStatistic.SUM_SQUARED_RESIDUALS)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_SumSquare"));
                    } else if (statistic.equals(ObjectiveStatistic.MEAN_SQUARED_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare"));
                    } else if (statistic.equals(ObjectiveStatistic.VARIANCE_SQUARED_RESIDUAL)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_VarianceSquare"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_VarianceSquare"));
                    } else if (statistic.equals(ObjectiveStatistic.FIRST_LAG_AUTOCORRELATION)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_LagAuto"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_LagAuto"));
                    } else if (statistic.equals(ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW) && (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_Discharge")) == 0)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak"));
                    } else if (statistic.equals(ObjectiveStatistic.RMS_ERROR)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    } else if (statistic.equals(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE"));
                    } else if (statistic.equals(ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower"));
                    } else if (statistic.equals(ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE"));
                    } else if (statistic.equals(ObjectiveStatistic.COEFFICIENT_OF_DETERMINATION)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_R2"));
                    } else if (statistic.equals(ObjectiveStatistic.INDEX_AGREEMENT)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree"));
                    } else if (statistic.equals(ObjectiveStatistic.NORMALIZED_NASH_SUTCLIFFE)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe"));
                    } else if (statistic.equals(ObjectiveStatistic.RELATIVE_INDEX_AGREEMENT)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RelIndexAgree"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RelIndexAgree"));
                    } else if (statistic.equals(ObjectiveStatistic.RELATIVE_NASH_SUTCLIFFE)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RelNashSutcliffe"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RelNashSutcliffe"));
                    } else if (statistic.equals(ObjectiveStatistic.PERCENT_BIAS)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_PercentBias"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_PercentBias"));
                    } else if (statistic.equals(ObjectiveStatistic.MODIFIED_KLING_GUPTA)) {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta"));
                    } else {
                        statisticCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                        statisticCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Statistic_RMSE"));
                    }
                } else {
                    String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                    statisticCombo.setSelectedItem(value);
                    statisticCombo.setOriginalValue(value);
                }

                // If no selection, use the "safe" root mean square error.
                if (statisticCombo.getSelectedIndex() < 0) {
                    String value = Messages.getMessage("OptimizationObjective_Statistic_RMSE");
                    statisticCombo.setSelectedItem(value);
                    statisticCombo.setOriginalValue(value);
                }
            });
        }
    }

    /**
     * Populate the Transform combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    private void populateTransformChoices(boolean immediate) {
        if (immediate) {
            // Fixed three-entry list, not sorted, so None stays first in the list.
            Vector<String> values = new Vector<>();
            values.add(Messages.getMessage("OptimizationObjective_Transform_None"));
            values.add(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
            values.add(Messages.getMessage("OptimizationObjective_Transform_Log10"));
            transformCombo.setModel(new DefaultComboBoxModel<>(values));
        } else {
            SwingUtilities.invokeLater(() -> {
                Vector<String> values = new Vector<>();
                values.add(Messages.getMessage("OptimizationObjective_Transform_None"));
                values.add(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
                values.add(Messages.getMessage("OptimizationObjective_Transform_Log10"));
                transformCombo.setModel(new DefaultComboBoxModel<>(values));
            });
        }
    }

    /**
     * Perform the default selection of the Transform combo box.
     *
     * @param immediate True to make the update immediately, false to invoke
     *                  later.
     */
    protected void selectTransform(final boolean immediate) {
        if (immediate) {
            try {
                // Chained call: a trial without an objective throws a NullPointerException here.
                // The catch below absorbs it and leaves the combo's current selection and original
                // value untouched.
                SimulationModel type = trial.getObjective().getDataTransformation();

                // Only BOX_COX and LOG_10 select their own labels. Null and any other model select
                // None.
                if (type == null) {
                    transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_None"));
                    transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_None"));
                } else if (type.equals(SimulationModel.BOX_COX)) {
                    transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
                    transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
                } else if (type.equals(SimulationModel.LOG_10)) {
                    transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_Log10"));
                    transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_Log10"));
                } else {
                    transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_None"));
                    transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_None"));
                }
            } catch (NullPointerException npe) {
                // Swallow it. The trial has no objective.
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                // Skipped after dispose, since trial is then null and the call chain below would
                // throw before reaching the combo.
                if (disposed) {
                    return;
                }

                try {
                    SimulationModel type = trial.getObjective().getDataTransformation();

                    if (type == null) {
                        transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_None"));
                        transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_None"));
                    } else if (type.equals(SimulationModel.BOX_COX)) {
                        transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
                        transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_BoxCox"));
                    } else if (type.equals(SimulationModel.LOG_10)) {
                        transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_Log10"));
                        transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_Log10"));
                    } else {
                        transformCombo.setSelectedItem(Messages.getMessage("OptimizationObjective_Transform_None"));
                        transformCombo.setOriginalValue(Messages.getMessage("OptimizationObjective_Transform_None"));
                    }
                } catch (NullPointerException npe) {
                    // Swallow it. The trial has no objective.
                }
            });
        }
    }

    /**
     * Schedule an update of the date fields with the given values.
     *
     * @param sdt First value passed to the update.
     * @param edt Second value passed to the update.
     */
    public void updateDateFields(final String sdt, final String edt) {
        // Always deferred. The two strings go unchanged to a DateFieldsTask on the event thread.
        SwingUtilities.invokeLater(new DateFieldsTask(this, sdt, edt));
    }

    /**
     * Apply any changes made in this panel.
     *
     * @return True if the apply was successful, otherwise false.
     */
    @Override
    public boolean apply() {
        // Unhook the optimization trial listener while changes are applied.
        if (trialListener != null) {
            // Both listeners are removed before any setter runs and are rebuilt only after the
            // last one, so none of the writes below happen while they are attached.
            trialListener.dispose();
            trialListener = null;
        }

        // Unhook the objective listener.
        if (modelListener != null) {
            modelListener.dispose();
            modelListener = null;
        }

        // Set Goal.
        String value = (String) goalCombo.getSelectedItem();

        // Any label other than Max is saved as MINIMIZE, including the Min that a MARKOV search
        // forces.
        if (value.compareTo(Messages.getMessage("OptimizationObjective_Goal_Max")) == 0) {
            trial.setGoalType(GoalType.MAXIMIZE);
        } else {
            trial.setGoalType(GoalType.MINIMIZE);
        }

        // Set Location.
        if ((locationCombo.getModel().getSize()) > 0) {
            value = (String) locationCombo.getSelectedItem();

            if (value == null) {
                trial.setLocationName("");
            } else {
                trial.setLocationName(value);
            }
        } else {
            trial.setLocationName("");
        }

        // Find the time series type and objective function type.
        value = (String) statisticCombo.getSelectedItem();

        // Each of the four response statistics fixes both the series type and the statistic, with
        // RESPONSE_OBJECTIVE_FUNCTION as the statistic. In this branch the transform and the time
        // window are not written.
        if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakPool")) == 0) {
            trial.setTimeSeriesType(ObjectiveType.PEAK_STAGE);
            trial.setStatistic(ObjectiveStatistic.RESPONSE_OBJECTIVE_FUNCTION);
        } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_Max_Volume")) == 0) {
            trial.setTimeSeriesType(ObjectiveType.FLOW_VOLUME);
            trial.setStatistic(ObjectiveStatistic.RESPONSE_OBJECTIVE_FUNCTION);
        } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_Max_PeakDischarge")) == 0) {
            trial.setTimeSeriesType(ObjectiveType.PEAK_FLOW);
            trial.setStatistic(ObjectiveStatistic.RESPONSE_OBJECTIVE_FUNCTION);
        } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_Max_PrecipitationTotal")) == 0) {
            trial.setTimeSeriesType(ObjectiveType.PRECIPITATION_TOTAL);
            trial.setStatistic(ObjectiveStatistic.RESPONSE_OBJECTIVE_FUNCTION);
        } else {
            // Find the time series type.
            String ts = (String) timeSeriesCombo.getSelectedItem();

            // Every non-response statistic is saved against SWE_ERROR when the snow water
            // equivalent series is selected, and against FLOW_ERROR otherwise. For example, Max
            // with discharge and R2 stores FLOW_ERROR with COEFFICIENT_OF_DETERMINATION.
            if (ts.compareTo(Messages.getMessage("OptimizationObjective_TimeSeries_SWE")) == 0) {
                trial.setTimeSeriesType(ObjectiveType.SWE_ERROR);
            } else {
                trial.setTimeSeriesType(ObjectiveType.FLOW_ERROR);
            }

            // Find the objective function type.
            if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_R2")) == 0) {
                // Labels map one to one to ObjectiveStatistic values. A label that matches none of
                // these branches leaves the trial's statistic as it was.
                trial.setStatistic(ObjectiveStatistic.COEFFICIENT_OF_DETERMINATION);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_IndexAgree")) == 0) {
                trial.setStatistic(ObjectiveStatistic.INDEX_AGREEMENT);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_NormalizedNashSutcliffe")) == 0) {
                trial.setStatistic(ObjectiveStatistic.NORMALIZED_NASH_SUTCLIFFE);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_RelIndexAgree")) == 0) {
                trial.setStatistic(ObjectiveStatistic.RELATIVE_INDEX_AGREEMENT);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_RelNashSutcliffe")) == 0) {
                trial.setStatistic(ObjectiveStatistic.RELATIVE_NASH_SUTCLIFFE);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_MaxAbs")) == 0) {
                trial.setStatistic(ObjectiveStatistic.MAX_ABSOLUTE_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_SumAbs")) == 0) {
                trial.setStatistic(ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_MeanAbs")) == 0) {
                trial.setStatistic(ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_VarianceAbs")) == 0) {
                trial.setStatistic(ObjectiveStatistic.VARIANCE_ABSOLUTE_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_MaxSquare")) == 0) {
                trial.setStatistic(ObjectiveStatistic.MAX_SQUARED_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_SumSquare")) == 0) {
                trial.setStatistic(ObjectiveStatistic.SUM_SQUARED_RESIDUALS);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_MeanSquare")) == 0) {
                trial.setStatistic(ObjectiveStatistic.MEAN_SQUARED_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_VarianceSquare")) == 0) {
                trial.setStatistic(ObjectiveStatistic.VARIANCE_SQUARED_RESIDUAL);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_LagAuto")) == 0) {
                trial.setStatistic(ObjectiveStatistic.FIRST_LAG_AUTOCORRELATION);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_PercentErrorPeak")) == 0) {
                trial.setStatistic(ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_RMSE")) == 0) {
                trial.setStatistic(ObjectiveStatistic.RMS_ERROR);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedRMSE")) == 0) {
                trial.setStatistic(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_PeakWeightedVariablePower")) == 0) {
                trial.setStatistic(ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_TimeWeightedRMSE")) == 0) {
                trial.setStatistic(ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_PercentBias")) == 0) {
                trial.setStatistic(ObjectiveStatistic.PERCENT_BIAS);
            } else if (value.compareTo(Messages.getMessage("OptimizationObjective_Statistic_ModifiedKlingGupta")) == 0) {
                trial.setStatistic(ObjectiveStatistic.MODIFIED_KLING_GUPTA);
            }

            // Assign the transform and time window of the objective.
            Objective objective = trial.getObjective();
            objective.setTransform((String) transformCombo.getSelectedItem());
            // Start and end are rebuilt from the field texts as the normalized date, a comma and a
            // space, then the time text: date D and time T give "D, T" for DataUtil.parseDateTime.
            objective.setStartTime(DataUtil.parseDateTime(FileUtil.normalizeDate(startDateField.getText()) + ", " + startTimeField.getText()));
            objective.setEndTime(DataUtil.parseDateTime(FileUtil.normalizeDate(endDateField.getText()) + ", " + endTimeField.getText()));
        }

        // Hook the trial listener back up.
        trialListener = new TrialListener(this, trial, this);

        // Hook the objective listener back up.
        Objective objective = trial.getObjective();

        if (objective != null) {
            modelListener = new ObjectiveListener(this, objective, this);
        }

        // Every path through this method that reaches here returns true.
        return true;
    }

    /**
     * Refresh the GUI rows.
     */
    @Override
    public void reload() {
        // Reload uses only the deferred select variants, and invokeLater runs them first in, first
        // out in this order. The lists are not rebuilt here, so each selection is made against the
        // choices already present.
        selectGoal(false);
        selectLocation(false);
        selectTimeSeries(false);
        selectStatistic(false);
        selectTransform(false);
        // The date strings are computed now from the objective, and their tasks are posted after
        // the select tasks.
        updateStartDateFields();
        updateEndDateFields();
    }

    /**
     * Update the start date fields to the values in the objective, or empty
     * values if none.
     */
    final void updateStartDateFields() {
        // Blank unless the objective has a defined start time that formats to non-empty text.
        // Unlike initComponents, there is no fallback to the trial's start time.
        String sd = "";
        String st = "";

        try {
            Objective objective = trial.getObjective();
            // With no objective, the call on objective throws, and the catch below keeps the blank
            // strings.
            HecTime start = new HecTime(objective.getStartTime());
            String dt = DataUtil.formatDate(start);
            String tt = DataUtil.formatTime(start);

            if (start.isDefined() && (dt != null) && (dt.length() > 0)) {
                sd = dt;
            }

            if (start.isDefined() && (tt != null) && (tt.length() > 0)) {
                st = tt;
            }
        } catch (NullPointerException npe) {
            // Swallow it. The trial has no objective.
        }

        // The task is posted whether or not the strings are blank.
        SwingUtilities.invokeLater(new StartDatesTask(this, sd, st));
    }

    /**
     * Update the end date fields to the values in the objective, or empty
     * values if none.
     */
    final void updateEndDateFields() {
        // Same rule as the start fields: blank unless the objective has a defined end time, with
        // no fallback to the trial's end time.
        String ed = "";
        String et = "";

        try {
            Objective objective = trial.getObjective();
            HecTime end = new HecTime(objective.getEndTime());
            String dt = DataUtil.formatDate(end);
            String tt = DataUtil.formatTime(end);

            if (end.isDefined() && (dt != null) && (dt.length() > 0)) {
                ed = dt;
            }

            if (end.isDefined() && (tt != null) && (tt.length() > 0)) {
                et = tt;
            }
        } catch (NullPointerException npe) {
            // Swallow it. The trial has no objective.
        }

        // Posted on the event thread after the start-date task when both are called from reload.
        SwingUtilities.invokeLater(new EndDatesTask(this, ed, et));
    }

    /**
     * Interface for the ActionListener that listens to combo box events in our
     * panel.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatches on the action commands set in initComponents. Any other command does nothing.
        String cmd = evt.getActionCommand();

        if (cmd.equals("goal")) {
            // A goal change rebuilds every dependent list in dependency order, location, then time
            // series, then statistic, each followed by its selection. It then shows or hides the
            // date rows and refreshes the enabled state. All steps run immediately because each
            // one reads the previous one's selection.
            populateLocationChoices();
            selectLocation(true);
            populateTimeSeriesChoices(true);
            selectTimeSeries(true);
            populateStatisticChoices(true);
            selectStatistic(true);
            updateTimeRows(true);
            updateEnabledState(true);
        } else if (cmd.equals("location")) {
            // A location change affects only the lists below it. The goal, the date rows and the
            // enabled state are left as they are.
            populateTimeSeriesChoices(true);
            selectTimeSeries(true);
            populateStatisticChoices(true);
            selectStatistic(true);
        } else if (cmd.equals("timeseries")) {
            // A series change rebuilds only the statistic list and reapplies the stored statistic,
            // falling back to RMSE when that is not offered.
            populateStatisticChoices(true);
            selectStatistic(true);
        }
    }
}
