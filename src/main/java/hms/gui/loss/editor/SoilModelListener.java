/*
 * Relays change notifications from a GriddedGreenAmptLoss to a SoilLossEditor. Each of the
 * thirteen overridden callbacks calls one refresh method, which rereads the value from the model,
 * so callback arguments go unused. Type callbacks refresh the six type selectors, grid callbacks
 * refresh the six grid fields, and one refreshes the method.
 */
package hms.gui.loss.editor;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialVariable;

class SoilModelListener extends BasinLossAdapter {

    /**
     * Editor whose refresh methods the callbacks call; set once in the constructor.
     */
    final SoilLossEditor editor;

    SoilModelListener(SoilLossEditor editor, GriddedGreenAmptLoss basin) {
        super(basin);
        this.editor = editor;
    }

    @Override
    public void onGriddedScsLossChanged(InitialVariable variable) {
        editor.refreshMethod();
    }

    /**
     * Type callbacks map in order Cleared, Renamed, Validated, Added, Removed, Loaded onto initial
     * content, maximum content, initial deficit, suction, conductivity and impervious.
     */
    @Override
    public void onCurveNumberTypeCleared(GridType value) {
        editor.refreshInitialContentType();
    }

    @Override
    public void onCurveNumberTypeRenamed(GridType value) {
        editor.refreshMaxContentType();
    }

    @Override
    public void onCurveNumberTypeValidated(GridType value) {
        editor.refreshInitialDeficitType();
    }

    @Override
    public void onCurveNumberTypeAdded(GridType value) {
        editor.refreshSuctionType();
    }

    @Override
    public void onCurveNumberTypeRemoved(GridType value) {
        editor.refreshConductivityType();
    }

    @Override
    public void onCurveNumberTypeLoaded(GridType value) {
        editor.refreshImperviousType();
    }

    /**
     * Grid callbacks follow that same order onto the six grid fields.
     */
    @Override
    public void onCurveNumberGridCleared(String value) {
        editor.refreshInitialContent();
    }

    @Override
    public void onCurveNumberGridRenamed(String value) {
        editor.refreshMaxContent();
    }

    @Override
    public void onCurveNumberGridValidated(String value) {
        editor.refreshInitialDeficit();
    }

    @Override
    public void onCurveNumberGridAdded(String value) {
        editor.refreshSuction();
    }

    @Override
    public void onCurveNumberGridRemoved(String value) {
        editor.refreshConductivity();
    }

    @Override
    public void onCurveNumberGridLoaded(String value) {
        editor.refreshImpervious();
    }
}
