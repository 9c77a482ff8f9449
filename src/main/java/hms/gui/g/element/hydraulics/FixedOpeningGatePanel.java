/*
 * Edits the single opening value of a fixed-opening gate control as one row of label, field and
 * spacer. updateOpening loads the value and units from the control, and the flow listener calls it
 * again on changes. apply writes the field's text back, and refresh detaches the listener.
 */
package hms.gui.g.element.hydraulics;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.FixedOpeningGateControl;
import hms.model.basin.hydraulics.GateFlowListener;
import hms.model.basin.hydraulics.HydraulicObserver;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.Optional;

public class FixedOpeningGatePanel extends GateBasePanel {

    private final FixedOpeningGateControl control;
    private final GateFlowListener listener;

    private FormLabel openingLabel;
    private ValueField openingField;

    public FixedOpeningGatePanel(FixedOpeningGateControl control) {
        this.control = control;
        initComponents();
        // Attached after initComponents, so its callback finds the label and field ready.
        listener = new FixedOpeningFlowListener(this, control);
    }

    @Override
    public void refresh() {
        Optional.ofNullable(listener).ifPresent(HydraulicObserver::detach);
    }

    private void initComponents() {
        initOpeningField();
    }

    private void initOpeningField() {
        openingLabel = new FormLabel(Messages.getText("GateControl_Opening_L"), false);
        openingLabel.setToolTipText(Messages.getText("GateControl_Opening_TT"));
        openingField = new ValueField(DataFormats.minimalBlock.getSize());
        updateOpening();
    }

    final void updateOpening() {
        // Optional.map treats a null control and a null result from snapshotListeners alike,
        // giving empty text and units instead of an exception.
        Optional<ParameterValue> pm = Optional.ofNullable(control)
                .map(FixedOpeningGateControl::snapshotListeners);
        String text = pm.map(ParameterValue::toString).orElse("");
        String units = pm.map(ParameterValue::getUnits).orElse("");
        openingLabel.setUnits(units);
        openingField.resetText(text);
    }

    @Override
    public Component[] getComponents() {
        return openingRow();
    }

    private Component[] openingRow() {
        return new Component[]{openingLabel, openingField,
                TableLayout.createSpacer()};

    }

    @Override
    public void apply() {
        applyOpening();
    }

    private void applyOpening() {
        String text = openingField.getText();
        // With a null control, the field text is discarded.
        Optional.ofNullable(control).ifPresent(gate -> gate.setOpeningFromText(text));
    }

    @Override
    public boolean isModified() {
        // Only the opening field can be edited, so its state decides the result.
        return openingField.isModified();
    }

}
