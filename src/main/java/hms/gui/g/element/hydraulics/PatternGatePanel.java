/*
 * Edits a gate control's maximum opening and the name of its percent pattern. The opening row is
 * left out for custom structures, and apply and isModified skip the opening in the same case. The
 * pattern row is always present and ends with a chooser button instead of a spacer. The listener
 * calls the update methods on model changes, and refresh detaches it and refreshes the pattern
 * editor.
 */
package hms.gui.g.element.hydraulics;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.GateControlListener2;
import hms.model.basin.hydraulics.HydraulicObserver;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class PatternGatePanel extends GateBasePanel {

    private final GateControl control;
    private final GateControlListener2 listener;

    private FormLabel maxOpeningLabel;
    private ValueField maxOpeningField;

    private FormLabel patternLabel;
    private PercentTableEditor patternEditor;
    private PairedDataChooserButton patternButton;

    public PatternGatePanel(GateControl control) {
        this.control = control;
        initComponents();
        // Attached after initComponents, so its callbacks find the field and pattern editor
        // already built.
        listener = new PatternGateListener(this, control);
    }

    @Override
    public void refresh() {
        Optional.ofNullable(listener).ifPresent(HydraulicObserver::detach);
        Optional.ofNullable(patternEditor).ifPresent(PercentTableEditor::refresh);
    }

    private void initComponents() {
        initMaxOpening();
        initPattern();
    }

    private void initMaxOpening() {
        maxOpeningLabel = new FormLabel(
                Messages.getText("GateControl_Max_Opening_L"), true);
        maxOpeningLabel.setToolTipText(
                Messages.getText("GateControl_Max_Opening_TT"));
        maxOpeningField = new ValueField(DataFormats.minimalBlock.getSize());
        updateMaxOpening();
    }

    private void initPattern() {
        patternLabel = new FormLabel(
                Messages.getText("GateControl_Percent_Annual_Pattern_L"), true);
        patternLabel.setToolTipText(
                Messages.getText("GateControl_Percent_Annual_Pattern_TT"));
        patternEditor = new PercentTableEditor(PairedDataType.PERCENT_PATTERN);
        updatePattern();
        // Made after updatePattern, so the button wraps an editor that already holds the current
        // pattern name.
        patternButton = new PairedDataChooserButton(patternEditor);
    }

    final void updateMaxOpening() {
        ParameterValue pm = control.getGateOpening();
        String text = pm.toString();
        String units = pm.getUnits();
        maxOpeningLabel.setUnits(units);
        maxOpeningField.resetText(text);
    }

    final void updatePattern() {
        // The pattern name comes from snapshotListeners on the control and becomes the editor's
        // value.
        String name = control.snapshotListeners();
        patternEditor.setValue(name);
    }

    @Override
    public Component[] getComponents() {
        List list = new ArrayList();
        if (!control.isCustomStructure()) {
            Collections.addAll(list, maxOpeningRow());
        }
        Collections.addAll(list, patternRow());
        return (Component[])list.toArray(i -> new Component[i]);
    }

    private Component[] maxOpeningRow() {
        return new Component[]{maxOpeningLabel, maxOpeningField,
                TableLayout.createSpacer()};
    }

    private Component[] patternRow() {
        // Still three components, like the other rows, with the chooser button in the third
        // column.
        return new Component[]{patternLabel, patternEditor, patternButton};
    }

    @Override
    public void apply() {
        applyMaxOpening();
        applyPattern();
    }

    private void applyMaxOpening() {
        // Custom structures hide the opening field, so its text is not written to the control.
        if (control.isCustomStructure()) {
            return;
        }
        String text = maxOpeningField.getText();
        control.parseGateOpening(text);
    }

    private void applyPattern() {
        String name = String.valueOf(patternEditor.getSelectedItem());
        control.setPatternName(name);
    }

    @Override
    public boolean isModified() {
        // The && means a hidden opening field is never asked whether it changed, so only the
        // pattern editor counts for custom structures.
        boolean maxGood = !control.isCustomStructure()
                && maxOpeningField.isModified();
        boolean patternGood = patternEditor.isModified();
        return maxGood || patternGood;
    }

}
