package hms.gui.outflow.editors;

import hms.ParameterValue;
import hms.model.basin.hydraulics.ConduitListener;
import hms.model.basin.hydraulics.OblaviaConduit;
import hms.model.basin.hydraulics.OblaviaControlType;
import hms.model.basin.hydraulics.OblaviaShape;

/**
 * Listens for changes in the oblavia structure that require updating the
 * displayed panel.
 */
class OblaviaListener extends ConduitListener {

    final OblaviaPanel panel;

    /**
     * Creates a connection between the panel and the structure.
     *
     * @param panel Contains the widgets in need of updating.
     * @param structure Source of the data being edited.
     */
    OblaviaListener(final OblaviaPanel panel, final OblaviaConduit structure) {
        // The superclass ties the listener to the structure; OblaviaPanel.refresh detaches it.
        super(structure);
        this.panel = panel;
    }

    @Override
    public void numberBarrelsChanged(final ParameterValue count) {
        // Each callback ignores its argument and has the panel re-read the value from the
        // structure. The panel then shows what the structure holds after the change.
        panel.updateBarrels();
    }

    @Override
    public void solutionControlChanged(final OblaviaControlType solution) {
        panel.updateSolution();
    }

    @Override
    public void oblaviaShapeChanged(final OblaviaShape oblaviaShape) {
        panel.updateShape();
    }

    @Override
    public void chartNumberChanged(final ParameterValue number) {
        panel.updateChart();
    }

    @Override
    public void scaleNumberChanged(final ParameterValue number) {
        // updateScale takes the chart from chartCombo, not from the structure, so the scale list
        // matches the chart shown.
        panel.updateScale();
    }

    @Override
    public void lengthChanged(final ParameterValue length) {
        panel.updateLength();
    }

    @Override
    public void diameterChanged(final ParameterValue diameter) {
        panel.updateDiameter();
    }

    @Override
    public void riseChanged(final ParameterValue rise) {
        panel.updateRise();
    }

    @Override
    public void spanChanged(final ParameterValue span) {
        panel.updateSpan();
    }

    @Override
    public void inletInvertElevChanged(final ParameterValue elevation) {
        panel.updateInletElev();
    }

    @Override
    public void entranceLossCoeffChanged(final ParameterValue coefficient) {
        panel.updateInletCoef();
    }

    @Override
    public void outletInvertElevChanged(final ParameterValue elevation) {
        panel.updateOutletElev();
    }

    @Override
    public void exitLossCoeffChanged(final ParameterValue coefficient) {
        panel.updateOutletCoef();
    }

    @Override
    public void manningsNChanged(final ParameterValue coefficient) {
        panel.updateManning();
    }
}
