/*
 * Keeps a GridSettingsPanel in step with its GriddedPrecipComponent. Each model callback re-reads
 * one value into the panel, either through the shared GridShiftPanel (data name, time shift) or
 * through the panel's own update methods (transpose, X and Y coordinates, bias grid).
 */
package hms.gui.g.meteorology;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gridded.ComputerEventAdapter;
import hms.model.met.gridded.GriddedPrecipComponent;

/**
 * Reacts to changes in {@link GriddedPrecipComponent}
 */
class GridModelListener extends ComputerEventAdapter {
    final GridSettingsPanel panel;
    /**
     * The model is handed to the superclass, and the panel is the only object the callbacks
     * update.
     */
    GridModelListener( GridSettingsPanel panel, GriddedPrecipComponent model) { super( model); this.panel = panel; }

    @Override
    public void onBasinChanged( String newValue) { panel.basePanel.refreshDataName(); }

    @Override
    public void onFlagChanged( boolean newValue) { panel.updateTranspose(); }

    @Override
    public void onGridChanged( TimeShiftMethod shiftMethod) { panel.basePanel.refreshShift(); }

    @Override
    public void onQuantityChanged( ParameterValue quantity) { panel.updateXCoord(); }

    @Override
    public void onResultChanged( ParameterValue result) { panel.updateYCoord(); }

    @Override
    public void onLabelChanged( String label) { panel.updateBias(); }
}
