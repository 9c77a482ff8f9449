/*
 * Forwards a Clark transform's method-change notification to the owning table model as a full
 * refresh, so the table's filtered row list can be rebuilt.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;

class ClarkTableListener extends ClarkListenerAdapter {

    final ClarkBaseTableModel owner;

    ClarkTableListener(ClarkBaseTableModel clarkBaseTableModel, ClarkTransform clarkTransform) {
        super(clarkTransform);
        this.owner = clarkBaseTableModel;
    }

    @Override
    public void onClarkMethodChanged(ClarkMethodType clarkMethodType) {
        // The new method type is not used; the owner re-filters from the model itself.
        owner.refresh();
    }
}
