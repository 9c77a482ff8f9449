/*
 * When the watched element is renamed, stores the new name in the owning LagKModel and fires a
 * name property change to its listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class LagKNameSync extends BasinEditorBase
{
	final LagKModel owner;

	LagKNameSync(final LagKModel owner, final Identifiable data)
	{
		super(data);
		this.owner = owner;
	}

	@Override
	public void onPropertyChanged(final String oldValue, final String newValue)
	{
		owner.name = newValue;
		owner.changeSupport.firePropertyChange("name", oldValue, newValue);
	}
}
