/*
 * Keeps a MetFilterSelector in step with its met model: a name change rebuilds the items, and a
 * description change rebuilds them and then falls back to the all-basins entry when the note
 * equals the prior selection.
 */
package hms.gui.choice;

import hms.Messages;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

class MetFilterListener extends MetEventHandler {
    final MetFilterSelector owner;

    MetFilterListener(final MetFilterSelector owner, final MetModel metModel) {
        super(metModel);
        this.owner = owner;
    }

    @Override
    public void handleName(final String note) {
        this.owner.refreshItems();
    }

    @Override
    public void handleDescription(final String note) {
        // String.valueOf turns a null selection into the text null, so the equals below cannot
        // throw.
        final String selected = String.valueOf(this.owner.getSelectedItem());
        this.owner.refreshItems();
        if (selected.equals(note)) {
            this.owner.setSelectedItem(Messages.getText("Filter_AllBasins"));
        }
    }
}
