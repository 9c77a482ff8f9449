/*
 * Keeps a LagKInitialEditor's name in step with its basin: on a rename it stores the new name in
 * the editor and fires a "name" event through the editor's changes.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class LagKNameListener extends BasinEditorBase
{
    final LagKInitialEditor owner;

    LagKNameListener(final LagKInitialEditor owner, final Identifiable identifiable)
    {
        super(identifiable);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(final String oldName, final String newName)
    {
        this.owner.name = newName;
        this.owner.changes.firePropertyChange("name", oldName, newName);
    }
}
