/*
 * Watches one ModClarkTransform through ModClarkParameter and, on every Clark method change, has
 * the owning BasinTableModel4 reapply its sorter, whatever the new method is.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkParameter;
import hms.model.basin.transform.ModClarkTransform;

class BasinElementListener extends ModClarkParameter {

    final BasinTableModel4 owner;

    BasinElementListener(BasinTableModel4 aSource, ModClarkTransform moveTarget) {
        super(moveTarget);
        this.owner = aSource;
    }

    @Override
    public void onClarkMethodChanged(ClarkMethodType clarkMethod) {
        owner.reapplySorter();
    }
}
