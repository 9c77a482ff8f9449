/*
 * Rebuilds the owning BasinListModel, keeping its selection, whenever the watched met model
 * reports a change to its name or its description.
 */
package hms.gui.choice;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

class MetSourceListener extends MetEventHandler {
    final BasinListModel owner;

    MetSourceListener(final BasinListModel owner, final MetModel metModel) {
        super(metModel);
        this.owner = owner;
    }

    @Override
    public void handleName(final String note) {
        this.owner.reloadKeepingSelection();
    }

    @Override
    public void handleDescription(final String note) {
        this.owner.reloadKeepingSelection();
    }
}
