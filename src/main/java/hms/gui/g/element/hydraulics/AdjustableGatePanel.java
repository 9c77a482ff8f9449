/*
 * Edits the parameters of an adjustable gate control. The rows shown depend on isCustomStructure:
 * a custom structure shows the initial percent open, any other shows the maximum and initial
 * openings, and the minimum time between adjustments is always shown. getComponents, apply and
 * isModified all branch on that same test, so only visible fields are read, written or counted as
 * edited. The observer calls the update methods when the control changes, and refresh detaches it.
 */
package hms.gui.g.element.hydraulics;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.GateControlObserver;
import hms.model.basin.hydraulics.HydraulicObserver;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AdjustableGatePanel extends GateBasePanel {

    private final AdjustableGateControl control;
    private final GateControlObserver observer;

    private FormLabel maxOpeningLabel;
    private ValueField maxOpeningField;

    private FormLabel initialOpeningLabel;
    private ValueField initialOpeningField;
    private FormLabel initialPercentLabel;
    private ValueField initialPercentField;

    private FormLabel minTimeLabel;
    private ValueField minTimeField;

    public AdjustableGatePanel(AdjustableGateControl control) {
        this.control = control;
        initComponents();
        // Created after initComponents, so any callback it delivers finds the labels and fields
        // already built.
        observer = new AdjustableGateObserver(this, control);
    }

    @Override
    public void refresh() {
        // Only detaches the observer; the fields keep their text but no longer follow the control.
        Optional.ofNullable(observer).ifPresent(HydraulicObserver::detach);
    }

    private void initComponents() {
        initMaxOpening();
        initInitialOpening();
        initInitialPercent();
        initMinTime();
    }

    private void initMaxOpening() {
        maxOpeningLabel = new FormLabel(
                Messages.getText("GateControl_Max_Opening_L"), true);
        maxOpeningLabel.setToolTipText(
                Messages.getText("GateControl_Max_Opening_TT"));
        maxOpeningField = new ValueField(DataFormats.minimalBlock.getSize());
        updateMaxOpening();
    }

    private void initInitialOpening() {
        initialOpeningLabel = new FormLabel(
                Messages.getText("GateControl_Initial_Opening_L"), true);
        initialOpeningLabel.setToolTipText(
                Messages.getText("GateControl_Initial_Opening_TT"));
        initialOpeningField = new ValueField(DataFormats.minimalBlock.getSize());
        updateInitialOpening();
    }

    private void initInitialPercent() {
        initialPercentLabel = new FormLabel(
                Messages.getText("GateControl_InitialPercent_L"), true);
        initialPercentLabel.setToolTipText(
                Messages.getText("GateControl_InitialPercent_TT"));
        initialPercentField = new ValueField(DataFormats.minimalBlock.getSize());
        updateInitialPercent();
    }

    private void initMinTime() {
        minTimeLabel = new FormLabel(
                Messages.getText("GateControl_Adjustment_Min_Time_L"), true);
        minTimeLabel.setToolTipText(
                Messages.getText("GateControl_Adjustment_Min_Time_TT"));
        minTimeField = new ValueField(DataFormats.minimalBlock.getSize());
        updateMinTime();
    }

    /**
     * All four update methods follow this pattern: read the ParameterValue, put its units on the
     * label and its text into the field through resetText. They are package-level so the observer
     * can call them.
     */
    final void updateMaxOpening() {
        ParameterValue pm = control.getMaxOpening();
        String text = pm.toString();
        String units = pm.getUnits();
        maxOpeningLabel.setUnits(units);
        maxOpeningField.resetText(text);
    }

    final void updateInitialOpening() {
        ParameterValue pm = control.getInitialGateOpening();
        String text = pm.toString();
        String units = pm.getUnits();
        initialOpeningLabel.setUnits(units);
        initialOpeningField.resetText(text);
    }

    final void updateInitialPercent() {
        ParameterValue pm = control.getInitialPercentOpen();
        String text = pm.toString();
        String units = pm.getUnits();
        initialPercentLabel.setUnits(units);
        initialPercentField.resetText(text);
    }

    final void updateMinTime() {
        ParameterValue pm = control.getMinTimeBetweenAdjustments();
        String text = pm.toString();
        String units = pm.getUnits();
        minTimeLabel.setUnits(units);
        minTimeField.resetText(text);
    }

    /**
     * Worked case: a non-custom control yields the max opening, initial opening and min time rows,
     * nine components in all; a custom one yields the initial percent and min time rows, six
     * components.
     */
    @Override
    public Component[] getComponents() {
        List list = new ArrayList();
        if (control.isCustomStructure()) {
            Collections.addAll(list, initialPercentRow());
        } else {
            Collections.addAll(list, maxOpeningRow());
            Collections.addAll(list, initialOpeningRow());
        }
        Collections.addAll(list, minTimeRow());
        return (Component[])list.toArray(i -> new Component[i]);
    }

    private Component[] maxOpeningRow() {
        return new Component[]{maxOpeningLabel, maxOpeningField,
                TableLayout.createSpacer()};
    }

    private Component[] initialOpeningRow() {
        return new Component[]{initialOpeningLabel, initialOpeningField,
                TableLayout.createSpacer()};
    }

    private Component[] initialPercentRow() {
        return new Component[]{initialPercentLabel, initialPercentField,
                TableLayout.createSpacer()};
    }

    private Component[] minTimeRow() {
        return new Component[]{minTimeLabel, minTimeField,
                TableLayout.createSpacer()};
    }

    @Override
    public void apply() {
        // All four are called. Each of the first three returns early when its row is hidden, while
        // min time is always written.
        applyMaxOpening();
        applyInitialOpening();
        applyInitialPercent();
        applyMinTime();
    }

    private void applyMaxOpening() {
        // Custom structures hide this row, so the hidden field's text is not written to the
        // control.
        if (control.isCustomStructure()) {
            return;
        }
        String text = maxOpeningField.getText();
        control.setMaxOpening(text);
    }

    private void applyInitialOpening() {
        if (control.isCustomStructure()) {
            return;
        }
        String text = initialOpeningField.getText();
        control.setInitialGateOpening(text);
    }

    private void applyInitialPercent() {
        // The reverse of the opening checks: only custom structures show and write the percent.
        if (!control.isCustomStructure()) {
            return;
        }
        String text = initialPercentField.getText();
        control.setInitialPercentOpen(text);
    }

    private void applyMinTime() {
        String text = minTimeField.getText();
        control.setMinTimeBetweenAdjustments(text);
    }

    @Override
    public boolean isModified() {
        // Mirrors getComponents, so edits in a hidden field never count.
        boolean minTimeGood = minTimeField.isModified();
        if (control.isCustomStructure()) {
            boolean initialGood = initialPercentField.isModified();
            return minTimeGood || initialGood;
        }
        boolean maxGood = maxOpeningField.isModified();
        boolean initialGood = initialOpeningField.isModified();
        return minTimeGood || maxGood || initialGood;
    }

}
