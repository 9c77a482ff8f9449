/*
 * Gives empty handlers for the curve number and parameter change callbacks that GriddedScsLoss
 * sends to its listeners of this type.
 */
package hms.model.basin.loss;

import hms.ParameterValue;
import hms.model.basin.GridType;

public class GriddedScsListener extends BasinListenerBase {
    public GriddedScsListener(GriddedScsLoss loss) {
        super(loss);
    }

    public void onCurveNumberTypeChanged(GridType gridType) {}

    public void onCurveNumberGridChanged(String gridName) {
        
    }

    public void onInitialAbstractionChanged(ParameterValue value) {
        
    }

    public void onPotentialRetentionChanged(ParameterValue value) {
        
    }

}
