package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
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
    ValueField intakeField;
    ValueField dischargeField;
    ValueField switchOnField;
    ValueField switchOffField;
    ValueField minimumRunField;
    ValueField minimumRestField;
    ValueField numberField;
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
        basicElement = (pump instanceof HeadDischargePump) ? (HeadDischargePump) pump : null;
        initComponents();
        if (basicElement != null) {
            pumpListener = new ReleaseStateListener(this, this, basicElement);
        }
        tableListener = new FlowTableListener(this, this, ProjectDataRegistry.getElementStore());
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
        return directionCombo.isModified() || intakeField.isModified() || dischargeField.isModified()
            || switchOnField.isModified() || switchOffField.isModified() || minimumRunField.isModified()
            || minimumRestField.isModified() || numberField.isModified() || headLossField.isModified()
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
        basicElement.setDiversion(
            Messages.getText("RHD_DirectionAuxillary").equals(directionCombo.getSelectedItem()));
        int status = 0;
        status += basicElement.setIntakeElevation(intakeField.getText());
        status += basicElement.setDischargeElevation(dischargeField.getText());
        status += basicElement.setSwitchOnElevation(switchOnField.getText());
        status += basicElement.setSwitchOffElevation(switchOffField.getText());
        status += basicElement.setMinimumRunTime(minimumRunField.getText());
        status += basicElement.setMinimumRestTime(minimumRestField.getText());
        status += basicElement.setNumberOfPumps(numberField.getText());
        status += basicElement.updateHeadLossExpression(headLossField.getText());
        String curve = (String) headCurveCombo.getSelectedItem();
        boolean none = curve == null || curve.equals(Messages.getText("RHD_HeadCurve_None"));
        basicElement.setTableName(none ? null : curve);
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        refreshEnabled();
        refreshIntakeElevation();
        refreshDischargeElevation();
        refreshSwitchOnElevation();
        refreshSwitchOffElevation();
        refreshMinimumRun();
        refreshMinimumRest();
        refreshNumberOfPumps();
        refreshHeadLoss();
        rebuildTable(false);
    }

    @Override
    public void dispose() {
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
    void refreshEnabled() {
        if (basicElement != null) {
            SwingUtilities.invokeLater(new SelectDirectionTask(this, !basicElement.isDiversion()));
        }
    }

    void refreshIntakeElevation() {
        resetLater(intakeField, basicElement == null ? null : basicElement.getIntakeElevation());
    }

    void refreshDischargeElevation() {
        resetLater(dischargeField, basicElement == null ? null : basicElement.getDischargeElevation());
    }

    void refreshSwitchOnElevation() {
        resetLater(switchOnField, basicElement == null ? null : basicElement.getSwitchOnElevation());
    }

    void refreshSwitchOffElevation() {
        resetLater(switchOffField, basicElement == null ? null : basicElement.getSwitchOffElevation());
    }

    void refreshMinimumRun() {
        resetLater(minimumRunField, basicElement == null ? null : basicElement.getMinimumRunTime());
    }

    void refreshMinimumRest() {
        resetLater(minimumRestField, basicElement == null ? null : basicElement.getMinimumRestTime());
    }

    void refreshNumberOfPumps() {
        resetLater(numberField, basicElement == null ? null : basicElement.getNumberOfPumps());
    }

    void refreshHeadLoss() {
        resetLater(headLossField, basicElement == null ? null : basicElement.getHeadLoss());
    }

    /**
     * The pump's head curve changed: with reloadChoices the list of stage-flow tables is read
     * again first.
     */
    void rebuildTable(boolean reloadChoices) {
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
        boolean editable = enabled && basicElement != null && basinModel.savePermitted();
        releaseCombo.setEnabled(false);
        directionCombo.setEnabled(editable);
        intakeField.setEnabled(editable);
        dischargeField.setEnabled(editable);
        switchOnField.setEnabled(editable);
        switchOffField.setEnabled(editable);
        minimumRunField.setEnabled(editable);
        minimumRestField.setEnabled(editable);
        numberField.setEnabled(editable);
        headLossField.setEnabled(editable);
        boolean choices = headCurveCombo.getModel().getSize() > 1;
        headCurveCombo.setEnabled(editable && choices);
        headCurveButton.setEnabled(editable && choices);
    }

    private void resetLater(ValueField field, ParameterValue value) {
        String text = value == null ? "" : ScsLossPanel.text(value);
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            field.resetText(text);
        });
    }

    private ValueField addRow(String key, ParameterValue value) {
        FormLabel label = new FormLabel(Messages.getText(key + "_L")
            .concat(" (" + (value == null ? "" : value.getUnits()) + ")"));
        label.setToolTipText(Messages.getText(key + "_TT"));
        ValueField field = new ValueField(value == null ? "" : ScsLossPanel.text(value),
            DataFormats.minimalBlock.getSize());
        add(label);
        add(field);
        add(createHiddenButton());
        return field;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        HeadDischargePump pump = basicElement;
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

        directionCombo = new ComboBox<>(new String[] {Messages.getText("RHD_DirectionMain"),
            Messages.getText("RHD_DirectionAuxillary")});
        add(new FormLabel(Messages.getText("RHD_Direction_L")));
        add(directionCombo);
        add(createHiddenButton());

        intakeField = addRow("DHD_IntakeElev", pump == null ? null : pump.getIntakeElevation());
        dischargeField = addRow("DHD_OutletElev", pump == null ? null : pump.getDischargeElevation());
        switchOnField = addRow("DHD_OnElev", pump == null ? null : pump.getSwitchOnElevation());
        switchOffField = addRow("DHD_OffElev", pump == null ? null : pump.getSwitchOffElevation());
        minimumRunField = addRow("DHD_MinRun", pump == null ? null : pump.getMinimumRunTime());
        minimumRestField = addRow("DHD_MinRest", pump == null ? null : pump.getMinimumRestTime());
        numberField = addRow("DHD_NumberUnits", pump == null ? null : pump.getNumberOfPumps());
        headLossField = addRow("DHD_EquipLoss", pump == null ? null : pump.getHeadLoss());

        FormLabel curveLabel = new FormLabel(Messages.getText("DHD_HeadCurve_L"));
        curveLabel.setToolTipText(Messages.getText("DHD_HeadCurve_TT"));
        headCurveCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        headCurveCombo.setModel(new DefaultComboBoxModel<>(new String[] {Messages.getText("RHD_HeadCurve_None")}));
        headCurveButton = createHiddenButton();
        add(curveLabel);
        add(headCurveCombo);
        add(headCurveButton);

        refreshEnabled();
        refreshFlowTable();
        rebuildTable(false);
        updateEnabledState(true);
    }
}
