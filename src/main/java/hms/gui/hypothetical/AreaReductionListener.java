/*
 * Watches a UserReductionMethod; when its table name changes, the AreaReductionPanel reloads its
 * factor combo from the model.
 */
package hms.gui.hypothetical;

import hms.model.met.gridded.ReductionTableListener;
import hms.model.met.gridded.UserReductionMethod;

/**
 * Reacts to changes in {@link UserReductionMethod}
 */
class AreaReductionListener extends ReductionTableListener {
    final AreaReductionPanel panel;

    AreaReductionListener( AreaReductionPanel panel, UserReductionMethod depthAreaModel) {
        super( depthAreaModel); this.panel = panel;
    }

    @Override
    public void onTableNameChanged( String newValue) { panel.updateFactor(); }
}
