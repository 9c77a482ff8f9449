/*
 * Forwards four change notifications from a GriddedScsLoss to its ScsLossEditor; each callback
 * ignores its argument and calls the matching refresh method, which rereads the value from the
 * model.
 */
package hms.gui.loss.editor;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;

class ScsModelListener extends GriddedScsListener {

    /**
     * Editor whose refresh methods the callbacks invoke; set once in the constructor.
     */
    final ScsLossEditor owner;

    ScsModelListener(ScsLossEditor editor, GriddedScsLoss model) {
        super(model);
        owner = editor;
    }

    @Override
    public void onCurveNumberTypeChanged(GridType value) {
        owner.refreshCurveNumberMode();
    }

    @Override
    public void onCurveNumberGridChanged(String value) {
        owner.refreshGrid();
    }

    @Override
    public void onInitialAbstractionChanged(ParameterValue value) {
        owner.refreshRatio();
    }

    @Override
    public void onPotentialRetentionChanged(ParameterValue value) {
        owner.refreshFactor();
    }
}
