/*
 * Forwards sluice gate change notifications to the editor. Each of the four callbacks ignores its
 * ParameterValue and calls the matching refresh method, which reads the gate again.
 */
package hms.gui.editor.element.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.DefaultHydraulicsElement;
import hms.model.basin.hydraulics.SpillwayGate;

/**
 * A model listener for a Sluice Gate that refreshes the matching rows of the editor.
 */
class SluiceGateModelListener extends DefaultHydraulicsElement {

    final SluiceGateEditor editor;

    /**
     * The superclass constructor binds this listener to the gate, and the editor reference lets
     * callbacks reach its rows.
     */
    SluiceGateModelListener(SluiceGateEditor editor, SpillwayGate gate) {
        super(gate);
        this.editor = editor;
    }

    @Override
    public void onNumberGatesChanged(ParameterValue data) {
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
}
