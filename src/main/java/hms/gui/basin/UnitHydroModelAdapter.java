/*
 * Forwards changes from a tabular transform to the unit hydrograph panel: a title callback clears
 * the panel's updating flag and a parameter change refreshes its selection. After detach the owner
 * is null, and the resulting NullPointerException is caught, so late events do nothing.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.transform.PassTable;
import hms.model.basin.transform.TabularTransform;

// forwards transform changes to the unit hydrograph panel
class UnitHydroModelAdapter extends PassTable {

    private UnitHydroPanel owner;

    public UnitHydroModelAdapter(UnitHydroPanel owner, TabularTransform observable) {
        super(observable);
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    /**
     * The title string is ignored; this callback only calls setUpdating(false) on the panel.
     */
    @Override
    public void setTitle(String s) {
        try {
            owner.setUpdating(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void handleChange(ParameterValue p) {
        try {
            owner.refreshSelection();
        } catch (NullPointerException e) {
            // not a big deal
        }
    }
}
