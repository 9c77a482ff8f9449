/*
 * Keeps a row's name in step with its basin element. onPropertyChanged writes the new name into
 * the owner's name field, then fires a "name" event through the owner's shared
 * PropertyChangeSupport.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameListener4 extends BasinEditorBase
{
    final NormalDepthModel owner;

    NameListener4(NormalDepthModel normalDepth, Identifiable element)
    {
        super(element);
        this.owner = normalDepth;
    }

    @Override
	public void onPropertyChanged(String oldName, String newName)
    {
        this.owner.name = newName;
        this.owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
