/*
 * Relays break-point added, removed and renamed events from the watched basin extent to
 * BasinManagerDialog, which queues the list edits on the Swing event thread. After detach clears
 * the dialog reference, a late event throws a NullPointerException, which is caught so the event
 * is dropped.
 */
package hms.gui.base;

import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.layer.BasinStoreListener;

class BasinModelListener extends BasinStoreListener {

    final BasinManagerDialog owner;

    protected BasinManagerDialog dialog;

    public BasinModelListener(BasinManagerDialog owner, BasinManagerDialog dialog, BasinExtent target) {
        super(target);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void detach() {
        super.detach();
        this.dialog = null;
    }

    @Override
    public void onBreakPointAdded(BasinInfo info) {
        try {
            dialog.addBasinName(info.getName());
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onBreakPointRemoved(BasinInfo info) {
        try {
            dialog.removeBasinName(info.getName());
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onBreakPointRenamed(String formerName, String name) {
        try {
            // The removal of the old name is queued before the sorted insert of the new one, so
            // the renamed entry moves to its new sorted place.
            dialog.removeBasinName(formerName);
            dialog.addBasinName(name);
        } catch (NullPointerException ignore) {
        }
    }

}
