/*
 * Edits an OblaviaConduit: barrel count, solution control, shape, chart and scale choices, and
 * nine text parameters. Each widget is filled by an update method that reads the model through
 * null-tolerant Optional chains, and OblaviaListener calls the same methods when the model
 * changes. Shape, chart and scale are chained: the selected shape limits the chart labels offered
 * by OblaviaChartRegistry, and the selected chart limits the scale labels. save turns the chart
 * and scale labels back into numbers through the registry and writes every other value as text
 * through the model's setters.
 */
package hms.gui.outflow.editors;

import hms.HmsParamBase;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.ConduitListener;
import hms.model.basin.hydraulics.OblaviaChartRegistry;
import hms.model.basin.hydraulics.OblaviaConduit;
import hms.model.basin.hydraulics.OblaviaControlType;
import hms.model.basin.hydraulics.OblaviaShape;
import hms.model.basin.hydraulics.StructureObserver;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Editor for a oblavia conduit. Rows for diameter, rise and span appear only for the shapes that
 * use them, and a shape change rebuilds the chart list and the row set.
 */
public class OblaviaPanel extends StructureEditor {
    /**
     * May be null. In that case the update methods show 0 or empty text, and save writes nothing.
     */
    private final OblaviaConduit structure;
    /**
     * Created after every widget exists, so a callback into an update method never finds an
     * unbuilt field; release detaches it.
     */
    private final ConduitListener listener;

    private FormLabel barrelsLabel;
    private SpinnerEditorWidget barrelsSpinner;
    private FormLabel solutionLabel;
    private ComboBox<String> solutionCombo;
    private FormLabel shapeLabel;
    private ComboBox<String> shapeCombo;
    private FormLabel chartLabel;
    private ComboBox<String> chartCombo;
    private FormLabel scaleLabel;
    private ComboBox<String> scaleCombo;
    private FormLabel lengthLabel;
    private ValueField lengthField;
    private FormLabel diameterLabel;
    private ValueField diameterField;
    private FormLabel riseLabel;
    private ValueField riseField;
    private FormLabel spanLabel;
    private ValueField spanField;
    private FormLabel inletElevLabel;
    private ValueField inletElevField;
    private FormLabel inletCoefLabel;
    private ValueField inletCoefField;
    private FormLabel outletElevLabel;
    private ValueField outletElevField;
    private FormLabel outletCoefLabel;
    private ValueField outletCoefField;
    private FormLabel manningLabel;
    private ValueField manningField;

    public OblaviaPanel(final OblaviaConduit structure) {
        this.structure = structure;
        initComponents();
        listener = new OblaviaListener(this, this.structure);
    }

    @Override
    public void release() {
        // Null-guarded detach. Afterwards, model changes stop reaching the update methods.
        Optional.ofNullable(listener).ifPresent(StructureObserver::detach);
    }

    /**
     * Order matters: initShape runs before initChart because chartOptions reads the shape combo's
     * selection, and initChart runs before initScale because scaleOptions reads the chart combo's
     * selection.
     */
    private void initComponents() {
        initBarrels();
        initSolution();
        initShape();
        initChart();
        initScale();
        initLength();
        initDiameter();
        initRise();
        initSpan();
        initInletElev();
        initInletCoef();
        initOutletElev();
        initOutletCoef();
        initManning();
    }

    private void initBarrels() {
        barrelsLabel = new FormLabel(Messages.getText("RCU_Barrels_L"));
        barrelsLabel.setToolTipText(Messages.getText("RCU_Barrels_TT"));
        barrelsSpinner = new SpinnerEditorWidget();
        // The spinner accepts 0 to 10 barrels. updateBarrels also falls back to 0 when the model
        // has no count.
        barrelsSpinner.setRange(0, 10);
        updateBarrels();
    }

    private void initSolution() {
        solutionLabel = new FormLabel(Messages.getText("RCU_Solution_L"));
        solutionLabel.setToolTipText(Messages.getText("RCU_Solution_TT"));
        solutionCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());
        updateSolution();
    }

    private void initShape() {
        shapeLabel = new FormLabel(Messages.getText("RCU_Shape_L"));
        shapeLabel.setToolTipText(Messages.getText("RCU_Shape_TT"));
        shapeCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());
        updateShape();
        // The listener is added after the first updateShape, so even if filling the combo fires an
        // action event, onShapeChanged cannot run before chartCombo has been created.
        shapeCombo.addActionListener(event -> onShapeChanged());
    }

    private void initChart() {
        chartLabel = new FormLabel(Messages.getText("RCU_Chart_L"));
        chartLabel.setToolTipText(Messages.getText("RCU_Chart_TT"));
        chartCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());
        updateChart();
        // Each chart selection refills the scale combo with that chart's labels and reselects the
        // model's scale if the new list still offers it.
        chartCombo.addActionListener(event -> updateScale());
    }

    private void initScale() {
        scaleLabel = new FormLabel(Messages.getText("RCU_Scale_L"));
        scaleLabel.setToolTipText(Messages.getText("RCU_Scale_TT"));
        scaleCombo = new ComboBox<>(DataFormats.COMBO_BOX.get());
        updateScale();
    }

    private void initLength() {
        lengthLabel = new FormLabel(Messages.getText("RCU_Length_L"), true);
        lengthLabel.setToolTipText(Messages.getText("RCU_Length_TT"));
        lengthField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateLength();
    }

    private void initDiameter() {
        diameterLabel = new FormLabel(Messages.getText("RCU_Diameter_L"), true);
        diameterLabel.setToolTipText(Messages.getText("RCU_Diameter_TT"));
        diameterField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateDiameter();
    }

    private void initRise() {
        riseLabel = new FormLabel(Messages.getText("RCU_Rise_L"), true);
        riseLabel.setToolTipText(Messages.getText("RCU_Rise_TT"));
        riseField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateRise();
    }

    private void initSpan() {
        spanLabel = new FormLabel(Messages.getText("RCU_Span_L"), true);
        spanLabel.setToolTipText(Messages.getText("RCU_Span_TT"));
        spanField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateSpan();
    }

    private void initInletElev() {
        inletElevLabel = new FormLabel(Messages.getText("RCU_InletElev_L"), true);
        inletElevLabel.setToolTipText(Messages.getText("RCU_InletElev_TT"));
        inletElevField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateInletElev();
    }

    private void initInletCoef() {
        inletCoefLabel = new FormLabel(Messages.getText("RCU_InletCoef_L"), true);
        inletCoefLabel.setToolTipText(Messages.getText("RCU_InletCoef_TT"));
        inletCoefField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateInletCoef();
    }

    private void initOutletElev() {
        outletElevLabel = new FormLabel(Messages.getText("RCU_OutletElev_L"), true);
        outletElevLabel.setToolTipText(Messages.getText("RCU_OutletElev_TT"));
        outletElevField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateOutletElev();
    }

    private void initOutletCoef() {
        outletCoefLabel = new FormLabel(Messages.getText("RCU_OutletCoef_L"), true);
        outletCoefLabel.setToolTipText(Messages.getText("RCU_OutletCoef_TT"));
        outletCoefField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateOutletCoef();
    }

    private void initManning() {
        manningLabel = new FormLabel(Messages.getText("RCU_Manning_L"), true);
        manningLabel.setToolTipText(Messages.getText("RCU_Manning_TT"));
        manningField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateManning();
    }

    void updateBarrels() {
        // A null structure or a missing count gives 0. The count is set both as the shown value
        // and as the spinner's initial value.
        final int count = (int) Optional.ofNullable(structure).map(OblaviaConduit::getNumberBarrels)
                .map(ParameterValue::getInteger).orElse(0);
        barrelsSpinner.setValue(count);
        barrelsSpinner.setInitialValue(count);
    }

    void updateSolution() {
        final List<String> values = solutionTypes();
        // UNKNOWN and a null structure both lead to selecting the empty string rather than a label
        // for the unknown control.
        final String defaultSolution = Optional.ofNullable(structure).map(OblaviaConduit::getSolutionControl)
                .filter(control -> control != OblaviaControlType.UNKNOWN).map(OblaviaControlType::toString).orElse("");
        // Items are replaced before selecting, so the label is looked up in the fresh list.
        solutionCombo.setItems(values);
        solutionCombo.selectItem(defaultSolution);
    }

    void updateShape() {
        final List<String> values = shapeTypes();
        final String defaultShape = Optional.ofNullable(structure).map(OblaviaConduit::getOblaviaShape)
                .filter(shape -> shape != OblaviaShape.UNKNOWN).map(OblaviaShape::toString).orElse("");
        shapeCombo.setItems(values);
        shapeCombo.selectItem(defaultShape);
    }

    void updateChart() {
        final List<String> values = chartOptions();
        // The stored chart number is kept only if it is defined and its label is among the charts
        // offered for the shape now selected; otherwise the empty string is selected. For example,
        // after a shape change, a chart that belongs only to the old shape falls back to empty.
        final String defaultChart = Optional.ofNullable(structure).map(OblaviaConduit::getChartNumber)
                .filter(HmsParamBase::isDefined).map(ParameterValue::getInteger).map(OblaviaChartRegistry::getChartLabel)
                .filter(values::contains).orElse("");
        chartCombo.setItems(values);
        chartCombo.selectItem(defaultChart);
    }

    void updateScale() {
        final List<String> values = scaleOptions();
        // The chart comes from the combo's selection, not from the model, so the scale labels
        // match the chart on screen. A stored scale whose label that chart does not offer gives an
        // empty selection.
        final int chart = OblaviaChartRegistry.getChartNumber(String.valueOf(chartCombo.getSelectedItem()));
        final String defaultScale = Optional.ofNullable(structure).map(OblaviaConduit::getScaleNumber)
                .filter(HmsParamBase::isDefined).map(ParameterValue::getInteger)
                .map(integer -> OblaviaChartRegistry.getScaleLabel(chart, integer)).filter(values::contains).orElse("");
        scaleCombo.setItems(values);
        scaleCombo.selectItem(defaultScale);
    }

    void updateLength() {
        // A null structure leaves both the text and the units empty. The other dimension and
        // elevation updates follow the same pattern.
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getLength);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        lengthLabel.setUnits(units);
        lengthField.resetText(value);
    }

    void updateDiameter() {
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getDiameter);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        diameterLabel.setUnits(units);
        diameterField.resetText(value);
    }

    void updateRise() {
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getRise);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        riseLabel.setUnits(units);
        riseField.resetText(value);
    }

    void updateSpan() {
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getSpan);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        spanLabel.setUnits(units);
        spanField.resetText(value);
    }

    void updateInletElev() {
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getInletInvertElev);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        inletElevLabel.setUnits(units);
        inletElevField.resetText(value);
    }

    void updateInletCoef() {
        // The two loss coefficients and Manning's n are shown without units, because their labels
        // never receive setUnits.
        final String value = Optional.ofNullable(structure).map(OblaviaConduit::getEntranceLossCoeff)
                .map(ParameterValue::toString).orElse("");
        inletCoefField.resetText(value);
    }

    void updateOutletElev() {
        final Optional<ParameterValue> pv = Optional.ofNullable(structure).map(OblaviaConduit::getOutletInvertElev);
        final String value = pv.map(ParameterValue::toString).orElse("");
        final String units = pv.map(ParameterValue::getUnits).orElse("");
        outletElevLabel.setUnits(units);
        outletElevField.resetText(value);
    }

    void updateOutletCoef() {
        final String value = Optional.ofNullable(structure).map(OblaviaConduit::getExitLossCoeff)
                .map(ParameterValue::toString).orElse("");
        outletCoefField.resetText(value);
    }

    void updateManning() {
        final String value = Optional.ofNullable(structure).map(OblaviaConduit::getManningsN)
                .map(ParameterValue::toString).orElse("");
        manningField.resetText(value);
    }

    private Component[] barrelsRow() {
        return new Component[] { barrelsLabel, barrelsSpinner, TableLayout.createFiller() };
    }

    private Component[] solutionRow() {
        return new Component[] { solutionLabel, solutionCombo, TableLayout.createFiller() };
    }

    private Component[] shapeRow() {
        return new Component[] { shapeLabel, shapeCombo, TableLayout.createFiller() };
    }

    private Component[] chartRow() {
        return new Component[] { chartLabel, chartCombo, TableLayout.createFiller() };
    }

    private Component[] scaleRow() {
        return new Component[] { scaleLabel, scaleCombo, TableLayout.createFiller() };
    }

    private Component[] lengthRow() {
        return new Component[] { lengthLabel, lengthField, TableLayout.createFiller() };
    }

    private Component[] diameterRow() {
        return new Component[] { diameterLabel, diameterField, TableLayout.createFiller() };
    }

    private Component[] riseRow() {
        return new Component[] { riseLabel, riseField, TableLayout.createFiller() };
    }

    private Component[] spanRow() {
        return new Component[] { spanLabel, spanField, TableLayout.createFiller() };
    }

    private Component[] inletElevRow() {
        return new Component[] { inletElevLabel, inletElevField, TableLayout.createFiller() };
    }

    private Component[] inletCoefRow() {
        return new Component[] { inletCoefLabel, inletCoefField, TableLayout.createFiller() };
    }

    private Component[] outletElevRow() {
        return new Component[] { outletElevLabel, outletElevField, TableLayout.createFiller() };
    }

    private Component[] outletCoefRow() {
        return new Component[] { outletCoefLabel, outletCoefField, TableLayout.createFiller() };
    }

    private Component[] manningRow() {
        return new Component[] { manningLabel, manningField, TableLayout.createFiller() };
    }

    @Override
    public Component[] getComponents() {
        // Rows of label, widget and filler in a fixed order: six rows always come first, then the
        // shape-dependent rows, then five more. A circular shape adds only diameter, giving 12
        // rows and 36 components. A box adds rise and span, giving 13 rows and 39 components.
        final List<Component> widgets = new ArrayList<>();
        Collections.addAll(widgets, barrelsRow());
        Collections.addAll(widgets, solutionRow());
        Collections.addAll(widgets, shapeRow());
        Collections.addAll(widgets, chartRow());
        Collections.addAll(widgets, scaleRow());
        Collections.addAll(widgets, lengthRow());
        if (hasBarrels()) {
            Collections.addAll(widgets, diameterRow());
        }
        if (needsRise()) {
            Collections.addAll(widgets, riseRow());
        }
        if (needsSpan()) {
            Collections.addAll(widgets, spanRow());
        }
        Collections.addAll(widgets, inletElevRow());
        Collections.addAll(widgets, inletCoefRow());
        Collections.addAll(widgets, outletElevRow());
        Collections.addAll(widgets, outletCoefRow());
        Collections.addAll(widgets, manningRow());
        return widgets.toArray(i -> new Component[i]);
    }

    @Override
    public void save() {
        // With no model there is nothing to write to, so the edits are dropped.
        if (structure == null) {
            return;
        }
        // Every widget is read before any setter runs. If a setter notifies OblaviaListener, the
        // update method it calls rewrites a widget, and reading everything first keeps that from
        // replacing edits that have not been saved yet.
        final String barrels = String.valueOf(barrelsSpinner.getIntValue());
        final String solution = String.valueOf(solutionCombo.getSelectedItem());
        final String shape = String.valueOf(shapeCombo.getSelectedItem());
        final String chart = String.valueOf(chartCombo.getSelectedItem());
        final String scale = String.valueOf(scaleCombo.getSelectedItem());
        final String length = String.valueOf(lengthField.getText());
        final String diameter = String.valueOf(diameterField.getText());
        final String rise = String.valueOf(riseField.getText());
        final String span = String.valueOf(spanField.getText());
        final String inletElev = String.valueOf(inletElevField.getText());
        final String inletCoef = String.valueOf(inletCoefField.getText());
        final String outletElev = String.valueOf(outletElevField.getText());
        final String outletCoef = String.valueOf(outletCoefField.getText());
        final String manningsN = String.valueOf(manningField.getText());
        setBarrels(structure, barrels);
        setSolution(structure, solution);
        setShape(structure, shape);
        setChart(structure, chart);
        setScale(structure, scale);
        setLength(structure, length);
        // Dimension values are written only when the selected shape shows their row, so text in a
        // hidden field leaves the model's value unchanged.
        if (hasBarrels()) {
            setDiameter(structure, diameter);
        }
        if (needsRise()) {
            setRise(structure, rise);
        }
        if (needsSpan()) {
            setSpan(structure, span);
        }
        setInletElev(structure, inletElev);
        setInletCoef(structure, inletCoef);
        setOutletElev(structure, outletElev);
        setOutletCoef(structure, outletCoef);
        setManning(structure, manningsN);
    }

    private void setBarrels(final OblaviaConduit structure, final String barrels) {
        structure.setNumberBarrels(String.valueOf(barrels));
    }

    private void setSolution(final OblaviaConduit structure, final String solution) {
        structure.setSolutionControl(solution);
    }

    private void setShape(final OblaviaConduit structure, final String oblaviaShape) {
        structure.setOblaviaShape(oblaviaShape);
    }

    private void setChart(final OblaviaConduit structure, final String chartLabel) {
        // Turns the shown chart label back into its number through the registry and passes the
        // number to the model as text.
        structure.setChartNumber(String.valueOf(OblaviaChartRegistry.getChartNumber(chartLabel)));
    }

    private void setScale(final OblaviaConduit structure, final String scaleLabel) {
        // The registry gets only the scale label here, while updateScale needs the chart number as
        // well to build that label.
        structure.setScaleNumber(String.valueOf(OblaviaChartRegistry.getScaleNumber(scaleLabel)));
    }

    private void setLength(final OblaviaConduit structure, final String length) {
        structure.setLength(length);
    }

    private void setDiameter(final OblaviaConduit structure, final String diameter) {
        structure.setDiameter(diameter);
    }

    private void setRise(final OblaviaConduit structure, final String rise) {
        structure.setRise(rise);
    }

    private void setSpan(final OblaviaConduit structure, final String span) {
        structure.setSpan(span);
    }

    private void setInletElev(final OblaviaConduit structure, final String elevation) {
        structure.setInletInvertElev(elevation);
    }

    private void setInletCoef(final OblaviaConduit structure, final String coefficient) {
        structure.setEntranceLossCoeff(coefficient);
    }

    private void setOutletElev(final OblaviaConduit structure, final String elevation) {
        structure.setOutletInvertElev(elevation);
    }

    private void setOutletCoef(final OblaviaConduit structure, final String coefficient) {
        structure.setExitLossCoeff(coefficient);
    }

    private void setManning(final OblaviaConduit structure, final String manningsN) {
        structure.setManningsN(manningsN);
    }

    // The chart options and the visible dimension rows depend on the shape.
    private void onShapeChanged() {
        // The chart list is rebuilt before fireRefresh, so listeners that rebuild the layout
        // already see the new shape's chart choices. The model's chart stays selected only if the
        // new shape offers it.
        updateChart();
        fireRefresh();
    }

    private List<String> solutionTypes() {
        // Display labels are sorted with the application collator, so the combo uses locale-aware
        // text order rather than the order getAll returns.
        return OblaviaControlType.getAll().stream().map(OblaviaControlType::toString).sorted(DataUtil.getCollator())
                .collect(Collectors.toList());
    }

    private List<String> shapeTypes() {
        return OblaviaShape.getAll().stream().map(OblaviaShape::toString).sorted(DataUtil.getCollator())
                .collect(Collectors.toList());
    }

    private List<String> chartOptions() {
        // The charts offered depend only on the shape selected in the combo.
        return Arrays.asList(OblaviaChartRegistry.getChartLabels(selectedShape()));
    }

    private List<String> scaleOptions() {
        // Scale labels follow the chart currently selected in chartCombo, after its label is
        // converted to a chart number.
        return Arrays.asList(
                OblaviaChartRegistry.getScaleLabels(OblaviaChartRegistry.getChartNumber(String.valueOf(chartCombo.getSelectedItem()))));
    }

    private OblaviaShape selectedShape() {
        // Reads the shape from the combo, not the model, so row visibility and chart options
        // follow edits that have not been saved.
        return OblaviaShape.fromLabel(String.valueOf(shapeCombo.getSelectedItem()));
    }

    // Whether the selected shape is described by a diameter.
    private boolean hasBarrels() {
        // Only CIRCULAR qualifies. It appears in neither of the lists below, so it gets a diameter
        // row but no rise or span row.
        final List<OblaviaShape> shapes = new ArrayList<>();
        shapes.add(OblaviaShape.CIRCULAR);
        return shapes.contains(selectedShape());
    }

    private boolean needsRise() {
        // SEMI_CIRCULAR and PIPE_ARCH get a rise row only. ELLIPTICAL, ARCH, BOX and CON_SPAN are
        // also in needsSpan, so they get both rise and span.
        final List<OblaviaShape> shapes = new ArrayList<>();
        shapes.add(OblaviaShape.SEMI_CIRCULAR);
        shapes.add(OblaviaShape.ELLIPTICAL);
        shapes.add(OblaviaShape.ARCH);
        shapes.add(OblaviaShape.PIPE_ARCH);
        shapes.add(OblaviaShape.BOX);
        shapes.add(OblaviaShape.CON_SPAN);
        return shapes.contains(selectedShape());
    }

    private boolean needsSpan() {
        // HIGH_PROFILE_ARCH and LOW_PROFILE_ARCH appear only here, so they show span without rise.
        final List<OblaviaShape> shapes = new ArrayList<>();
        shapes.add(OblaviaShape.ELLIPTICAL);
        shapes.add(OblaviaShape.ARCH);
        shapes.add(OblaviaShape.HIGH_PROFILE_ARCH);
        shapes.add(OblaviaShape.LOW_PROFILE_ARCH);
        shapes.add(OblaviaShape.BOX);
        shapes.add(OblaviaShape.CON_SPAN);
        return shapes.contains(selectedShape());
    }

    @Override
    public boolean isModified() {
        // The |= form queries every widget, including the diameter, rise and span fields while
        // their rows are hidden, so text changed in a hidden field still counts as modified.
        boolean modified = barrelsSpinner.isModified();
        modified |= solutionCombo.isModified();
        modified |= shapeCombo.isModified();
        modified |= chartCombo.isModified();
        modified |= scaleCombo.isModified();
        modified |= lengthField.isModified();
        modified |= diameterField.isModified();
        modified |= riseField.isModified();
        modified |= spanField.isModified();
        modified |= inletElevField.isModified();
        modified |= inletCoefField.isModified();
        modified |= outletElevField.isModified();
        modified |= outletCoefField.isModified();
        modified |= manningField.isModified();
        return modified;
    }
}
