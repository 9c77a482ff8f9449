/*
 * Edits one head-discharge pump of a reservoir in a thirteen-row form and writes the values back
 * to it. The constructor looks the pump up by index through the reservoir's controlled outflow
 * route and builds the form from it. It then attaches a listener on the pump and one on the
 * project's paired data container. Every refresh method computes its value on the calling thread
 * and queues the update on the event thread, so reload and initComponents share the same path.
 * With no matching pump the value fields stay empty, apply writes nothing and the unit count keeps
 * its spinner default.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractPump;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Editor of one head-discharge pump of a reservoir's outlet structures: its outlet direction,
 * elevations, run and rest times, number of units, equipment head loss and head curve. The pump is
 * the reservoir route's pump at the given index (from 1).
 */
public class ReleaseEditorPanel extends ElementEditorBase {

    protected int index;

    /** The pump edited, or null when the reservoir has no head-discharge pump at the index. */
    HeadDischargePump basicElement;

    JLabel displayLabel;
    ComboBox<String> releaseCombo;
    ComboBox<String> directionCombo;
    /** The intake elevation. */
    ValueField intakeElevationField;
    /** The discharge elevation. */
    ValueField dischargeElevationField;
    /** The switch on elevation. */
    ValueField switchOnElevationField;
    /** The switch off elevation. */
    ValueField switchOffElevationField;
    /** The minimum run time. */
    ValueField minimumRunTimeField;
    /** The minimum rest time. */
    ValueField minimumRestTimeField;
    /** The number of units. */
    SpinnerEditorWidget spinner;
    /** The equipment head loss. */
    ValueField headLossField;
    ComboBox<String> headCurveCombo;
    JButton headCurveButton;

    private ReleaseStateListener pumpListener;
    private FlowTableListener tableListener;

    public ReleaseEditorPanel(BasinModel2 basinModel, Reservoir reservoir, int index) {
        super(reservoir, basinModel);
        this.index = index;
        ReservoirEvent route = reservoir.getRouteElement();
        AbstractPump pump = (route instanceof ControlledOutflowRoute)
            ? ((ControlledOutflowRoute) route).getPump(index) : null;
        // The pump is resolved before initComponents because the form reads its values. A route
        // that is not a controlled outflow route, or a pump of another kind, leaves it null.
        basicElement = (pump instanceof HeadDischargePump) ? (HeadDischargePump) pump : null;
        initComponents();
        if (basicElement != null) {
            // The pump listener exists only with a pump, while the paired data listener is
            // attached in every case.
            pumpListener = new ReleaseStateListener(this, this, basicElement);
        }
        tableListener = new FlowTableListener(this, this, ProjectDataRegistry.getPairedDataContainer());
    }

    /** The name of the basin model holding the reservoir. */
    public String getBasinModelName() {
        return basinModel.getName();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        return directionCombo.isModified() || intakeElevationField.isModified() || dischargeElevationField.isModified()
            || switchOnElevationField.isModified() || switchOffElevationField.isModified() || minimumRunTimeField.isModified()
            || minimumRestTimeField.isModified() || spinner.isModified() || headLossField.isModified()
            || headCurveCombo.isModified();
    }

    /**
     * Writes the values to the pump. A value the pump refuses makes apply report failure; the
     * fields then show the pump's values again.
     */
    @Override
    public boolean apply() {
        if (basicElement == null) {
            return true;
        }
        // The direction is decided by comparing the selected text with the auxiliary label: the
        // auxiliary entry makes the pump a diversion, the main entry does not. The direction and
        // the table name are set without touching status.
        basicElement.setDiversion(
            Messages.getText("RHD_DirectionAuxillary").equals(directionCombo.getSelectedItem()));
        // Setter results are added up, so a nonzero total makes apply return false; for example,
        // one setter returning 1 and the rest 0 gives status 1.
        int status = 0;
        status += basicElement.setIntakeElevation(intakeElevationField.getText());
        status += basicElement.setDischargeElevation(dischargeElevationField.getText());
        status += basicElement.setSwitchOnElevation(switchOnElevationField.getText());
        status += basicElement.setSwitchOffElevation(switchOffElevationField.getText());
        status += basicElement.setMinimumRunTime(minimumRunTimeField.getText());
        status += basicElement.setMinimumRestTime(minimumRestTimeField.getText());
        // The unit count is written only when the spinner was changed, so a pump with no count set
        // keeps it unset instead of taking the spinner's default of 1.
        if (spinner.isModified()) {
            status += basicElement.setNumberOfPumps(String.valueOf(spinner.getIntValue()));
        }
        status += basicElement.updateHeadLossExpression(headLossField.getText());
        String curve = (String) headCurveCombo.getSelectedItem();
        // A null selection or the none entry clears the pump's table name to an empty string.
        boolean none = curve == null || curve.equals(Messages.getText("RHD_HeadCurve_None"));
        basicElement.setTableName(none ? "" : curve);
        // reload queues the pump's current values, so refused entries are replaced by what the
        // pump kept.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // Each step that has something to show queues its own task, and invokeLater runs them on
        // the event thread in this order.
        refreshDirection();
        refreshIntakeElevation();
        refreshDischargeElevation();
        refreshSwitchOnElevation();
        refreshSwitchOffElevation();
        refreshMinimumRun();
        refreshMinimumRest();
        refreshNumberOfPumps();
        refreshHeadLoss();
        // false keeps the current list of tables and only reselects the pump's curve.
        rebuildTable(false);
    }

    @Override
    public void dispose() {
        // Both listeners are released before the pump reference is cleared and the base class
        // disposes.
        if (pumpListener != null) {
            pumpListener.detach();
            pumpListener = null;
        }
        if (tableListener != null) {
            tableListener.refresh();
            tableListener = null;
        }
        basicElement = null;
        super.dispose();
    }

    /** The pump's outlet direction changed. */
    void refreshDirection() {
        if (basicElement != null) {
            // The task receives true when the pump is not a diversion.
            SwingUtilities.invokeLater(new SelectDirectionTask(this, !basicElement.isDiversion()));
        }
    }

    /**
     * As in the other elevation, time and head loss refreshes, a missing pump passes null, which
     * resetLater shows as empty text.
     */
    void refreshIntakeElevation() {
        resetLater(intakeElevationField, basicElement == null ? null : basicElement.getIntakeElevation());
    }

    void refreshDischargeElevation() {
        resetLater(dischargeElevationField, basicElement == null ? null : basicElement.getDischargeElevation());
    }

    void refreshSwitchOnElevation() {
        resetLater(switchOnElevationField, basicElement == null ? null : basicElement.getSwitchOnElevation());
    }

    void refreshSwitchOffElevation() {
        resetLater(switchOffElevationField, basicElement == null ? null : basicElement.getSwitchOffElevation());
    }

    void refreshMinimumRun() {
        resetLater(minimumRunTimeField, basicElement == null ? null : basicElement.getMinimumRunTime());
    }

    void refreshMinimumRest() {
        resetLater(minimumRestTimeField, basicElement == null ? null : basicElement.getMinimumRestTime());
    }

    void refreshNumberOfPumps() {
        // No task is queued when there is no pump or the count has no value, so the spinner keeps
        // what it shows, initially 1.
        if (basicElement != null && basicElement.getNumberOfPumps().hasValue()) {
            SwingUtilities.invokeLater(new SetValueTask2(this, basicElement.getNumberOfPumps().intValue()));
        }
    }

    void refreshHeadLoss() {
        resetLater(headLossField, basicElement == null ? null : basicElement.getHeadLoss());
    }

    /**
     * The pump's head curve changed: with reloadChoices the list of stage-flow tables is read
     * again first.
     */
    void rebuildTable(boolean reloadChoices) {
        // The choices reload is queued before the selection task, and invokeLater keeps that
        // order, so the selection is made against the reloaded list.
        if (reloadChoices) {
            refreshFlowTable();
        }
        SwingUtilities.invokeLater(
            new SelectHeadCurveTask(this, basicElement == null ? null : basicElement.getTableName()));
    }

    /** The project's stage-flow tables changed. */
    void refreshFlowTable() {
        SwingUtilities.invokeLater(new ReloadHeadCurveChoicesTask(this));
    }

    /**
     * Fields are editable only for an existing pump in a basin that may be saved; the head curve
     * also needs a table to choose.
     */
    void updateEnabledState(boolean enabled) {
        // The flag passed on is false whenever the basin may not be saved, whatever the caller
        // asked.
        SwingUtilities.invokeLater(new SetControlsEnabledTask3(this, enabled && basinModel.savePermitted()));
    }

    private void resetLater(ValueField field, ParameterValue value) {
        // The text is computed now on the calling thread, and only the field update is deferred; a
        // panel disposed in between is left untouched.
        String text = value == null ? "" : ScsLossPanel.text(value);
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            field.resetText(text);
        });
    }

    private ValueField addRow(String key, ParameterValue value) {
        // The message keys are built from the prefix: DHD_MinRun reads DHD_MinRun_L for the label
        // and DHD_MinRun_TT for the tooltip. The units follow in parentheses, which stay empty
        // when no value is given.
        FormLabel label = new FormLabel(Messages.getText(key + "_L")
            .concat(" (" + (value == null ? "" : value.getUnits()) + ")"));
        label.setToolTipText(Messages.getText(key + "_TT"));
        ValueField field = new ValueField(value == null ? "" : ScsLossPanel.text(value),
            DataFormats.minimalBlock.getSize());
        // Three components make one form row, so the order of addRow calls is the order of the
        // rows.
        add(label);
        add(field);
        add(createHiddenButton());
        return field;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // basicElement is already set by the constructor when this runs; the local is null when
        // there is no pump.
        HeadDischargePump pump = basicElement;
        // Thirteen rows of three cells: header, name, method, direction, six value rows, unit
        // count, head loss and head curve.
        setLayout(createFormLayout(13));

        add(headerLeft);
        add(headerCenter);
        add(headerRight);

        displayLabel = createBoldLabel(reservoir.getName());
        add(createNameTitle());
        add(displayLabel);
        add(createHiddenButton());

        releaseCombo = new ComboBox<>(new String[] {Messages.getText("RHD_Name")});
        add(new FormLabel(Messages.getText("RHD_Method_L")));
        add(releaseCombo);
        add(createHiddenButton());

        // apply tells the entries apart by their text, so the auxiliary label must differ from the
        // main one.
        directionCombo = new ComboBox<>(new String[] {Messages.getText("RHD_DirectionMain"),
            Messages.getText("RHD_DirectionAuxillary")});
        add(new FormLabel(Messages.getText("RHD_Direction_L")));
        add(directionCombo);
        add(createHiddenButton());

        intakeElevationField = addRow("DHD_IntakeElev", pump == null ? null : pump.getIntakeElevation());
        dischargeElevationField = addRow("DHD_OutletElev", pump == null ? null : pump.getDischargeElevation());
        switchOnElevationField = addRow("DHD_OnElev", pump == null ? null : pump.getSwitchOnElevation());
        switchOffElevationField = addRow("DHD_OffElev", pump == null ? null : pump.getSwitchOffElevation());
        minimumRunTimeField = addRow("DHD_MinRun", pump == null ? null : pump.getMinimumRunTime());
        minimumRestTimeField = addRow("DHD_MinRest", pump == null ? null : pump.getMinimumRestTime());
        FormLabel numberLabel = new FormLabel(Messages.getText("DHD_NumberUnits_L"));
        numberLabel.setToolTipText(Messages.getText("DHD_NumberUnits_TT"));
        // Units range from 1 to 10 in steps of 1, starting at 1.
        spinner = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 10, 1));
        add(numberLabel);
        add(spinner);
        add(createHiddenButton());
        refreshNumberOfPumps();
        headLossField = addRow("DHD_EquipLoss", pump == null ? null : pump.getHeadLoss());

        FormLabel curveLabel = new FormLabel(Messages.getText("DHD_HeadCurve_L"));
        curveLabel.setToolTipText(Messages.getText("DHD_HeadCurve_TT"));
        headCurveCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        // The head curve box starts with only the none entry until the choices are reloaded.
        headCurveCombo.setModel(new DefaultComboBoxModel<>(new String[] {Messages.getText("RHD_HeadCurve_None")}));
        headCurveButton = createHiddenButton();
        add(curveLabel);
        add(headCurveCombo);
        add(headCurveButton);

        refreshDirection();
        // Queuing refreshFlowTable and then rebuildTable(false) has the same effect as
        // rebuildTable(true): the choices load before the pump's curve is selected.
        refreshFlowTable();
        rebuildTable(false);
        // Enabling is queued last, after all the value tasks.
        updateEnabledState(true);
    }
}
