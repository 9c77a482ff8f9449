/*
 * Edits a sluice gate through four labelled form rows and an embedded control time-series panel
 * bound to the same gate. The constructor builds each row and loads it from the gate with the
 * matching refresh method. SluiceGateModelListener calls those same methods when the gate changes.
 * getComponents supplies label, editor and spacer triples for the enclosing layout, isModified
 * combines the field and sub-editor flags, and apply writes the field texts back to the gate
 * before applying the sub-editor. refresh detaches the gate listener and is how SpillwayEditor
 * retires this editor.
 */
package hms.gui.editor.element.spillway;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.g.element.hydraulics.ControlTimeSeriesPanel;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.DefaultHydraulicsElement;
import hms.model.basin.hydraulics.SluiceGate;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

/**
 * Gui for editing a Sluice Gate.
 */
public class SluiceGateEditor extends GateEditorBase {

    // data
    private final SluiceGate element;
    /**
     * Built in the constructor through createModelListener and bound to the same gate as element; refresh
     * detaches it.
     */
    private final DefaultHydraulicsElement modelListener;

    // components
    private FormLabel identicalLabel;
    private SpinnerEditorWidget identicalSpinner;
    private FormLabel widthLabel;
    private ValueField widthField;
    private FormLabel gateCoefLabel;
    private ValueField gateCoefField;
    private FormLabel orificeCoefLabel;
    private ValueField orificeCoefField;
    private ControlTimeSeriesPanel gateSubEditor;

    /**
     * Constructs a new instance to edit a Sluice Gate.
     * @param element The Sluice Gate.
     */
    public SluiceGateEditor(SluiceGate element) {
        super();
        // element must be set before createModelListener and initComponents, since both read it.
        this.element = element;
        // The listener is handed this editor before initComponents runs; its callbacks need the
        // rows built next.
        this.modelListener = createModelListener();
        initComponents();
    }

    @Override
    public void refresh() {
        // Stops gate notifications to this editor, then passes the call to the time-series panel.
        modelListener.detach();
        gateSubEditor.refresh();
    }

    private DefaultHydraulicsElement createModelListener() {
        return new SluiceGateModelListener(this, element);
    }

    private void initComponents() {
        // The sub-editor is built last and must exist before refresh, getComponents, isModified or
        // apply are used.
        initIdenticalRow();
        initWidthRow();
        initGateCoefRow();
        initOrificeCoefRow();
        initGateSubEditor();
    }

    private void initIdenticalRow() {
        identicalLabel = new FormLabel(Messages.getText("RXS_SLC_Identical_L"));
        identicalLabel.setToolTipText(Messages.getText("RXS_SLC_Identical_TT"));
        // The spinner allows 1 to 10 in steps of 1; refreshIdenticalCount replaces the start value
        // of 1 with the gate's count.
        identicalSpinner = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 10, 1));
        refreshIdenticalCount();
    }

    private void initWidthRow() {
        widthLabel = new FormLabel(Messages.getText("RXS_SLC_Width_L"), true);
        widthLabel.setToolTipText(Messages.getText("RXS_SLC_Width_TT"));
        widthField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshWidth();
    }

    private void initGateCoefRow() {
        gateCoefLabel = new FormLabel(Messages.getText("RXS_SLC_GateCoef_L"), true);
        gateCoefLabel.setToolTipText(Messages.getText("RXS_SLC_GateCoef_TT"));
        gateCoefField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshGateCoef();
    }

    private void initOrificeCoefRow() {
        orificeCoefLabel = new FormLabel(Messages.getText("RXS_SLC_OrificeCoef_L"), true);
        orificeCoefLabel.setToolTipText(Messages.getText("RXS_SLC_OrificeCoef_TT"));
        orificeCoefField = new ValueField(DataFormats.minimalBlock.getSize());
        refreshOrificeCoef();
    }

    private void initGateSubEditor() {
        // Panel change events become a Refresh property change with null old and new values, which
        // PropertyChangeSupport still delivers; SpillwayEditor reloads its layout on it.
        gateSubEditor = new ControlTimeSeriesPanel(element);
        gateSubEditor.addChangeListener(event -> fireRefresh());
    }

    /**
     * Refreshes the number of identical gates.
     */
    final void refreshIdenticalCount() {
        // A gate count of 0 or less shows as 1, the spinner minimum; a count of 2 shows as 2.
        int max = Math.max(1, element.getNumberGates().intValue());
        identicalSpinner.setInitialValue(max);
        identicalSpinner.setValue(max);
    }

    /**
     * Refreshes the gate width.
     */
    final void refreshWidth() {
        ParameterValue data = element.getGateWidth();
        String label = data.getUnits();
        String value = data.toString();
        widthLabel.setUnits(label);
        widthField.resetText(value);
    }

    /**
     * Refreshes the gate coefficient.
     */
    final void refreshGateCoef() {
        // Reads the gate's generic value; saveGateCoef writes it back with setValueFromText.
        String value = (element.getValue()).toString();
        gateCoefField.resetText(value);
    }

    /**
     * Refreshes the orifice coefficient.
     */
    final void refreshOrificeCoef() {
        // Reads the gate's target; saveOrificeCoef writes it back with setTargetFromText.
        String value = (element.getTarget()).toString();
        orificeCoefField.resetText(value);
    }

    @Override
    public Component[] getComponents() {
        // Four rows of label, editor and spacer give 12 components, followed by the panel's own
        // components. The enclosing layout reads them in that order.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(identicalRowComponents()));
        list.addAll(List.of(widthRowComponents()));
        list.addAll(List.of(gateCoefRowComponents()));
        list.addAll(List.of(orificeCoefRowComponents()));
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

    @Override
    public boolean isModified() {
        // All four field flags are read before they are combined; the sub-editor is checked last.
        boolean identicalModified = identicalSpinner.isModified();
        boolean widthModified = widthField.isModified();
        boolean gateCoefModified = gateCoefField.isModified();
        boolean orificeCoefModified = orificeCoefField.isModified();
        return identicalModified || widthModified || gateCoefModified || orificeCoefModified
                || gateSubEditor.isModified();
    }

    @Override
    public void apply() {
        // Fields are saved first and the sub-editor last; each setter gets the field's raw text.
        saveIdenticalCount();
        saveWidth();
        saveGateCoef();
        saveOrificeCoef();
        applyGateSubEditor();
    }

    private void saveIdenticalCount() {
        // The spinner's int is passed as text, so 3 becomes "3".
        String value = String.valueOf(identicalSpinner.getIntValue());
        element.setNumberGates(value);
    }

    private void saveWidth() {
        String value = widthField.getText();
        element.setGateWidth(value);
    }

    private void saveGateCoef() {
        String value = gateCoefField.getText();
        element.setValueFromText(value);
    }

    private void saveOrificeCoef() {
        String value = orificeCoefField.getText();
        element.setTargetFromText(value);
    }

    private void applyGateSubEditor() {
        gateSubEditor.apply();
    }
}
