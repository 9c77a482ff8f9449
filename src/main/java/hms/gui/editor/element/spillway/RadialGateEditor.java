/*
 * Edits a radial gate through eight labelled form rows and an embedded control time-series panel
 * bound to the same gate. The constructor builds each row and fills it from the gate with the
 * matching refresh method. RadialGateModelListener calls those same refresh methods when the gate
 * reports a change. getComponents hands the enclosing editor a flat list of label, editor and
 * spacer triples, isModified ORs the per-field flags, and apply writes each field's text back to
 * the gate before applying the sub-editor. refresh detaches the gate listener, and SpillwayEditor
 * uses it to retire this editor.
 */
package hms.gui.editor.element.spillway;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.g.element.hydraulics.ControlTimeSeriesPanel;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.GateObserver;
import hms.model.basin.hydraulics.RadialGate;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

/**
 * Gui for editing a Radial Gate.
 */
public class RadialGateEditor extends GateEditorBase {

    // data
    private final RadialGate element;
    /**
     * Built in the constructor through createModelListener and bound to the same gate as element; refresh
     * detaches it.
     */
    private final GateObserver modelListener;

    // components
    private FormLabel identicalLabel;
    private SpinnerEditorWidget identicalSpinner;
    private FormLabel widthLabel;
    private ValueField widthField;
    private FormLabel gateCoefLabel;
    private ValueField gateCoefField;
    private FormLabel orificeCoefLabel;
    private ValueField orificeCoefField;
    private FormLabel trunnionHeightLabel;
    private ValueField trunnionHeightField;
    private FormLabel trunnionExpLabel;
    private ValueField trunnionExpField;
    private FormLabel openExpLabel;
    private ValueField openExpField;
    private FormLabel headExpLabel;
    private ValueField headExpField;
    private ControlTimeSeriesPanel gateSubEditor;

    /**
     * Constructs a new instance to edit a Radial Gate.
     * @param element The Radial Gate.
     */
    public RadialGateEditor(RadialGate element) {
        // element must be set before createModelListener and initComponents, since both read it.
        super();
        this.element = element;
        // The listener receives this editor before initComponents runs, so the refresh methods it
        // calls rely on components that exist only once initComponents has finished.
        this.modelListener = createModelListener();
        initComponents();
    }

    @Override
    public void refresh() {
        // Stops gate changes from reaching this editor, then passes the call to the time-series
        // panel; SpillwayEditor calls this on the old editor when it builds a replacement and when
        // it is disposed.
        modelListener.detach();
        gateSubEditor.refresh();
    }

    private GateObserver createModelListener() {
        return new RadialGateModelListener(this, element);
    }

    //
    // layout
    //
    private void initComponents() {
        // This order only builds components; the display order comes from getComponents. The
        // sub-editor is built last and must exist before refresh, getComponents, isModified or
        // apply are called.
        initIdenticalRow();
        initWidthRow();
        initGateCoefRow();
        initOrificeCoefRow();
        initTrunnionHeightRow();
        initTrunnionExpRow();
        initOpenExpRow();
        initHeadExpRow();
        initGateSubEditor();
    }

    private void initIdenticalRow() {
        identicalLabel = new FormLabel(Messages.getText("RXS_RAD_Identical_L"));
        identicalLabel.setToolTipText(Messages.getText("RXS_RAD_Identical_TT"));
        // The spinner model allows 1 to 10 in steps of 1 and starts at 1; refreshIdenticalCount
        // then replaces the start value with the gate's count.
        identicalSpinner = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 10, 1));
        refreshIdenticalCount();
    }

    private void initWidthRow() {
        widthLabel = new FormLabel(Messages.getText("RXS_RAD_Width_L"), true);
        widthLabel.setToolTipText(Messages.getText("RXS_RAD_Width_TT"));
        widthField = new ValueField(DataFormats.minimalBlock.getSize());
        // Loading right after creation makes the row show the gate's current width and units from
        // the start.
        refreshWidth();
    }

    private void initGateCoefRow() {
        gateCoefLabel = new FormLabel(Messages.getText("RXS_RAD_GateCoef_L"), true);
        gateCoefLabel.setToolTipText(Messages.getText("RXS_RAD_GateCoef_TT"));
        gateCoefField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshGateCoef();
    }

    private void initOrificeCoefRow() {
        orificeCoefLabel = new FormLabel(Messages.getText("RXS_RAD_OrificeCoef_L"), true);
        orificeCoefLabel.setToolTipText(Messages.getText("RXS_RAD_OrificeCoef_TT"));
        orificeCoefField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshOrificeCoef();
    }

    private void initTrunnionHeightRow() {
        trunnionHeightLabel = new FormLabel(Messages.getText("RXS_RAD_TrunnHeight_L"), true);
        trunnionHeightLabel.setToolTipText(Messages.getText("RXS_RAD_TrunnHeight_TT"));
        trunnionHeightField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshTrunnionHeight();
    }

    private void initTrunnionExpRow() {
        trunnionExpLabel = new FormLabel(Messages.getText("RXS_RAD_TrunnExp_L"), true);
        trunnionExpLabel.setToolTipText(Messages.getText("RXS_RAD_TrunnExp_TT"));
        trunnionExpField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshTrunnionExp();
    }

    private void initOpenExpRow() {
        openExpLabel = new FormLabel(Messages.getText("RXS_RAD_OpenExp_L"), true);
        openExpLabel.setToolTipText(Messages.getText("RXS_RAD_OpenExp_TT"));
        openExpField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshOpenExp();
    }

    private void initHeadExpRow() {
        headExpLabel = new FormLabel(Messages.getText("RXS_RAD_HeadExp_L"), true);
        headExpLabel.setToolTipText(Messages.getText("RXS_RAD_HeadExp_TT"));
        headExpField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshHeadExp();
    }

    private void initGateSubEditor() {
        // Any change event from the panel becomes a Refresh property change; PropertyChangeSupport
        // still delivers it although old and new values are both null, and SpillwayEditor answers
        // it with reload.
        gateSubEditor = new ControlTimeSeriesPanel(element);
        gateSubEditor.addChangeListener(event -> fireRefresh());
    }

    /**
     * Refreshes the number of identical gates.
     */
    final void refreshIdenticalCount() {
        // Counts below 1 are raised to the spinner minimum: a gate count of 0 shows as 1, while 3
        // stays 3.
        int max = Math.max(1, element.getNumberGates().intValue());
        // Both the initial and the current spinner value get the same number, so a model-side
        // change and the first load are handled alike.
        identicalSpinner.setInitialValue(max);
        identicalSpinner.setValue(max);
    }

    /**
     * Refreshes the gate width.
     */
    final void refreshWidth() {
        ParameterValue data = element.getGateWidth();
        // Units and value come from the same ParameterValue, so the label's units and the field's
        // text describe one reading.
        String label = data.getUnits();
        String value = data.toString();
        widthLabel.setUnits(label);
        widthField.resetText(value);
    }

    /**
     * Refreshes the gate coefficient.
     */
    final void refreshGateCoef() {
        // This row reads the gate's generic value, and saveGateCoef writes it back with
        // setValueFromText, so the read and write must stay paired.
        String value = (element.getValue()).toString();
        gateCoefField.resetText(value);
    }

    /**
     * Refreshes the orifice coefficient.
     */
    final void refreshOrificeCoef() {
        // This row reads the gate's target, and saveOrificeCoef writes it back with
        // setTargetFromText.
        String value = (element.getTarget()).toString();
        orificeCoefField.resetText(value);
    }

    /**
     * Refreshes the trunnion height.
     */
    final void refreshTrunnionHeight() {
        ParameterValue data = element.getTrunnionHeight();
        String label = data.getUnits();
        String value = data.toString();
        trunnionHeightLabel.setUnits(label);
        trunnionHeightField.resetText(value);
    }

    /**
     * Refreshes the trunnion exponent.
     */
    final void refreshTrunnionExp() {
        // The exponent rows set no units: only the field text is reset, and the label keeps its
        // text.
        String value = (element.getTrunnionExponent()).toString();
        trunnionExpField.resetText(value);
    }

    /**
     * Refreshes the opening exponent.
     */
    final void refreshOpenExp() {
        String value = (element.getOpeningExponent()).toString();
        openExpField.resetText(value);
    }

    /**
     * Refreshes the head exponent.
     */
    final void refreshHeadExp() {
        String value = (element.getHeadExponent()).toString();
        headExpField.resetText(value);
    }

    @Override
    public Component[] getComponents() {
        // Each row adds its label, editor and spacer in that order, so the layout reads the list
        // in triples: eight rows give 24 components, followed by whatever the time-series panel
        // returns. Each call creates new spacers.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(identicalRowComponents()));
        list.addAll(List.of(widthRowComponents()));
        list.addAll(List.of(gateCoefRowComponents()));
        list.addAll(List.of(orificeCoefRowComponents()));
        list.addAll(List.of(trunnionHeightRowComponents()));
        list.addAll(List.of(trunnionExpRowComponents()));
        list.addAll(List.of(openExpRowComponents()));
        list.addAll(List.of(headExpRowComponents()));
        list.addAll(List.of(gateSubEditor.getComponents()));
        return list.toArray(Component[]::new);
    }

    private Component[] identicalRowComponents() {
        return new Component[]{ identicalLabel, identicalSpinner, TableLayout.createSpacer() };
    }

    private Component[] widthRowComponents() {
        return new Component[]{ widthLabel, widthField, TableLayout.createSpacer() };
    }

    private Component[] gateCoefRowComponents() {
        return new Component[]{ gateCoefLabel, gateCoefField, TableLayout.createSpacer() };
    }

    private Component[] orificeCoefRowComponents() {
        return new Component[]{ orificeCoefLabel, orificeCoefField, TableLayout.createSpacer() };
    }

    private Component[] trunnionHeightRowComponents() {
        return new Component[]{ trunnionHeightLabel, trunnionHeightField, TableLayout.createSpacer() };
    }

    private Component[] trunnionExpRowComponents() {
        return new Component[]{ trunnionExpLabel, trunnionExpField, TableLayout.createSpacer() };
    }

    private Component[] openExpRowComponents() {
        return new Component[]{ openExpLabel, openExpField, TableLayout.createSpacer() };
    }

    private Component[] headExpRowComponents() {
        return new Component[]{ headExpLabel, headExpField, TableLayout.createSpacer() };
    }

    @Override
    public boolean isModified() {
        // Every flag is evaluated before they are combined, so each field is asked even when an
        // earlier one already reports a change; the sub-editor is asked last.
        boolean identicalModified = identicalSpinner.isModified();
        boolean widthModified = widthField.isModified();
        boolean gateCoefModified = gateCoefField.isModified();
        boolean orificeCoefModified = orificeCoefField.isModified();
        boolean trunnionHeightModified = trunnionHeightField.isModified();
        boolean trunnionExpModified = trunnionExpField.isModified();
        boolean openExpModified = openExpField.isModified();
        boolean headExpModified = headExpField.isModified();
        return identicalModified || widthModified || gateCoefModified || orificeCoefModified || trunnionHeightModified
                || trunnionExpModified || openExpModified || headExpModified || gateSubEditor.isModified();
    }

    //
    // apply to data model
    //
    @Override
    public void apply() {
        // Fields are saved in display order and the sub-editor last. Each setter receives the raw
        // field text, so any parsing of that text happens in the gate's setters.
        saveIdenticalCount();
        saveWidth();
        saveGateCoef();
        saveOrificeCoef();
        saveTrunnionHeight();
        saveTrunnionExp();
        saveOpenExp();
        saveHeadExp();
        applyGateSubEditor();
    }

    private void saveIdenticalCount() {
        // setNumberGates takes text, so the spinner's int is converted: 4 becomes "4".
        String value = String.valueOf(identicalSpinner.getIntValue());
        element.setNumberGates(value);
    }

    private void saveWidth() {
        String value = widthField.getText();
        element.setGateWidth(value);
    }

    private void saveGateCoef() {
        String value = gateCoefField.getText();
        // Paired with refreshGateCoef, which reads the same value through getValue.
        element.setValueFromText(value);
    }

    private void saveOrificeCoef() {
        String value = orificeCoefField.getText();
        // Paired with refreshOrificeCoef, which reads the same value through getTarget.
        element.setTargetFromText(value);
    }

    private void saveTrunnionHeight() {
        String value = trunnionHeightField.getText();
        // Only the number text is passed; the units shown on the label are read back from the gate
        // on the next refresh.
        element.setTrunnionHeight(value);
    }

    private void saveTrunnionExp() {
        String value = trunnionExpField.getText();
        element.setTrunnionExponent(value);
    }

    private void saveOpenExp() {
        String value = openExpField.getText();
        element.setOpeningExponent(value);
    }

    private void saveHeadExp() {
        String value = headExpField.getText();
        element.setHeadExponent(value);
    }

    private void applyGateSubEditor() {
        gateSubEditor.apply();
    }
}
