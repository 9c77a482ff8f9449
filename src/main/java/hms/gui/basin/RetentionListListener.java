/*
 * Turns retention time callbacks from a reach parameter list into refresh calls on the parameters
 * panel, one per sediment class index. The whole-array callback feeds each element through the
 * single-index callback, so both paths share one switch. After detach the panel field is null, and
 * every callback ends in the caught NullPointerException.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.ReachParameterList;
import hms.model.basin.sediment.ReachSelectionEvent;

/**
 * Forwards the retention time changes of a reach's linear reservoir sediment method to the
 * panel: clay, silt, sand, gravel, cobble and boulder in class order.
 */
class RetentionListListener extends ReachSelectionEvent {

    final ElementParamsPanel owner;
    private ElementParamsPanel panel;

    RetentionListListener(ElementParamsPanel owner, ElementParamsPanel panel, ReachParameterList list) {
        super(list);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void setRetentionTimes(ParameterValue[] times) {
        // The array position is the class index, so an array of six refreshes every class and any
        // entry past position 5 falls to the empty default case.
        for (int i = 0; i < times.length; i++) {
            setRetentionTime(i, times[i]);
        }
    }

    @Override
    public void setRetentionTime(int index, ParameterValue time) {
        try {
            switch (index) {
                case 0 -> panel.refreshClayRetention();
                case 1 -> panel.refreshSiltRetention();
                case 2 -> panel.refreshSandRetention();
                case 3 -> panel.refreshGravelRetention();
                case 4 -> panel.refreshCobbleRetention();
                case 5 -> panel.refreshBoulderRetention();
                default -> { }
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
