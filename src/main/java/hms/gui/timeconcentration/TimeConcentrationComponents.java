/*
 * Builds the form for a ClarkTransform, where the chosen method decides which parameter rows
 * appear. The default method shows time and storage, MARICOPA_COUNTY shows flow-path length, slope
 * and resistance, and VARIABLE shows time, storage, index excess and two curves; all three also
 * show the time-area method and, for paired data, its curve. Every widget is created in the
 * constructor, whatever the method, and filled from the model. The method, time-area method and
 * curve choosers fire a refresh so the holder re-reads getComponents. A TimeConcentrationListener
 * calls the update methods on model changes, and apply writes only the fields of the method
 * selected in the combo.
 */
package hms.gui.timeconcentration;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.BasinTypeSelector;
import hms.gui.choice.OptionEditor;
import hms.gui.choice.PercentTableEditor;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.TimeAreaMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.TransformObserver;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Allow the user to view and edit the settings of a {@link ClarkTransform}.
 */
public class TimeConcentrationComponents extends TransformComponents {

    /**
     * The transform being edited; every update method reads from it and every apply method writes
     * to it.
     */
    private final ClarkTransform basin;
    /**
     * Kept so refresh can detach it from the model.
     */
    private final ClarkListenerAdapter listener;

    private FormLabel methodLabel;
    private BasinTypeSelector methodCombo;

    // SPECIFIED and VARIABLE
    private FormLabel timeLabel;
    private ValueField timeField;

    private FormLabel storeLabel;
    private ValueField storeField;

    // all methods
    private FormLabel timeAreaMethodLabel;
    private OptionEditor timeAreaMethodCombo;

    private FormLabel timeAreaCurveLabel;
    private PercentTableEditor timeAreaCurveTable;
    private PairedDataChooserButton timeAreaCurveButton;

    // MARICOPA_COUNTY
    private FormLabel flowLengthLabel;
    private ValueField flowLengthField;

    private FormLabel flowSlopeLabel;
    private ValueField flowSlopeField;

    private FormLabel surfResistanceLabel;
    private ValueField surfResistanceField;

    // VARIABLE
    private FormLabel indexExcessLabel;
    private ValueField indexExcessField;

    private FormLabel concentrationCurveLabel;
    private PercentTableEditor concentrationCurveTable;
    private PairedDataChooserButton concentrationCurveButton;

    private FormLabel storageCurveLabel;
    private PercentTableEditor storageCurveTable;
    private PairedDataChooserButton storageCurveButton;

    TimeConcentrationComponents(ClarkTransform model) {
        basin = model;
        // The listener is created before initComponents, and each update method it calls uses
        // widgets that initComponents creates.
        listener = createListener();
        initComponents();
    }

    private ClarkListenerAdapter createListener() {
        return new TimeConcentrationListener(this, basin);
    }

    @Override
    public void refresh() {
        // Detaches the model listener and then disposes the three curve editors; each step is
        // skipped when its field is null.
        Optional.ofNullable(listener).ifPresent(TransformObserver::detach);
        if (timeAreaCurveTable != null) {
            timeAreaCurveTable.dispose();
        }
        if (concentrationCurveTable != null) {
            concentrationCurveTable.dispose();
        }
        if (storageCurveTable != null) {
            storageCurveTable.dispose();
        }
    }

    /**
     * All eleven rows are built up front, even the ones the current method hides, so switching
     * methods only changes which existing widgets getComponents returns, and edits in hidden
     * fields survive a switch.
     */
    private void initComponents() {
        initMethod();
        initTime();
        initStore();
        initTimeAreaMethod();
        initTimeAreaCurve();

        initFlowLength();
        initFlowSlope();
        initSurfResistance();

        initIndexExcess();
        initConcentrationCurve();
        initStorageCurve();
    }

    private void initMethod() {
        methodLabel = new FormLabel(Messages.get("TCL_Method_L"), false);
        methodLabel.setToolTipText(Messages.get("TCL_Method_TT"));
        methodCombo = new BasinTypeSelector();
        updateMethod();

        // A new method choice changes the set of rows, so the holder is asked to rebuild.
        methodCombo.addActionListener(event -> fireRefresh());
    }

    private void initTime() {
        timeLabel = new FormLabel(Messages.get("TCL_Time_L"), true);
        timeLabel.setToolTipText(Messages.get("TCL_Time_TT"));
        timeField = new ValueField(DataFormats.dateTextFilter.format());
        updateTime();
    }

    private void initStore() {
        storeLabel = new FormLabel(Messages.get("TCL_Store_L"), true);
        storeLabel.setToolTipText(Messages.get("TCL_Store_TT"));
        storeField = new ValueField(DataFormats.dateTextFilter.format());
        updateStore();
    }

    private void initTimeAreaMethod() {
        timeAreaMethodLabel = new FormLabel(Messages.get("TCL_TimeAreaMethod_L"), false);
        timeAreaMethodLabel.setToolTipText(Messages.get("TCL_TimeAreaMethod_TT"));
        timeAreaMethodCombo = new OptionEditor();
        updateTimeAreaMethod();

        // Switching the time-area method adds or removes the time-area curve row, hence the
        // refresh.
        timeAreaMethodCombo.addActionListener(event -> fireRefresh());
    }

    private void initTimeAreaCurve() {
        timeAreaCurveLabel = new FormLabel(Messages.get("TCL_TimeAreaCurve_L"), true);
        timeAreaCurveLabel.setToolTipText(Messages.get("TCL_TimeAreaCurve_TT"));
        timeAreaCurveTable = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        // The chooser button wraps the table editor it picks values for, so the editor must
        // already exist.
        timeAreaCurveButton = new PairedDataChooserButton(timeAreaCurveTable);
        timeAreaCurveButton.setToolTipText(Messages.get("TCL_TimeAreaCurve_Button_TT"));
        // Filled after the button exists, so both start from the model's curve name.
        updateTimeAreaCurve();

        // A curve selection fires a refresh as well, although getComponents does not depend on the
        // chosen curve.
        timeAreaCurveTable.addActionListener(event -> fireRefresh());
    }

    private void initFlowLength() {
        flowLengthLabel = new FormLabel(Messages.get("TCL_FlowLength_L"), true);
        flowLengthLabel.setToolTipText(Messages.get("TCL_FlowLength_TT"));
        flowLengthField = new ValueField(DataFormats.dateTextFilter.format());
        updateFlowLength();
    }

    private void initFlowSlope() {
        flowSlopeLabel = new FormLabel(Messages.get("TCL_FlowSlope_L"), true);
        flowSlopeLabel.setToolTipText(Messages.get("TCL_FlowSlope_TT"));
        flowSlopeField = new ValueField(DataFormats.dateTextFilter.format());
        updateFlowSlope();
    }

    private void initSurfResistance() {
        surfResistanceLabel = new FormLabel(Messages.get("TCL_SurfResistance_L"), true);
        surfResistanceLabel.setToolTipText(Messages.get("TCL_SurfResistance_TT"));
        surfResistanceField = new ValueField(DataFormats.dateTextFilter.format());
        updateSurfResistance();
    }

    private void initIndexExcess() {
        indexExcessLabel = new FormLabel(Messages.get("TCL_IndexExcess_L"), true);
        indexExcessLabel.setToolTipText(Messages.get("TCL_IndexExcess_TT"));
        indexExcessField = new ValueField(DataFormats.dateTextFilter.format());
        updateIndexExcess();
    }

    private void initConcentrationCurve() {
        concentrationCurveLabel = new FormLabel(Messages.get("TCL_ConcentrationCurve_L"), true);
        concentrationCurveLabel.setToolTipText(Messages.get("TCL_ConcentrationCurve_TT"));
        concentrationCurveTable = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        concentrationCurveButton = new PairedDataChooserButton(concentrationCurveTable);
        concentrationCurveButton.setToolTipText(Messages.get("TCL_ConcentrationCurve_Button_TT"));
        updateConcentrationCurve();

        concentrationCurveTable.addActionListener(event -> fireRefresh());
    }

    private void initStorageCurve() {
        storageCurveLabel = new FormLabel(Messages.get("TCL_StorageCurve_L"), true);
        storageCurveLabel.setToolTipText(Messages.get("TCL_StorageCurve_TT"));
        storageCurveTable = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        storageCurveButton = new PairedDataChooserButton(storageCurveTable);
        storageCurveButton.setToolTipText(Messages.get("TCL_StorageCurve_Button_TT"));
        updateStorageCurve();

        storageCurveTable.addActionListener(event -> fireRefresh());
    }

    // update

    final void updateMethod() {
        // Selects by display name. Every update method is final and package-private so
        // TimeConcentrationListener can call it.
        var method = basin.getClarkMethod();
        methodCombo.setSelectedItem(method.getDisplayName());
    }

    final void updateTime() {
        var value = basin.getTime();
        // A null value shows as an empty field with no units; the other ParameterValue rows follow
        // the same pattern.
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        timeLabel.setUnits(units);
        timeField.setValue(text);
    }

    final void updateStore() {
        var value = basin.getStorageCoefficient();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        storeLabel.setUnits(units);
        storeField.setValue(text);
    }

    final void updateTimeAreaMethod() {
        var method = basin.getTimeAreaMethod();
        timeAreaMethodCombo.setSelectedItem(method.getDisplayName());
    }

    final void updateTimeAreaCurve() {
        var name = basin.getTimeAreaCurve();
        // An empty stored name selects ComboBox.NONE instead of an empty entry.
        if (name.isEmpty()) {
            timeAreaCurveTable.setValue(ComboBox.NONE);
        } else {
            timeAreaCurveTable.setValue(name);
        }
    }

    final void updateFlowLength() {
        var value = basin.getFlowPathLength();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        flowLengthLabel.setUnits(units);
        flowLengthField.setValue(text);
    }

    final void updateFlowSlope() {
        var value = basin.getFlowPathSlope();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        flowSlopeLabel.setUnits(units);
        flowSlopeField.setValue(text);
    }

    final void updateSurfResistance() {
        var value = basin.getResistanceCoefficient();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        surfResistanceLabel.setUnits(units);
        surfResistanceField.setValue(text);
    }

    final void updateIndexExcess() {
        var value = basin.getIndexExcess();
        var units = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        var text  = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        indexExcessLabel.setUnits(units);
        indexExcessField.setValue(text);
    }

    final void updateConcentrationCurve() {
        var name = basin.getConcentrationCurve();
        // A null or empty name selects ComboBox.NONE; any other name is selected as it is.
        if (name != null && !name.isEmpty()) {
            concentrationCurveTable.setValue(name);
        } else {
            concentrationCurveTable.setValue(ComboBox.NONE);
        }
    }

    final void updateStorageCurve() {
        var name = basin.getStorageCurve();
        if (name != null && !name.isEmpty()) {
            storageCurveTable.setValue(name);
        } else {
            storageCurveTable.setValue(ComboBox.NONE);
        }
    }

    @Override
    public Component[] getComponents() {
        var list = new ArrayList<Component>(List.of(methodComponents()));

        // The rows follow the combo's current selection, not the model, so an unsaved method
        // choice shows its rows at once.
        var method = methodCombo.selectedBasinType();
        // Each row has three cells. MARICOPA_COUNTY gives 3 + 9 + 3 = 15 components, or 18 with
        // paired data; VARIABLE gives 3 + 15 + 3 = 21, or 24; any other type gives 3 + 9 = 12, or
        // 15.
        switch (method) {
            case MARICOPA_COUNTY -> list.addAll(List.of(countyComponents()));
            case VARIABLE -> list.addAll(List.of(variableComponents()));
            default -> list.addAll(List.of(simpleComponents()));
        }

        return list.toArray(Component[]::new);
    }

    private Component[] methodComponents() {
        return new Component[]{
                methodLabel,
                methodCombo,
                TableLayout.createSpacer()
        };
    }

    private Component[] timeComponents() {
        return new Component[]{
                timeLabel,
                timeField,
                TableLayout.createSpacer()
        };
    }

    private Component[] storeComponents() {
        return new Component[]{
                storeLabel,
                storeField,
                TableLayout.createSpacer()
        };
    }

    private Component[] timeAreaMethodComponents() {
        return new Component[]{
                timeAreaMethodLabel,
                timeAreaMethodCombo,
                TableLayout.createSpacer()
        };
    }

    /**
     * Curve rows end with the chooser button in place of a spacer, so they still take three cells.
     */
    private Component[] timeAreaCurveComponents() {
        return new Component[]{
                timeAreaCurveLabel,
                timeAreaCurveTable,
                timeAreaCurveButton,
        };
    }

    private Component[] flowLengthComponents() {
        return new Component[]{
                flowLengthLabel,
                flowLengthField,
                TableLayout.createSpacer()
        };
    }

    private Component[] flowSlopeComponents() {
        return new Component[]{
                flowSlopeLabel,
                flowSlopeField,
                TableLayout.createSpacer()
        };
    }

    private Component[] surfResistanceComponents() {
        return new Component[]{
                surfResistanceLabel,
                surfResistanceField,
                TableLayout.createSpacer()
        };
    }

    private Component[] indexExcessComponents() {
        return new Component[]{
                indexExcessLabel,
                indexExcessField,
                TableLayout.createSpacer()
        };
    }

    private Component[] concentrationCurveComponents() {
        return new Component[]{
                concentrationCurveLabel,
                concentrationCurveTable,
                concentrationCurveButton ,
        };
    }

    private Component[] storageCurveComponents() {
        return new Component[]{
                storageCurveLabel,
                storageCurveTable,
                storageCurveButton ,
        };
    }

    private Component[] simpleComponents() {
        var list = new ArrayList<Component>();

        list.addAll(List.of(timeComponents()));
        list.addAll(List.of(storeComponents()));
        list.addAll(List.of(timeAreaMethodComponents()));

        // The time-area curve row is added only for PAIRED_DATA; each method group and the
        // matching apply method use the same check.
        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            list.addAll(List.of(timeAreaCurveComponents()));
        }

        return list.toArray(Component[]::new);
    }

    private Component[] countyComponents() {
        var list = new ArrayList<Component>();

        list.addAll(List.of(flowLengthComponents()));
        list.addAll(List.of(flowSlopeComponents()));
        list.addAll(List.of(surfResistanceComponents()));

        list.addAll(List.of(timeAreaMethodComponents()));

        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            list.addAll(List.of(timeAreaCurveComponents()));
        }

        return list.toArray(Component[]::new);
    }

    private Component[] variableComponents() {
        var list = new ArrayList<Component>();

        list.addAll(List.of(timeComponents()));
        list.addAll(List.of(storeComponents()));
        list.addAll(List.of(indexExcessComponents()));
        list.addAll(List.of(concentrationCurveComponents()));
        list.addAll(List.of(storageCurveComponents()));

        list.addAll(List.of(timeAreaMethodComponents()));

        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            list.addAll(List.of(timeAreaCurveComponents()));
        }

        return list.toArray(Component[]::new);
    }

    @Override
    public void apply() {
        // The combo selection decides what is written, so apply matches the rows on screen; any
        // type other than MARICOPA_COUNTY or VARIABLE is saved as SPECIFIED.
        var method = methodCombo.selectedBasinType();
        switch (method) {
            case MARICOPA_COUNTY -> applyCountyMethod();
            case VARIABLE -> applyVariableMethod();
            default -> applySpecifiedMethod();
        }
    }

    private void applyCountyMethod() {
        // Sets the method on the model before its parameters; fields that belong to other methods,
        // such as time and store, are not written here.
        basin.setClarkMethod(ClarkMethodType.MARICOPA_COUNTY);

        applyFlowLength();
        applyFlowSlope();
        applySurfResistance();

        applyTimeAreaMethod();

        // The curve name is written only when PAIRED_DATA is selected, so a curve chosen under
        // another time-area method is not saved.
        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            applyPairedCurve();
        }
    }

    private void applySpecifiedMethod() {
        basin.setClarkMethod(ClarkMethodType.SPECIFIED);

        applyTime();
        applyStore();

        applyTimeAreaMethod();

        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            applyPairedCurve();
        }
    }

    private void applyVariableMethod() {
        // VARIABLE writes time and store as SPECIFIED does, then its own index excess and two
        // curves.
        basin.setClarkMethod(ClarkMethodType.VARIABLE);

        applyTime();
        applyStore();
        applyIndexExcess();
        applyConcentrationCurve();
        applyStorageCurve();

        applyTimeAreaMethod();

        if (timeAreaMethodCombo.selectedMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
            applyPairedCurve();
        }
    }

    private void applyTime() {
        var text = timeField.getText();
        // The text is passed on unparsed; the model's setter deals with it.
        basin.setTime(text);
    }

    private void applyStore() {
        var text = storeField.getText();
        basin.setStore(text);
    }

    private void applyTimeAreaMethod() {
        // Written for every method, because the time-area method row is shown for all three.
        var method = timeAreaMethodCombo.selectedMethod();
        basin.setTimeAreaMethod(method);
    }

    private void applyFlowLength() {
        var text = flowLengthField.getText();
        basin.setFlowpathLength(text);
    }

    private void applyFlowSlope() {
        var text = flowSlopeField.getText();
        basin.setFlowpathSlope(text);
    }

    private void applySurfResistance() {
        var text = surfResistanceField.getText();
        basin.setResistanceCoefficient(text);
    }

    private void applyIndexExcess() {
        var text = indexExcessField.getText();
        basin.setIndexExcess(text);
    }

    private void applyConcentrationCurve() {
        var name = concentrationCurveTable.getValue();
        // An empty selection (null) is stored as an empty name, which updateConcentrationCurve
        // maps back to ComboBox.NONE.
        basin.setConcentrationCurve(name != null ? name: "");
    }

    private void applyStorageCurve() {
        var name = storageCurveTable.getValue();
        basin.setStorageCurve(name != null ? name: "");
    }

    private void applyPairedCurve() {
        var name = timeAreaCurveTable.getValue();
        // Uses the same null-to-empty rule; updateTimeAreaCurve shows an empty name as
        // ComboBox.NONE.
        basin.setTimeAreaCurve(name != null ? name: "");
    }
}
