/*
 * Forwards radial gate change notifications to the editor. Each callback ignores the
 * ParameterValue it receives and calls the editor's matching refresh method, which reads the value
 * again from the gate.
 */
package hms.gui.editor.element.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.GateObserver;
import hms.model.basin.hydraulics.SpillwayGate;

/**
 * A model listener for a Radial Gate that refreshes the matching rows of the editor.
 */
class RadialGateModelListener extends GateObserver {

    final RadialGateEditor editor;

    /**
     * The GateObserver constructor binds this listener to the gate, and the stored editor lets
     * each callback reach its row.
     */
    RadialGateModelListener(RadialGateEditor editor, SpillwayGate gate) {
        super(gate);
        this.editor = editor;
    }

    @Override
    public void onNumberGatesChanged(ParameterValue data) {
        // Because the count is read again from the gate, the clamp to at least 1 in
        // refreshIdenticalCount also applies to model-side changes.
        editor.refreshIdenticalCount();
    }

    @Override
    public void onGateWidthChanged(ParameterValue data) {
        editor.refreshWidth();
    }

    @Override
    public void onGateCoefficientChanged(ParameterValue data) {
        editor.refreshGateCoef();
    }

    @Override
    public void onOrificeCoefficientChanged(ParameterValue data) {
        editor.refreshOrificeCoef();
    }

    @Override
    public void onTrunnionHeightChanged(ParameterValue data) {
        editor.refreshTrunnionHeight();
    }

    @Override
    public void onTrunnionExponentChanged(ParameterValue data) {
        editor.refreshTrunnionExp();
    }

    @Override
    public void onOpeningExponentChanged(ParameterValue data) {
        editor.refreshOpenExp();
    }

    @Override
    public void onHeadExponentChanged(ParameterValue data) {
        editor.refreshHeadExp();
    }
}
