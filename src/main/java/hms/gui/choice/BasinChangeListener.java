/*
 * Forwards every change the watched basin model reports to the owning list, which rebuilds its
 * entries and then restores the entry that was selected before.
 */
package hms.gui.choice;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinChangeListener extends BasinListenerAdapter3 {
    final BasinListModel owner;

    BasinChangeListener(final BasinListModel owner, final BasinModel2 basinModel) {
        super(basinModel);
        this.owner = owner;
    }

    @Override
    public void onChanged(final BasinElement2 be) {
        this.owner.reloadKeepingSelection();
    }
}
