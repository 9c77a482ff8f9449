/*
 * Edits a gated outlet: gate, orifice and weir coefficients, width and invert elevation, followed
 * by a nested gate-control time series panel. Each parameter has a label and field that its update
 * method fills from the ChannelElement. GateOutletListener calls those same update methods when
 * the model changes, so the fields track the model. save writes the raw field text back through
 * the model's string setters and then has the nested panel apply its values. release detaches the
 * listener and calls refresh on the nested panel.
 */
package hms.gui.outflow.editors;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.g.element.hydraulics.ControlTimeSeriesPanel;
import hms.model.basin.hydraulics.ChannelElement;
import hms.model.basin.hydraulics.OrificeParameterListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class GateOutletPanel extends StructureEditor {
    /**
     * The model being edited: every update method reads from it and every apply method writes raw
     * text into it.
     */
    private final ChannelElement structure;
    /**
     * Its superclass constructor ties it to structure, and GateOutletListener passes each
     * parameter change to the matching update method below; release detaches it.
     */
    private final OrificeParameterListener listener;

    private FormLabel gateCoefficientLabel;
    private ValueField gateCoefficientField;
    private FormLabel orificeCoefficientLabel;
    private ValueField orificeCoefficientField;
    private FormLabel weirCoefficientLabel;
    private ValueField weirCoefficientField;
    private FormLabel widthLabel;
    private ValueField widthField;
    private FormLabel invertElevationLabel;
    private ValueField invertElevationField;
    /**
     * Nested editor for the structure's gate model. Its rows follow the five parameter rows, and
     * its apply and isModified are folded into this panel's.
     */
    private ControlTimeSeriesPanel gateControlPanel;

    public GateOutletPanel(final ChannelElement structure) {
        this.structure = structure;
        listener = createListener();
        initComponents();
    }

    private OrificeParameterListener createListener() {
        return new GateOutletListener(this, structure);
    }

    /**
     * After this, parameter changes in the model no longer reach the update methods, and the
     * nested panel's refresh has also been called.
     */
    @Override
    public void release() {
        listener.detach();
        gateControlPanel.refresh();
    }

    /**
     * Each init step builds its label and field and then calls its update method, so every field
     * starts out showing the model's current value.
     */
    private void initComponents() {
        initGateCoefficient();
        initOrifice();
        initWeir();
        initWidth();
        initInvert();
        initGateControl();
    }

    private void initGateCoefficient() {
        gateCoefficientLabel = new FormLabel(Messages.getText("RGOO_GateCoefficient_L"));
        gateCoefficientLabel.setToolTipText(Messages.getText("RGOO_GateCoefficient_TT"));
        gateCoefficientField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateGateCoefficient();
    }

    private void initOrifice() {
        orificeCoefficientLabel = new FormLabel(Messages.getText("RGOO_OrificeCoefficient_L"));
        orificeCoefficientLabel.setToolTipText(Messages.getText("RGOO_OrificeCoefficient_TT"));
        orificeCoefficientField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateOrifice();
    }

    private void initWeir() {
        weirCoefficientLabel = new FormLabel(Messages.getText("RGOO_WeirCoefficient_L"));
        weirCoefficientLabel.setToolTipText(Messages.getText("RGOO_WeirCoefficient_TT"));
        weirCoefficientField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateWeir();
    }

    private void initWidth() {
        widthLabel = new FormLabel(Messages.getText("RGOO_Width_L"));
        widthLabel.setToolTipText(Messages.getText("RGOO_Width_TT"));
        widthField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateWidth();
    }

    private void initInvert() {
        invertElevationLabel = new FormLabel(Messages.getText("RGOO_InvertElevation_L"));
        invertElevationLabel.setToolTipText(Messages.getText("RGOO_InvertElevation_TT"));
        invertElevationField = new ValueField(DataFormats.VALUE_FIELD.get());
        updateInvert();
    }

    private void initGateControl() {
        gateControlPanel = new ControlTimeSeriesPanel(structure.getGateModel());
        // Changes reported by the nested panel are passed on through fireRefresh, so listeners of
        // this editor also hear about edits made inside it.
        gateControlPanel.addChangeListener(event -> fireRefresh());
    }

    /**
     * The gate and orifice coefficient rows show no units. Only the weir, width and invert updates
     * also set units on their labels.
     */
    final void updateGateCoefficient() {
        final ParameterValue pv = structure.getGateCoefficient();
        gateCoefficientField.resetText(pv.toString());
    }

    final void updateOrifice() {
        final ParameterValue pv = structure.getOrificeCoefficient();
        orificeCoefficientField.resetText(pv.toString());
    }

    /**
     * Units are taken from the same ParameterValue as the text, so the label always shows the
     * units of the value next to it.
     */
    final void updateWeir() {
        final ParameterValue pv = structure.getWeirCoefficient();
        weirCoefficientLabel.setUnits(pv.getUnits());
        weirCoefficientField.resetText(pv.toString());
    }

    final void updateWidth() {
        final ParameterValue pv = structure.getWidth();
        widthLabel.setUnits(pv.getUnits());
        widthField.resetText(pv.toString());
    }

    final void updateInvert() {
        final ParameterValue pv = structure.getInvertElev();
        invertElevationLabel.setUnits(pv.getUnits());
        invertElevationField.resetText(pv.toString());
    }

    private Component[] gateCoefficientRow() {
        return new Component[] { gateCoefficientLabel, gateCoefficientField, TableLayout.createFiller() };
    }

    private Component[] orificeRow() {
        return new Component[] { orificeCoefficientLabel, orificeCoefficientField, TableLayout.createFiller() };
    }

    private Component[] weirRow() {
        return new Component[] { weirCoefficientLabel, weirCoefficientField, TableLayout.createFiller() };
    }

    private Component[] widthRow() {
        return new Component[] { widthLabel, widthField, TableLayout.createFiller() };
    }

    private Component[] invertRow() {
        return new Component[] { invertElevationLabel, invertElevationField, TableLayout.createFiller() };
    }

    /**
     * The five label, field and filler rows give 15 components. The nested panel's components
     * follow in the order it returns them.
     */
    @Override
    public Component[] getComponents() {
        final List<Component> widgets = new ArrayList<>();
        widgets.addAll(List.of(gateCoefficientRow()));
        widgets.addAll(List.of(orificeRow()));
        widgets.addAll(List.of(weirRow()));
        widgets.addAll(List.of(widthRow()));
        widgets.addAll(List.of(invertRow()));
        widgets.addAll(List.of(gateControlPanel.getComponents()));
        return widgets.toArray(i -> new Component[i]);
    }

    /**
     * All six flags are computed before the or, so every widget is queried even when an earlier
     * one already reports a change.
     */
    @Override
    public boolean isModified() {
        final boolean gateModified = gateCoefficientField.isModified();
        final boolean orificeModified = orificeCoefficientField.isModified();
        final boolean weirModified = weirCoefficientField.isModified();
        final boolean widthModified = widthField.isModified();
        final boolean invertModified = invertElevationField.isModified();
        final boolean gateControlModified = gateControlPanel.isModified();
        return gateModified || orificeModified || weirModified || widthModified || invertModified || gateControlModified;
    }

    /**
     * Each apply step passes the field's raw text to the model's string setter, which does the
     * parsing. The nested panel applies its own values last.
     */
    @Override
    public void save() {
        applyGateCoefficient();
        applyOrifice();
        applyWeir();
        applyWidth();
        applyInvert();
        gateControlPanel.apply();
    }

    private void applyGateCoefficient() {
        final String coef = gateCoefficientField.getText();
        structure.setGateCoefficient(coef);
    }

    private void applyOrifice() {
        final String coef = orificeCoefficientField.getText();
        structure.setOrificeCoefficient(coef);
    }

    private void applyWeir() {
        final String coef = weirCoefficientField.getText();
        structure.setWeirCoefficient(coef);
    }

    private void applyWidth() {
        final String width = widthField.getText();
        structure.setWidth(width);
    }

    private void applyInvert() {
        final String invertElevField = invertElevationField.getText();
        structure.setInvertElev(invertElevField);
    }
}
